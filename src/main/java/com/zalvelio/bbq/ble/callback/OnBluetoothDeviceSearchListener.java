package com.zalvelio.bbq.ble.callback;

/**
 * Reports device-search progress as a state code plus result data; an open failure is signalled
 * with a negative state.
 */
public interface OnBluetoothDeviceSearchListener {
	
	public final static int SEARCHING_READY = 0;
	public final static int SEARCHING_PERFORM = 1;
	public final static int SEARCHING_DONE = 2;
	public final static int SEARCHING_CANCEL = 3;
	
	
	public final static int SEARCH_ERROR_BLUETOOTH_OPENFAIL = -2;
	
	
	void onSearch(int state,BluetoothDeviceSearchResult data);
	
	
}
