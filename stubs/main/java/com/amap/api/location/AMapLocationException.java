package com.amap.api.location;

/**
 * 替代品：代替网络定位服务 com.amap.api.location 的定位错误（那个库拿不到）。
 * 随每个 AMapLocation 带着，getErrorCode() 为 0 表示成功。
 */
public class AMapLocationException extends Exception {
	/** 成功 */
	public static final int ERROR_NONE = 0;
	/** 地理编码没有给出地址（没有结果，或查询失败） */
	public static final int ERROR_NO_ADDRESS = 1;

	private final int errorCode;

	public AMapLocationException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
