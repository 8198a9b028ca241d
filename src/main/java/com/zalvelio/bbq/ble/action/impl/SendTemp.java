/*
 * Requests a live temperature reading and parses the reply into a TempHolder. isRevice returns
 * true, so a reply is expected, and the holder is passed to callbackResultSuccess whether or not
 * parsing succeeds.
 */
package com.zalvelio.bbq.ble.action.impl;

import com.zalvelio.bbq.ble.action.ActionConstant;
import com.zalvelio.bbq.ble.action.BaseAction;
import com.zalvelio.bbq.ble.action.entity.TempHolder;
import com.zalvelio.bbq.ble.util.BleUtils;

public class SendTemp extends BaseAction<TempHolder>{
	private String msg = "SEND";
	
	private SendTemp(){
		setAction(ActionConstant.ACTION_TEMP);
	}
	
	public static SendTemp newInstance(){
		return new SendTemp();
	}

	@Override
	public void onPrepareBodyData(byte[] dst) {
		for(int i=0; i<msg.length(); i++){
			dst[i] = (byte)msg.charAt(i);
		}
		dst[17] = (byte)69;
		dst[18] = (byte)78;
		dst[19] = (byte)68;
	}
	
	@Override
	public void onParserResultData(byte[] bytes) {
		TempHolder data = new TempHolder();
		try {
			// Expected layout: "OK" at 0 and 1, a sign character at 2, three digits at 3 to 5, and
			// the unit at 8.
			String temp = BleUtils.byteArrayToString(bytes, bytes.length);
			if(temp.startsWith("OK")){
				data.setTempNor(true);
				boolean isPositive = "Z".equals(temp.substring(2, 3));
				data.setPositiveTemp(isPositive);
				// A reply with "025" at 3 to 5 gives 25 when the sign character is "Z", and
				// parseInt("-025") = -25 otherwise.
				int tempValue = isPositive ? Integer.parseInt(temp.substring(3, 6))
						: Integer.parseInt("-"+temp.substring(3, 6));
				data.setTempValue(tempValue);
				data.setTempUnit(temp.substring(8, 9));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reached when the reply is too short or the digits do not parse; isTempNor may
			// already be true here, so it is reset.
			data.setTempNor(false);
		}
		callbackResultSuccess(data);
	}
	
	@Override
	public boolean isRevice(){
		return true;
	}

}
