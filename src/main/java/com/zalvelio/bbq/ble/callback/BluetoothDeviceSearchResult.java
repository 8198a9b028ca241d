package com.zalvelio.bbq.ble.callback;

import android.bluetooth.BluetoothDevice;

/**
 * 搜索到的设备: the advertised name and the device it came from.
 */
public class BluetoothDeviceSearchResult {
	
	private String name;
	private BluetoothDevice device;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public BluetoothDevice getDevice() {
		return device;
	}
	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

}
