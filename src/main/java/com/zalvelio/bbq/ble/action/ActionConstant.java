/*
 * Two-letter action codes, one per device request; each action class in the impl package passes
 * its code to setAction in its private constructor.
 */
package com.zalvelio.bbq.ble.action;

public class ActionConstant {
	/**
	 * 单元设置
	 */
	public static final String ACTION_UNIT = "UN";
	
	/**
	 * 读取实时温度
	 */
	public static final String ACTION_TEMP = "OK";
	
	/**
	 * 低电压提醒
	 */
	public static final String ACTION_LOW_POWER = "SE";
	
	/**
	 * 发送命令
	 */
	public static final String ACTION_COMMAND = "EN";
	
	/**
	 * 获取序列号命令
	 */
	public static final String ACTION_RID = "GO";
	
	/**
	 * 报警设置
	 */
	public static final String ACTION_ALSET = "AL";
}
