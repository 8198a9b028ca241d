package com.zalvelio.bbq.ble.action;

import com.zalvelio.bbq.ble.BLEManager;
import com.zalvelio.bbq.ble.BluetoothDataParser;
import com.zalvelio.bbq.ble.callback.OnBleRequestCallback;

/**
 * Common part of the actions: the action code, the 20-byte body and the delivery of results.
 * Results always reach the callback through BLEManager's handler, never from inside the call that
 * produced them.
 */
public abstract class BaseAction<T> implements IDataAction<T> {
	
	/**
	 * 每次写入的字节数
	 */
	private static final int BODY_LENGTH = 20;
	
	private String action;
	private OnBleRequestCallback<T> mCallback;
	private BluetoothDataParser mParser;
	
	protected void setAction(String action) {
		this.action = action;
	}
	
	@Override
	public String action() {
		return action;
	}
	
	/**
	 * 填充要写入的数据, dst holds BODY_LENGTH bytes, all 0 at first.
	 */
	public abstract void onPrepareBodyData(byte[] dst);
	
	@Override
	public byte[] onBodyData() {
		byte[] dst = new byte[BODY_LENGTH];
		onPrepareBodyData(dst);
		return dst;
	}
	
	/**
	 * One reply by default; streaming actions override this to keep receiving.
	 */
	@Override
	public boolean isRevice() {
		return false;
	}
	
	@Override
	public void setOnBleRequestCallback(OnBleRequestCallback<T> listener) {
		this.mCallback = listener;
	}
	
	@Override
	public void setBluetoothDataParser(BluetoothDataParser mParser) {
		this.mParser = mParser;
	}
	
	/**
	 * 注册到解析器, so the reply with this action's code comes back here.
	 */
	@Override
	public void readyWrite() {
		if (mParser != null) {
			mParser.register(this);
		}
	}
	
	protected void callbackResultSuccess(T data) {
		callback(OnBleRequestCallback.STATUS_SUCEESS, data);
	}
	
	/**
	 * 执行失败: no channel, a failed write or no reply. The action stops receiving.
	 */
	@Override
	public void callbackResultFail() {
		if (mParser != null) {
			mParser.unregister(this);
		}
		callback(OnBleRequestCallback.STATUS_FAIL, null);
	}
	
	private void callback(final int status, final T data) {
		BLEManager.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.onCallback(status, data);
				}
			}
		});
	}

}
