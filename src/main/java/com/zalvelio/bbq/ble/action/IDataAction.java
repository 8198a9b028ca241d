/*
 * Contract for one request-reply exchange with the device: it supplies an action code and body
 * bytes, parses the reply bytes, and reports to an OnBleRequestCallback, or reports failure
 * instead.
 */
package com.zalvelio.bbq.ble.action;

import com.zalvelio.bbq.ble.BluetoothDataParser;
import com.zalvelio.bbq.ble.callback.OnBleRequestCallback;

public interface IDataAction<T> {
	
	/**
	 * 是否需要接收数据
	 */
	public boolean isRevice();

	public void setOnBleRequestCallback(OnBleRequestCallback<T> listener);
	
	public String action();
	
	public byte[] onBodyData();
	
	public void onParserResultData(byte[] resultdata);
	
	public void callbackResultFail();
	
	public void setBluetoothDataParser(BluetoothDataParser mParser);

	/**
	 * 在写数据之前的一个准备动作
	 */
	public void readyWrite();

}
