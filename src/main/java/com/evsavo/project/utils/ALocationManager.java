/*
 * Wraps AMap location updates in a single shared instance and turns each AMap callback into an
 * OnLocationListener result. A caller gets the instance with getInstance, which stores the context
 * and makes a new Handler on the calling thread. The caller then calls startLocation, and later
 * stop. Each AMap fix is checked, packed into a LocationResultEntry and posted through that
 * Handler, so the listener runs on the thread of the most recent getInstance call.
 */
package com.evsavo.project.utils;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * 封装定位功能
 */
public class ALocationManager implements AMapLocationListener {

	private static ALocationManager mInstance;

	private Context context;
	private LocationManagerProxy mLocationManagerProxy;

	private Handler mHandler;
	private OnLocationListener mResultListener;

	private ALocationManager() {

	}

	private void setContext(Context context) {
		this.context = context;
		mHandler = new Handler();
	}

	public static ALocationManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ALocationManager();
		}
		mInstance.setContext(context);
		return mInstance;
	}

	/**
	 * Requests network-only fixes from provider "lbs", at most every 60 s (60 * 1000 ms) or 15 m,
	 * with GPS turned off. getInstance must have set the context before this runs.
	 */
	public void startLocation() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);

		// 第一个参数是定位provider，第二个参数是时间间隔(毫秒)，第三个参数距离间隔单位是米，第四个参数是定位监听者
		mLocationManagerProxy.requestLocationData(
				"lbs", 60 * 1000, 15, this);
		// false表示纯网络定位
		mLocationManagerProxy.setGpsEnable(false);

	}

	/**
	 * Unregisters this listener and destroys the proxy. Nulling the field makes a second stop do
	 * nothing.
	 */
	public void stop() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Error code 0 marks a usable fix. A null location or any other code reports false with a null
	 * entry.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			double geoLat = location.getLatitude();
			double geoLng = location.getLongitude();
			LocationResultEntry entry = new LocationResultEntry();
			entry.setLatitude(geoLat);
			entry.setLongitude(geoLng);
			entry.setAddress(location.getAddress());
			notifyListener(true, entry);
		} else {
			notifyListener(false, null);
		}
	}

	/**
	 * The listener is read when the posted task runs, not when it is posted, so a listener set or
	 * cleared in between is the one used. With no listener set, the result is dropped.
	 */
	private void notifyListener(final boolean hasResult,
			final LocationResultEntry result) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mResultListener != null) {
					mResultListener.onResult(hasResult, result);
				}
			}
		});
	}

	public void setOnLocationListener(OnLocationListener listener) {
		mResultListener = listener;
	}
}
