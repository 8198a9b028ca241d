/*
 * Listens for the device's low-voltage notice. It sends no body of its own, and isRevice returns
 * true so a reply is expected; the parsed result is always passed to callbackResultSuccess.
 */
package com.zalvelio.bbq.ble.action.impl;

import com.zalvelio.bbq.ble.action.ActionConstant;
import com.zalvelio.bbq.ble.action.BaseAction;
import com.zalvelio.bbq.ble.util.BleUtils;

public class LowPower extends BaseAction<Boolean> {

	private LowPower() {
		setAction(ActionConstant.ACTION_LOW_POWER);
	}
	
	public static LowPower newInstance(){
		return new LowPower();
	}

	@Override
	public void onPrepareBodyData(byte[] dst) {
		
	}
	
	@Override
	public boolean isRevice(){
		return true;
	}

	@Override
	public void onParserResultData(byte[] bytes) {
		boolean flag = false;
		try {
			String reply = BleUtils.byteArrayToString(bytes, bytes.length);
			// Only the prefix is checked; anything after "SENDLO" is ignored, and a decoding error
			// also yields false.
			if(reply.startsWith("SENDLO")){
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		callbackResultSuccess(flag);
	}

}
