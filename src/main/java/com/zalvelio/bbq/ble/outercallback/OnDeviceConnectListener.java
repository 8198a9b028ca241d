package com.zalvelio.bbq.ble.outercallback;

import com.zalvelio.bbq.ble.callback.BluetoothDeviceSearchResult;

public interface OnDeviceConnectListener {
	
	/**
	 * 连接结果: state 0 means the channel is ready; any other state means the attempt failed or
	 * the link was lost.
	 */
	void onConnect(int state, BluetoothDeviceSearchResult result);
}
