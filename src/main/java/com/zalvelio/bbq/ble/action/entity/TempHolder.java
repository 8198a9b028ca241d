/*
 * Result of one temperature read, built by SendTemp.onParserResultData from the device reply. When
 * the reply does not start with "OK", or parsing throws, the flags stay false, the value stays 0
 * and the unit stays null, so callers should check isTempNor before using the rest.
 */
package com.zalvelio.bbq.ble.action.entity;

public class TempHolder {
	
	/**
	 * Constants to compare against getTempUnit, which holds one character copied from the reply.
	 */
	public static final String UNIT_C = "C";
	public static final String UNIT_F = "F";
	
	/**
	 * 当前温度是否合格
	 */
	private boolean isTempNor;
	
	/**
	 * 当前温度是否为正数
	 */
	private boolean isPositiveTemp;
	
	/**
	 * 实时温度
	 */
	private int tempValue;
	
	/**
	 * 温度单位
	 */
	private String tempUnit;
	
	public boolean isTempNor() {
		return isTempNor;
	}
	public void setTempNor(boolean isTempNor) {
		this.isTempNor = isTempNor;
	}
	public boolean isPositiveTemp() {
		return isPositiveTemp;
	}
	public void setPositiveTemp(boolean isPositiveTemp) {
		this.isPositiveTemp = isPositiveTemp;
	}
	public int getTempValue() {
		return tempValue;
	}
	public void setTempValue(int tempValue) {
		this.tempValue = tempValue;
	}
	public String getTempUnit() {
		return tempUnit;
	}
	public void setTempUnit(String tempUnit) {
		this.tempUnit = tempUnit;
	}
	
	@Override
	public String toString() {
		return "TempHolder [isTempNor=" + isTempNor + ", isPositiveTemp="
				+ isPositiveTemp + ", tempValue=" + tempValue + ", tempUnit="
				+ tempUnit + "]";
	}

}
