/*
 * Reports whether the Bluetooth adapter ended up open.
 */
package com.zalvelio.bbq.ble.callback;

public interface OnBlueToothOpenResultListener {
	void onOpenResult(boolean isOpen);
}
