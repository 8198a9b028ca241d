package com.amap.api.location;

import android.location.LocationListener;

/**
 * 替代品：代替网络定位服务 com.amap.api.location 的监听接口（那个库拿不到）。
 * 只有调用方（ALocationManager）用到的成员：一个 android.location.LocationListener，
 * 另加一个收 AMapLocation（带地址和错误码）的回调。
 */
public interface AMapLocationListener extends LocationListener {

	/** 每次定位结果，带地址；错误码 0 表示成功 */
	void onLocationChanged(AMapLocation location);
}
