/*
 * Gathers the SharedPreferences file name, the preference keys, the temperature unit codes, the
 * built-in record names and the cooking type codes that RecordInfo and RecordEntry compare
 * against.
 */
package com.evsavo.project.constant;

public class Preference {

	//SharedPreferences 名称
	public final static String PREFERENCE_NAME = "BBQ_PREFERENCE_V12";
	
	//当前正在使用的record
	public final static String KEY_CURRENT_RECORD = "KEY_CURRENT_RECORD";
	
	//当前时间
	public final static String KEY_CUR_TIME = "KEY_CUR_TIME_V2";
	
	//保存cur temperature
	public final static String KEY_CUR_TEMPERATURE = "KEY_CUR_TEMPERATURE";
	
	//保存当前温度的单位
	public final static String KEY_TEMPERATURE_UNIT = "KEY_TEMPERATURE_UNIT";
	
	//保存当前铃声id
	public final static String KEY_CURRENT_RING = "KEY_CURRENT_RING_ID";
	
	//保存facebook是否开启
	public final static String KEY_FACEBOOK_ENABLE = "KEY_FACEBOOK_ENABLE";
	
	//保存twitter是否开启
	public final static String KEY_TWITTER_ENABLE = "KEY_TWITTER_ENABLE";
	
/***************************  Temperature unit ***************************/
	public final static String TEMPERATURE_UNIT_C = "C";
	
	/**
	 * Unit codes are compared as plain strings; MainApplication tests readings against the literal
	 * "C", which equals TEMPERATURE_UNIT_C.
	 */
	public final static String TEMPERATURE_UNIT_F = "F";
	
/***************************  Records ***************************/
	//保存的record name 列表
	public final static String KEY_RECORD = "KEY_RECORD";
	
/***************************  Records name 列表***************************/
	public final static String BEEF = "DEFAULT_SYS_BEEF";
	
	public final static String PORK = "DEFAULT_SYS_PORK";
	
	public final static String VEAL = "DEFAULT_SYS_VEAL";
	
	public final static String CHICKEN = "DEFAULT_SYS_CHICKEN";
	
	public final static String LAMB = "DEFAULT_SYS_LAMB";
	
	public final static String HAMBURGER = "DEFAULT_SYS_HAMBURGER";
	
	/**
	 * These seven strings are the only names RecordInfo maps to localized text, and FISH has no
	 * icon of its own there.
	 */
	public final static String FISH = "DEFAULT_SYS_FISH";
	
/**************************** Record type name ***************************/
	public final static int COOK_FULL = 2006;
	
	/**
	 * The type codes only need to be distinct; RecordEntry.getNameStr switches on all four, so a
	 * new code needs a new case there.
	 */
	public final static int COOK_SEVEN = 2007;
	
	public final static int COOK_SEMI = 2008;
	
	public final static int COOK_THIRD = 2009;
	
}
