package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 替代品：代替网络定位服务 com.amap.api.location 的 LocationManagerProxy（那个库拿不到）。
 * 只有 ALocationManager 用到的成员。定位交给 Android 的 LocationManager（网络定位，
 * 打开 GPS 时也用 GPS），地址交给 Geocoder：每个定位变成一个带地址、错误码 0 的
 * AMapLocation；没有地址时错误码不为 0。结果在主线程交给监听者。
 */
public class LocationManagerProxy {
	/** 服务自己的网络定位名 */
	private static final String PROVIDER_LBS = "lbs";

	private static LocationManagerProxy mInstance;

	private final LocationManager mLocationManager;
	private final Geocoder mGeocoder;
	/** 每个监听者每个 provider 一个转发者 */
	private final List<Relay> mRelays = new ArrayList<Relay>();
	private boolean mGpsEnable = false;

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(context);
	}

	public static LocationManagerProxy getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new LocationManagerProxy(context.getApplicationContext());
		}
		return mInstance;
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		String androidProvider = PROVIDER_LBS.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		// minTime goes to Android unchanged, whereas AMap takes -1 as a request for one single
		// fix; this stub does not do that.
		request(androidProvider, minTime, minDistance, listener);
		if (mGpsEnable) {
			request(LocationManager.GPS_PROVIDER, minTime, minDistance, listener);
		}
	}

	/** false 只用网络定位；true 时以后的请求也收 GPS 定位 */
	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
	}

	public void removeUpdates(AMapLocationListener listener) {
		for (Relay relay : new ArrayList<Relay>(mRelays)) {
			if (relay.listener == listener) {
				mLocationManager.removeUpdates(relay);
				mRelays.remove(relay);
			}
		}
	}

	/** 停掉所有定位，下次 getInstance 重新创建 */
	public void destory() {
		for (Relay relay : mRelays) {
			mLocationManager.removeUpdates(relay);
		}
		mRelays.clear();
		if (mInstance == this) {
			mInstance = null;
		}
	}

	private void request(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		for (Relay relay : mRelays) {
			if (relay.listener == listener && relay.provider.equals(provider)) {
				mLocationManager.removeUpdates(relay);
				mRelays.remove(relay);
				break;
			}
		}
		Relay relay = new Relay(provider, listener);
		mRelays.add(relay);
		mLocationManager.requestLocationUpdates(provider, minTime, minDistance, relay, Looper.getMainLooper());
	}

	/** 查地址：有地址返回它的各行，否则抛出带错误码的异常 */
	private String findAddress(Location location) throws AMapLocationException {
		List<Address> addresses;
		try {
			addresses = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		} catch (IOException e) {
			throw new AMapLocationException(AMapLocationException.ERROR_NO_ADDRESS, e.getMessage());
		}
		if (addresses != null && !addresses.isEmpty()) {
			Address address = addresses.get(0);
			StringBuilder text = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				if (text.length() > 0) {
					text.append(", ");
				}
				text.append(address.getAddressLine(i));
			}
			if (text.length() > 0) {
				return text.toString();
			}
		}
		throw new AMapLocationException(AMapLocationException.ERROR_NO_ADDRESS, "no address");
	}

	/** 把 Android 的定位转成 AMapLocation 交给服务的监听者 */
	private class Relay implements LocationListener {
		final String provider;
		final AMapLocationListener listener;

		Relay(String provider, AMapLocationListener listener) {
			this.provider = provider;
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(Location location) {
			AMapLocation result;
			try {
				result = new AMapLocation(location, findAddress(location),
						new AMapLocationException(AMapLocationException.ERROR_NONE, "success"));
			} catch (AMapLocationException e) {
				result = new AMapLocation(location, null, e);
			}
			listener.onLocationChanged(result);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			listener.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}
	}
}
