/*
 * A mutable holder for one temperature reading. It is filled through setters after the no-argument
 * constructor, and nothing here converts between temp and ftemp or checks the unit.
 */
package com.evsavo.project.app.entity;

/**
 * 一次温度读数：接收时间、温度值、华氏温度和单位（"C" 或 "F"）
 */
public class TempInfo {
	private long time;
	private int temp;
	private int ftemp;
	private String unit;

	public TempInfo() {
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getTemp() {
		return temp;
	}

	public void setTemp(int temp) {
		this.temp = temp;
	}

	public int getFtemp() {
		return ftemp;
	}

	public void setFtemp(int ftemp) {
		this.ftemp = ftemp;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
