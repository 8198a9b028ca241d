/*
 * Static entry points that each build one BLE action, attach the caller's callback and hand it to
 * the BLEManager singleton, plus two methods that chain these into a setup sequence. In both
 * chains a step starts only after the previous step's callback reports STATUS_SUCEESS, and any
 * other status is forwarded to the caller's callback with null data, which ends the chain at that
 * step. Null caller callbacks are allowed in the chains and are simply skipped.
 */
package com.zalvelio.bbq.ble;

import com.zalvelio.bbq.ble.action.entity.RidHolder;
import com.zalvelio.bbq.ble.action.entity.TempHolder;
import com.zalvelio.bbq.ble.action.impl.AlertSet;
import com.zalvelio.bbq.ble.action.impl.ChangeUnit;
import com.zalvelio.bbq.ble.action.impl.LowPower;
import com.zalvelio.bbq.ble.action.impl.ReadIdAction;
import com.zalvelio.bbq.ble.action.impl.SendCommand;
import com.zalvelio.bbq.ble.action.impl.SendTemp;
import com.zalvelio.bbq.ble.callback.OnBleRequestCallback;

public class BluetoothLERequest {
	
	public static void sendCommend(OnBleRequestCallback<Boolean> callback){
		SendCommand action = SendCommand.newInstance();
		action.setOnBleRequestCallback(callback);
		BLEManager.getInstance().writeToWatch(action);
	}
	
	public static void changeUnit(boolean isCUnit, int lowAlert, OnBleRequestCallback<Boolean> callback){
		ChangeUnit action = ChangeUnit.newInstance(isCUnit,lowAlert);
		action.setOnBleRequestCallback(callback);
		BLEManager.getInstance().writeToWatch(action);
	}
	
	public static void alertSet(int lowAlert, OnBleRequestCallback<Boolean> callback){
		AlertSet action = AlertSet.newInstance(lowAlert);
		action.setOnBleRequestCallback(callback);
		BLEManager.getInstance().writeToWatch(action);
	}
	
	public static void sendTemp(OnBleRequestCallback<TempHolder> callback){
		SendTemp action = SendTemp.newInstance();
		action.setOnBleRequestCallback(callback);
		BLEManager.getInstance().writeToWatch(action);
	}
	
	public static void regLowPower(OnBleRequestCallback<Boolean> callback){
		LowPower action = LowPower.newInstance();
		action.setOnBleRequestCallback(callback);
		// Unlike the other requests, the low-power action goes through regToWatch instead of
		// writeToWatch.
		BLEManager.getInstance().regToWatch(action);
	}

	public static void readId(OnBleRequestCallback<RidHolder> callback) {
		ReadIdAction action = ReadIdAction.newInstance();
		action.setOnBleRequestCallback(callback);
		BLEManager.getInstance().writeToWatch(action);
	}
	
	/**
	 * 开始会话流程
	 * 1、设置温度
	 * 2、设置最低报警温度
	 * 3、开始传送每秒温度
	 */
	public static void start(final boolean isCTemp,final int lowAlert,final OnBleRequestCallback<TempHolder> callback){
		// The caller's callback can be called more than once here: it receives temperature data
		// from sendTemp and, separately, any failure status from the unit or alert steps.
		sendCommend(new OnBleRequestCallback<Boolean>() {
			@Override
			public void onCallback(int status, Boolean data) {
				if(status == OnBleRequestCallback.STATUS_SUCEESS){
					BluetoothLERequest.changeUnit(isCTemp, lowAlert, new OnBleRequestCallback<Boolean>() {
						@Override
						public void onCallback(int status, Boolean data) {
							if(status == OnBleRequestCallback.STATUS_SUCEESS){
								BluetoothLERequest.alertSet(lowAlert, new OnBleRequestCallback<Boolean>() {
									@Override
									public void onCallback(int status, Boolean data) {
										// A successful alert set is not reported; success reaches
										// the caller only through the data delivered by sendTemp.
										if(status != OnBleRequestCallback.STATUS_SUCEESS){
											if(callback!=null){
												callback.onCallback(status, null);
											}
										}
									}
								});
								
							}else{
								if(callback!=null){
									callback.onCallback(status, null);
								}
							}
						}
					});
					// sendTemp is issued as soon as changeUnit has been handed off, not after
					// changeUnit's result arrives, so temperature reading runs alongside the unit
					// and alert steps and starts even if one of them later fails.
					BluetoothLERequest.sendTemp(callback);
				}else{
					if(callback!=null){
						callback.onCallback(status, null);
					}
				}
			}
		});
	}
	
	/**
	 * 初始化设备设置
	 */
	public static void initDeviceSet(final boolean isCUnit,final int lowAlert,final OnBleRequestCallback<TempHolder> callback){
		sendCommend(new OnBleRequestCallback<Boolean>() {
			@Override
			public void onCallback(int status, Boolean data) {
				if(status == OnBleRequestCallback.STATUS_SUCEESS){
					BluetoothLERequest.changeUnit(isCUnit, lowAlert,new OnBleRequestCallback<Boolean>() {
						@Override
						public void onCallback(int status, Boolean data) {
							if(status == OnBleRequestCallback.STATUS_SUCEESS){
								BluetoothLERequest.alertSet(lowAlert, new OnBleRequestCallback<Boolean>() {
									@Override
									public void onCallback(int status, Boolean data) {
											// Unlike start, the alert result is passed on whether
											// it succeeded or not, so the caller gets one final
											// status with null data and no temperature request is
											// made.
											if(callback!=null){
												callback.onCallback(status, null);
											}
									}
								});
							}else{
								if(callback!=null){
									callback.onCallback(status, null);
								}
							}
						}
					});
				}else{
					if(callback!=null){
						callback.onCallback(status, null);
					}
				}
			}
		});
	}

}
