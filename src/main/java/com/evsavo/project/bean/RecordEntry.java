/*
 * Holds one alarm setting of a cooking record: a type code from the Preference COOK_ constants, a
 * target temperature, a start temperature and a 0/1 on flag, and turns the type code into display
 * text.
 */
package com.evsavo.project.bean;

import com.evsavo.project.R;
import com.evsavo.project.app.MainApplication;
import com.evsavo.project.constant.Preference;

/**
 * 记录数据的实体
 *
 */
public class RecordEntry {
	/**
	 * 名称类型，对应Preference.COOK_xxx
	 */
	private int name;
	/**
	 * 目标提示温度
	 */
	private int temperatureValue;
	/**
	 * 开始温度
	 */
	private int inittemperatureValue;
	/**
	 * 是否开启，0 不开启；1 开始
	 */
	private int enable;
	
	/**
	 * Arguments come in the order name, target, start, enable, which differs from the field order.
	 */
	public RecordEntry(int name, int temperatureValue, int inittemperatureValue, int enable) {
		this.name = name;
		this.inittemperatureValue = inittemperatureValue;
		this.temperatureValue = temperatureValue;
		this.enable = enable;
	}

	public int getName() {
		return name;
	}

	/**
	 * Any code outside the four COOK_ constants falls back to the generic temperature label; this
	 * needs MainApplication.onCreate to have run, since getInstance is null before that.
	 */
	public String getNameStr() {
		int res = R.string.record_setting_temperature;
		switch (name) {
		case Preference.COOK_FULL:
			res = R.string.record_setting_type_cooked_fully;
			break;
		case Preference.COOK_SEMI:
			res = R.string.record_setting_type_cooked_semi;
			break;
		case Preference.COOK_SEVEN:
			res = R.string.record_setting_type_cooked_seven;
			break;
		case Preference.COOK_THIRD:
			res = R.string.record_setting_type_cooked_third;
			break;
		}
		
		return MainApplication.getInstance().getResources().getString(res);
	}
	
	public void setName(int name) {
		this.name = name;
	}

	public int getTemperatureValue() {
		return temperatureValue;
	}

	public void setTemperatureValue(int temperatureValue) {
		this.temperatureValue = temperatureValue;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(final int enable) {
		this.enable = enable;
	}

	public int getInittemperatureValue() {
		return inittemperatureValue;
	}

	public void setInittemperatureValue(int inittemperatureValue) {
		this.inittemperatureValue = inittemperatureValue;
	}
	
}
