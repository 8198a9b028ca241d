/*
 * Receives an action's outcome as a status code plus a typed data value.
 */
package com.zalvelio.bbq.ble.callback;

public interface OnBleRequestCallback<T> {
	
	/*
	 * 执行结果成功
	 */
	public final static int STATUS_SUCEESS = 0;
	
	/*
	 * 执行结果失败
	 */
	public final static int STATUS_FAIL = -1;
	
	public void onCallback(int status,T data);
}
