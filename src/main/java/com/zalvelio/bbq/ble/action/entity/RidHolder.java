package com.zalvelio.bbq.ble.action.entity;

/**
 * 设备序列号: result of a readId request.
 */
public class RidHolder {
	
	/**
	 * 是否读取成功
	 */
	private boolean isSuccess;
	
	/**
	 * 四位序列号
	 */
	private String rid;
	
	public boolean isSuccess() {
		return isSuccess;
	}
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}

}
