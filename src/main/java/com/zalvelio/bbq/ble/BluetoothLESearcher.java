/*
 * Runs repeated Bluetooth LE scans and reports each newly seen device to one primary listener and
 * any number of registered listeners. startSearch resets the found-device list and enters a cycle:
 * if the adapter is off it asks BLEManager to turn it on, then scans, and a delayed handler task
 * stops and restarts the scan after 20 seconds the first time and 30 seconds after that, until
 * stopSearch removes the task. Every event passes through callbackSearch, which records the latest
 * action code and delivers it on BLEManager's handler.
 */
package com.zalvelio.bbq.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.zalvelio.bbq.ble.callback.BluetoothDeviceSearchResult;
import com.zalvelio.bbq.ble.callback.OnBlueToothOpenResultListener;
import com.zalvelio.bbq.ble.callback.OnBluetoothDeviceSearchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Package com.zalvelio.bbq.ble
 * @Description: 蓝牙搜索设备
 */
public class BluetoothLESearcher {
	
	private BluetoothAdapter mBluetoothAdapter;
	private OnBluetoothDeviceSearchListener mOnDeviceSearchListener;
	private List<OnBluetoothDeviceSearchListener> mListener = new ArrayList<OnBluetoothDeviceSearchListener>();
    /**
     * Devices already reported since the last startSearch; it is not cleared between scan cycles,
     * so a device is announced once per search even across restarts.
     */
    private List<BluetoothDevice> mDeviceList = new ArrayList<BluetoothDevice>();
    
    /**
     * Scan length before the first restart; scanLeDevice raises it to 30 seconds after its first
     * use, and it stays there for later searches on this instance.
     */
    private int firstSearch = 20*1000;//第一次搜索20秒
    private boolean mScanning = false;
    
    
    
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        	System.out.println("device :"+device);
        	if(device!=null){
        		
        		System.out.println("name :"+device.getName()+",device :"+device);
        	}
            // contains relies on BluetoothDevice equality, which compares hardware addresses.
            if (device != null && !mDeviceList.contains(device)) {
                mDeviceList.add(device);
                // A result stored in map under this address is reported in place of a fresh one
                // that holds only the name and the device.
                if(map.get(device.getAddress())!=null){
                	callbackSearch(OnBluetoothDeviceSearchListener.SEARCHING_PERFORM, map.get(device.getAddress()));
                }else{
                	BluetoothDeviceSearchResult result = new BluetoothDeviceSearchResult();
                	result.setName(device.getName());
                	result.setDevice(device);
                	callbackSearch(OnBluetoothDeviceSearchListener.SEARCHING_PERFORM,result);
                }
            }
        }
    };
    
    /**
     * -9 means no event has been sent yet; regSearchListener treats any value above -9 as a
     * recorded event to replay.
     */
    private int currAction = -9;
    
    private Map<String,BluetoothDeviceSearchResult > map = new HashMap<String,BluetoothDeviceSearchResult>();
    
    protected void startSearch(OnBluetoothDeviceSearchListener listener){
    	this.mOnDeviceSearchListener = listener;
    	// Any running scan and its pending restart are stopped before the device list is reset and
    	// a new scan begins.
    	handler.removeMessages(0);
    	stop();
    	mDeviceList.clear();
    	initBluetoothAdapter();
    }
    
    
    
    public void regSearchListener(OnBluetoothDeviceSearchListener listener){
		if(listener==null||mListener.contains(listener)){
			return;
		}
		mListener.add(listener);
		
		// A late listener is brought up to date with the last action but without a device: after
		// SEARCHING_READY it receives onSearch(SEARCHING_READY, null) at once, on the calling
		// thread.
		if(currAction>-9){
			listener.onSearch(currAction,null);
		}
	}
	
	public void removeSearchListener(OnBluetoothDeviceSearchListener listener){
		if(listener==null||!mListener.contains(listener)){
			return;
		}
		mListener.remove(listener);
	}
    
    protected void stopSearch(){
    	// Posted runnables carry message code 0, so removeMessages(0) drops the pending restart
    	// task and ends the scan cycle.
    	handler.removeMessages(0);
    	stop();
    }
    
    public  void destory() {
	}

	protected boolean isScaning(){
    	return mScanning;
    }
    
    protected BluetoothLESearcher() {
	}

	private void initBluetoothAdapter() {
        // When the adapter is off, scanning waits for the open result; a failed open reports
        // SEARCH_ERROR_BLUETOOTH_OPENFAIL and schedules no restart, so the cycle ends there.
        if (!BLEManager.getInstance().isBluetoothAdapterEnable()) {
        	BLEManager.getInstance().openBluetooth(new OnBlueToothOpenResultListener() {
				@Override
				public void onOpenResult(boolean result) {
					if (result) {
		                scanLeDevice();
					}else{
						callbackSearch(OnBluetoothDeviceSearchListener.SEARCH_ERROR_BLUETOOTH_OPENFAIL, null);
					}
				}
			});
        	return;
        }
        scanLeDevice();
    }
	private Handler handler = new Handler();
    private void scanLeDevice() {
    	mBluetoothAdapter = BLEManager.getInstance().getAdapter();
        startScan();
        
        // The restart re-enters initBluetoothAdapter, so each cycle re-checks the adapter and
        // sends SEARCHING_READY again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stop();
                initBluetoothAdapter();
            }
        }, firstSearch);
        
        // First call: restart after 20000 ms, then firstSearch becomes 30000; every later cycle
        // waits 30000 ms.
        if(firstSearch<30*1000){
        	firstSearch = 30*1000;
        }
    }
    
    private void startScan() {
        mScanning = true;
        callbackSearch(OnBluetoothDeviceSearchListener.SEARCHING_READY, null);
    	
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }
    
    private void stop() {
        mScanning = false;
        // stop can run from startSearch before any scan has fetched the adapter, when it is still
        // null.
        if(mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }
    
    private void callbackSearch(final int action,final BluetoothDeviceSearchResult device){
		// currAction changes at once on the calling thread while listeners run later on
		// BLEManager's handler, so a listener registered in between gets this action replayed and
		// then the posted delivery too.
		currAction = action;
		BLEManager.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if(mOnDeviceSearchListener != null ){
					mOnDeviceSearchListener.onSearch(action, device);
		    	}
				for (int i = 0; i < mListener.size(); i++) {
					mListener.get(i).onSearch(action, device);
				}
			}
		});
    	
    }

}
