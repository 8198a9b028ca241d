/*
 * Keeps the app-wide list of temperature readings and passes them to registered listeners as
 * Celsius copies, while the stored list keeps each reading in the unit it arrived in. A listener
 * added through regOnTempChangeListener first gets every stored reading in onInit, then each later
 * reading from addTemp through onNewTemp. getInstance returns null until onCreate has run.
 */
package com.evsavo.project.app;

import android.app.Application;
import android.util.Log;

import com.evsavo.project.app.entity.TempInfo;
import com.evsavo.project.utils.TemperatureUtils;
import com.zalvelio.bbq.ble.BLEManager;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {
	/**
	 * Raw readings in their original unit; getLastTemp returns these unconverted objects.
	 */
	private List<TempInfo> temps = new ArrayList<TempInfo>();
	private List<OnTempChangeListener> listeners = new ArrayList<OnTempChangeListener>();
	
	private static MainApplication mInstance = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		BLEManager.initApplication(this);
		
		mInstance = this;
	}
	
	public static MainApplication getInstance() {
		return mInstance;
	}
	
	public void regOnTempChangeListener(OnTempChangeListener l) {
		if (l == null)
			return ;
		
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
		// The history is replayed even for a listener that was already registered, so a second
		// call delivers onInit again.
		List<TempInfo> list = new ArrayList<TempInfo>();
		for (int i = 0; i < temps.size(); i++) {
			TempInfo tempInfo = temps.get(i); 
			tempInfo = convertToCTemp(tempInfo);
			if (tempInfo != null) {
				Log.e("TempInfo ", "" + tempInfo.getTime());
				list.add(tempInfo);
			}
		}
		l.onInit(list);
	}
	
	private TempInfo convertToCTemp(TempInfo tempInfo) {
		if (tempInfo == null) {
			return null;
		}
		TempInfo info = new TempInfo();
		info.setTime(tempInfo.getTime());
		info.setUnit("C");
		// Any unit other than exactly "C", null included, is treated as Fahrenheit, and the copy
		// keeps the original value in ftemp.
		if ("C".equals(tempInfo.getUnit())) {
			info.setTemp(tempInfo.getTemp());
		} else {
			info.setFtemp(tempInfo.getFtemp());
			info.setTemp(TemperatureUtils.fahrenheitToCentigrade(tempInfo.getTemp()));
		}
		
		return info;
	}
	
	public void removeOnTempChangeListener(OnTempChangeListener l) {
		if (listeners.contains(l)) {
			listeners.remove(l);
		}
	}
	
	public void addTemp(TempInfo temp) {
		// The original object is stored before conversion, so a null reading is still added to the
		// list but is not sent to listeners.
		temps.add(temp);
		temp = convertToCTemp(temp);
		if (temp != null) {
			Log.e("TempInfo ", "" + temp.getTemp());
			for (OnTempChangeListener l : listeners) {
				l.onNewTemp(temp);
			}
		}
	}
	
	public void clearTemps() {
		if (temps != null) {
			temps.clear();
		}
	}
	
	public TempInfo getLastTemp() {
		if (temps != null && !temps.isEmpty()) {
			return temps.get(temps.size() - 1);
		}
		return null;
	}
	
	/**
	 * 温度数据的变化通知接口
	 *
	 */
	public interface OnTempChangeListener {
		/**
		 * 初始化传了所有的原始参数
		 * @param temps 已转换为摄氏度的温度数据
		 */
		void onInit(List<TempInfo> temps);
		
		/**
		 * 新参数通知
		 * @param temp 已转换为摄氏度的温度数据
		 */
		void onNewTemp(TempInfo temp);
	}
	
}
