/*
 * Builds the unit-change request for one probe and reports whether the device acknowledged it. The
 * frame holds the "UNIT" prefix, a unit byte at 4 picked by isCUnit, a separator at 5, the probe
 * value at 6 and 7, and a trailer at 17 to 19.
 */
package com.zalvelio.bbq.ble.action.impl;

import com.zalvelio.bbq.ble.action.ActionConstant;
import com.zalvelio.bbq.ble.action.BaseAction;
import com.zalvelio.bbq.ble.util.BleUtils;

public class ChangeUnit extends BaseAction<Boolean> {
	private String msg = "UNIT";
	private boolean result = false;
	private boolean isCUnit = false;
	private int value =0;
	
	private ChangeUnit(){
		setAction(ActionConstant.ACTION_UNIT);
	}
	
	public static ChangeUnit newInstance(boolean isCUnit,int index){
		ChangeUnit unit = new ChangeUnit();
		unit.isCUnit = isCUnit;
		// Same index mapping as AlertSet: index 2 gives 10, which is written as dst[6] = 10,
		// dst[7] = 0.
		unit.value = (index -1) * 10;
		return unit;
	}
	
	@Override
	public void onPrepareBodyData(byte[] dst) {
		for(int i=0; i<msg.length(); i++){
			dst[i] = (byte)msg.charAt(i);
		}
		dst[4] = isCUnit ? (byte)67 : (byte)70;
		dst[5] = (byte)45;
		
		byte[] temp = new byte[2];
		temp[1] = (byte)(value >> 8);
		temp[0] = (byte)(value >> 0);
		System.arraycopy(temp, 0, dst, 6, temp.length);
		
		dst[17] = (byte)69;
		dst[18] = (byte)78;
		dst[19] = (byte)68;
	}
	
	@Override
	public void onParserResultData(byte[] bytes) {
		try {
			// Only the first 6 bytes are decoded, so the reply must begin with "UNITOK"; trailing
			// bytes are ignored.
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
