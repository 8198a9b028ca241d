/*
 * Asks the device for its four-character identifier. The request is the "RID-" prefix plus the
 * trailer at 17 to 19; the reply is decoded whole and wrapped in a RidHolder, which is delivered
 * even on failure.
 */
package com.zalvelio.bbq.ble.action.impl;

import com.zalvelio.bbq.ble.action.ActionConstant;
import com.zalvelio.bbq.ble.action.BaseAction;
import com.zalvelio.bbq.ble.action.entity.RidHolder;
import com.zalvelio.bbq.ble.util.BleUtils;

public class ReadIdAction extends BaseAction<RidHolder> {
	private String msg = "RID-";
	
	private ReadIdAction(){
		setAction(ActionConstant.ACTION_RID);
	}
	
	public static ReadIdAction newInstance(){
		return new ReadIdAction();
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
		RidHolder rid = new RidHolder();
		try {
			String temp = BleUtils.byteArrayToString(bytes, bytes.length);
			if(temp.startsWith("GORID")){
				rid.setSuccess(true);
				// Takes the four characters right after "GORID". A shorter reply throws here, and
				// the catch then sets success back to false after it was set true.
				rid.setRid(temp.substring(5, 9));
			}
		} catch (Exception e) {
			e.printStackTrace();
			rid.setSuccess(false);
		}
		callbackResultSuccess(rid);
	}
	

}
