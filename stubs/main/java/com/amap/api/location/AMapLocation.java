package com.amap.api.location;

import android.location.Location;

/**
 * 替代品：代替网络定位服务 com.amap.api.location 的定位结果（那个库拿不到）。
 * 一个 android.location.Location，加上地理编码得到的地址和错误信息。
 */
public class AMapLocation extends Location {
	private final String address;
	private final AMapLocationException exception;

	AMapLocation(Location location, String address, AMapLocationException exception) {
		super(location);
		this.address = address;
		this.exception = exception;
	}

	public String getAddress() {
		return address;
	}

	public AMapLocationException getAMapException() {
		return exception;
	}
}
