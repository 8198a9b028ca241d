/*
 * A mutable holder for one location result. Latitude and longitude can only be written, because
 * only the address has a getter.
 */
package com.evsavo.project.utils;

/**
 * 定位结果：经纬度和地址
 */
public class LocationResultEntry {
	private double latitude;
	private double longitude;
	private String address;

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
