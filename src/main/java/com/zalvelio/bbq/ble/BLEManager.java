package com.zalvelio.bbq.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalvelio.bbq.ble.action.IDataAction;
import com.zalvelio.bbq.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.bbq.ble.callback.OnBlueToothOpenResultListener;
import com.zalvelio.bbq.ble.callback.OnBluetoothDeviceSearchListener;
import com.zalvelio.bbq.ble.outercallback.OnDeviceConnectListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * @Package com.zalvelio.bbq.ble
 * @Description: 蓝牙管理. One link to the thermometer over BluetoothGatt: search, connect, a queue
 * that writes one action at a time, and the replies handed to BluetoothDataParser. All work runs on
 * the main looper; the GATT callbacks are posted there first, and every callback to app code goes
 * through getHandler().
 */
public class BLEManager {
	
	/**
	 * 温度计的服务和特征值 (write + notify)
	 */
	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	/**
	 * Client Characteristic Configuration descriptor (0x2902), written to switch notifications on.
	 */
	public static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	
	/**
	 * 连接超时: a connect with no ready channel by then is reported as failed.
	 */
	public static final int CONNECT_TIMEOUT = 10 * 1000;
	
	/**
	 * 应答超时: an action written with no reply by then fails.
	 */
	public static final int REPLY_TIMEOUT = 3 * 1000;
	
	/**
	 * Any state other than 0 means failed or lost.
	 */
	private static final int CONNECT_OK = 0;
	private static final int CONNECT_FAIL = -1;
	
	private static BLEManager mInstance;
	private static Handler mHandler;
	
	private Application mApplication;
	private BluetoothAdapter mAdapter;
	private BluetoothLESearcher mSearcher;
	private BluetoothDataParser mParser = new BluetoothDataParser();
	private List<OnDeviceConnectListener> mGlobalListeners = new ArrayList<OnDeviceConnectListener>();
	
	/**
	 * The attempt in progress: its device and the listener told of its outcome (once).
	 */
	private BluetoothDeviceSearchResult mConnectResult;
	private OnDeviceConnectListener mConnectListener;
	private boolean isConnecting = false;
	
	private BluetoothGatt mGatt;
	private BluetoothGattCharacteristic mCharacteristic;
	private boolean isChannelReady = false;
	
	/**
	 * 写队列: mCurrAction is the action written and waiting for its reply.
	 */
	private LinkedList<IDataAction<?>> mActionQueue = new LinkedList<IDataAction<?>>();
	private IDataAction<?> mCurrAction;
	
	private BLEManager(Application application) {
		mApplication = application;
		BluetoothManager manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager != null) {
			mAdapter = manager.getAdapter();
		}
		mSearcher = new BluetoothLESearcher();
	}
	
	/**
	 * 在Application中初始化
	 */
	public static void initApplication(Application application) {
		mHandler = new Handler(Looper.getMainLooper());
		mInstance = new BLEManager(application);
	}
	
	public static BLEManager getInstance() {
		return mInstance;
	}
	
	public static Handler getHandler() {
		return mHandler;
	}
	
	public BluetoothAdapter getAdapter() {
		return mAdapter;
	}
	
	public boolean isBluetoothAdapterEnable() {
		return mAdapter != null && mAdapter.isEnabled();
	}
	
	/**
	 * 打开蓝牙, then reports whether it is on.
	 */
	public void openBluetooth(final OnBlueToothOpenResultListener listener) {
		if (mAdapter != null && !mAdapter.isEnabled()) {
			mAdapter.enable();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onOpenResult(isBluetoothAdapterEnable());
				}
			}
		});
	}
	
	public void startSearch(OnBluetoothDeviceSearchListener listener) {
		mSearcher.startSearch(listener);
	}
	
	public void stopSearch() {
		mSearcher.stopSearch();
	}
	
	/**
	 * 是否为温度计: the advertised name holds "BBQ", in any case.
	 */
	public static boolean isBBQDevice(BluetoothDeviceSearchResult result) {
		return result != null && result.getName() != null && result.getName().toUpperCase().contains("BBQ");
	}
	
	public void registerGlobalListener(OnDeviceConnectListener listener) {
		if (listener != null && !mGlobalListeners.contains(listener)) {
			mGlobalListeners.add(listener);
		}
	}
	
	public void removeGlobalListener(OnDeviceConnectListener listener) {
		mGlobalListeners.remove(listener);
	}
	
	/**
	 * 连接设备. Any earlier link is closed first. The outcome goes to listener once and to every
	 * global listener; without an answer within CONNECT_TIMEOUT the attempt fails.
	 */
	public void connect(BluetoothDeviceSearchResult result, OnDeviceConnectListener listener) {
		closeGatt();
		mHandler.removeCallbacks(mConnectTimeout);
		mConnectResult = result;
		mConnectListener = listener;
		isConnecting = true;
		mHandler.postDelayed(mConnectTimeout, CONNECT_TIMEOUT);
		if (isBluetoothAdapterEnable() && result != null && result.getDevice() != null) {
			mGatt = result.getDevice().connectGatt(mApplication, false, mGattCallback);
		}
	}
	
	/**
	 * 自动连接已绑定的设备 by its address. Ignored while an attempt runs or the channel is ready, so
	 * the callers may ask again after each failure.
	 */
	public void autoConnect(List<String> addresses) {
		if (isConnecting || isChannelReady || mAdapter == null || addresses == null || addresses.isEmpty()) {
			return;
		}
		BluetoothDevice device = mAdapter.getRemoteDevice(addresses.get(0));
		BluetoothDeviceSearchResult result = new BluetoothDeviceSearchResult();
		result.setName(device.getName());
		result.setDevice(device);
		connect(result, null);
	}
	
	/**
	 * 断开连接. A pending attempt is dropped silently; a ready channel is reported as lost to the
	 * global listeners.
	 */
	public void disconnect() {
		mHandler.removeCallbacks(mConnectTimeout);
		isConnecting = false;
		mConnectListener = null;
		boolean wasReady = isChannelReady;
		closeGatt();
		if (wasReady) {
			reportConnect(CONNECT_FAIL);
		}
	}
	
	public boolean isChannelWriteEnable() {
		return isChannelReady;
	}
	
	public void destory() {
		stopSearch();
		disconnect();
		mSearcher.destory();
	}
	
	/**
	 * 写入队列. Actions are written one at a time, each after the previous one's reply.
	 */
	public void writeToWatch(IDataAction<?> action) {
		mActionQueue.add(action);
		writeNext();
	}
	
	/**
	 * 注册监听: the action receives the replies with its code without writing anything. It stays
	 * registered across reconnects.
	 */
	public void regToWatch(IDataAction<?> action) {
		action.setBluetoothDataParser(mParser);
		action.readyWrite();
	}
	
	private void writeNext() {
		while (mCurrAction == null && !mActionQueue.isEmpty()) {
			IDataAction<?> action = mActionQueue.poll();
			action.setBluetoothDataParser(mParser);
			if (!isChannelReady) {
				action.callbackResultFail();
				continue;
			}
			action.readyWrite();
			mCharacteristic.setValue(action.onBodyData());
			if (mGatt.writeCharacteristic(mCharacteristic)) {
				mCurrAction = action;
				mHandler.postDelayed(mReplyTimeout, REPLY_TIMEOUT);
			} else {
				action.callbackResultFail();
			}
		}
	}
	
	private void failCurrAction() {
		mHandler.removeCallbacks(mReplyTimeout);
		if (mCurrAction != null) {
			IDataAction<?> action = mCurrAction;
			mCurrAction = null;
			action.callbackResultFail();
		}
	}
	
	private Runnable mReplyTimeout = new Runnable() {
		@Override
		public void run() {
			failCurrAction();
			writeNext();
		}
	};
	
	private Runnable mConnectTimeout = new Runnable() {
		@Override
		public void run() {
			onLinkFail();
		}
	};
	
	/**
	 * 收到数据: the reply goes to its action; the reply of the action in flight lets the next one
	 * be written.
	 */
	private void onReceive(byte[] data) {
		IDataAction<?> action = mParser.parse(data);
		if (action != null && action == mCurrAction) {
			mHandler.removeCallbacks(mReplyTimeout);
			mCurrAction = null;
			writeNext();
		}
	}
	
	private void onChannelReady(BluetoothGattCharacteristic characteristic) {
		mHandler.removeCallbacks(mConnectTimeout);
		mCharacteristic = characteristic;
		isChannelReady = true;
		isConnecting = false;
		reportConnect(CONNECT_OK);
	}
	
	/**
	 * A failed attempt, an attempt with no answer or a lost link.
	 */
	private void onLinkFail() {
		mHandler.removeCallbacks(mConnectTimeout);
		isConnecting = false;
		closeGatt();
		reportConnect(CONNECT_FAIL);
	}
	
	/**
	 * Closes the link; the action in flight and the queued ones fail.
	 */
	private void closeGatt() {
		isChannelReady = false;
		mCharacteristic = null;
		if (mGatt != null) {
			BluetoothGatt gatt = mGatt;
			mGatt = null;
			gatt.disconnect();
			gatt.close();
		}
		failCurrAction();
		writeNext();
	}
	
	private void reportConnect(final int state) {
		final OnDeviceConnectListener listener = mConnectListener;
		final BluetoothDeviceSearchResult result = mConnectResult;
		mConnectListener = null;
		final List<OnDeviceConnectListener> globals = new ArrayList<OnDeviceConnectListener>(mGlobalListeners);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onConnect(state, result);
				}
				for (OnDeviceConnectListener l : globals) {
					l.onConnect(state, result);
				}
			}
		});
	}
	
	/**
	 * 打开通知: the thermometer's characteristic, notifications on, and the CCC descriptor written;
	 * the channel is ready when that write succeeds.
	 */
	private void enableNotification(BluetoothGatt gatt) {
		BluetoothGattService service = gatt.getService(SERVICE_UUID);
		BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
		BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CCC_DESCRIPTOR_UUID);
		if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, true)) {
			onLinkFail();
			return;
		}
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		if (!gatt.writeDescriptor(descriptor)) {
			onLinkFail();
		}
	}
	
	/**
	 * GATT events come from the Bluetooth stack's thread; each is handled on the main looper, and
	 * only if it belongs to the current link.
	 */
	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (gatt != mGatt) {
						return;
					}
					if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
						if (!gatt.discoverServices()) {
							onLinkFail();
						}
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
						onLinkFail();
					}
				}
			});
		}
		
		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (gatt != mGatt) {
						return;
					}
					if (status == BluetoothGatt.GATT_SUCCESS) {
						enableNotification(gatt);
					} else {
						onLinkFail();
					}
				}
			});
		}
		
		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (gatt != mGatt || isChannelReady) {
						return;
					}
					if (status == BluetoothGatt.GATT_SUCCESS) {
						onChannelReady(descriptor.getCharacteristic());
					} else {
						onLinkFail();
					}
				}
			});
		}
		
		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (gatt == mGatt && status != BluetoothGatt.GATT_SUCCESS) {
						failCurrAction();
						writeNext();
					}
				}
			});
		}
		
		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// The value is copied at once: the characteristic is reused for the next notification.
			final byte[] data = characteristic.getValue() == null ? null : characteristic.getValue().clone();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (gatt == mGatt) {
						onReceive(data);
					}
				}
			});
		}
	};

}
