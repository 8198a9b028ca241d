/*
 * Sends a fixed 20-character command and reports whether the device answered "ENONOK". The result
 * stays false on a mismatch or a decoding error.
 */
package com.zalvelio.bbq.ble.action.impl;

import com.zalvelio.bbq.ble.action.ActionConstant;
import com.zalvelio.bbq.ble.action.BaseAction;
import com.zalvelio.bbq.ble.util.BleUtils;

public class SendCommand extends BaseAction<Boolean> {
	/**
	 * Exactly 20 characters, so onPrepareBodyData fills dst[0] to dst[19] and needs dst to hold at
	 * least that many bytes.
	 */
	private String msg = "hhhhhhhhhhhhhhhhhhhh";
	private boolean result = false;
	
	private SendCommand(){
		setAction(ActionConstant.ACTION_COMMAND);
	}
	public static SendCommand newInstance(){
		return new SendCommand();
	}

	@Override
	public void onPrepareBodyData(byte[] dst) {
		for(int i=0; i<msg.length(); i++){
			dst[i] = (byte)msg.charAt(i);
		}
	}

	@Override
	public void onParserResultData(byte[] bytes) {
		try {
			// Decodes only the first 6 bytes, so longer replies still match when they begin with
			// "ENONOK".
			String temp = BleUtils.byteArrayToString(bytes, "ENONOK".length());
			if("ENONOK".equals(temp)){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		callbackResultSuccess(result);
	}

}
