/*
 * Builds the alarm-set request for one probe and reports whether the device acknowledged it.
 * newInstance turns the probe index into a two-byte value, onPrepareBodyData lays out a frame of
 * at least 20 bytes, and onParserResultData passes true or false to callbackResultSuccess.
 */
package com.zalvelio.bbq.ble.action.impl;

import com.zalvelio.bbq.ble.action.ActionConstant;
import com.zalvelio.bbq.ble.action.BaseAction;
import com.zalvelio.bbq.ble.util.BleUtils;

public class AlertSet extends BaseAction<Boolean> {
	private String msg = "ALSET";
	private boolean result = false;
	private int value = 0;
	
	private AlertSet(){
		setAction(ActionConstant.ACTION_ALSET);
	}
	/**
	 * 设置报警
	 * @param index temp1为1 temp2为2 temp3为3 temp4为4
	 */
	public static AlertSet newInstance(int index){
		AlertSet action = new AlertSet();
		// Index 3 gives (3 - 1) * 10 = 20; index 1 gives 0.
		action.value = (index -1) * 10;
		return action;
	}
	
	@Override
	public void onPrepareBodyData(byte[] dst) {
		for(int i=0; i<msg.length(); i++){
			dst[i] = (byte)msg.charAt(i);
		}
		dst[5] = (byte)45;
		
		// Little-endian: for value 20, dst[6] = 20 and dst[7] = 0.
		byte[] temp = new byte[2];
		temp[1] = (byte)(value >> 8);
		temp[0] = (byte)(value >> 0);
		System.arraycopy(temp, 0, dst, 6, temp.length);
		
		// Fixed trailer at 17 to 19; dst must hold at least 20 bytes.
		dst[17] = (byte)69;
		dst[18] = (byte)78;
		dst[19] = (byte)68;
	}

	@Override
	public void onParserResultData(byte[] bytes) {
		try {
			// Reads the first msg.length()+2 = 7 bytes, which must equal "ALSETOK" exactly.
			String temp = BleUtils.byteArrayToString(bytes, msg.length()+2);
			if((msg+"OK").equals(temp)){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		callbackResultSuccess(result);
	}

}
