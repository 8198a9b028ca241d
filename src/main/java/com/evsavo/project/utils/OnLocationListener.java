package com.evsavo.project.utils;

/**
 * hasResult false always comes with a null result.
 */
public interface OnLocationListener {

	/**
	 * 定位结果
	 * 
	 * @param hasResult
	 *            true有结果,false没结果
	 * @param result
	 *            定位结果
	 * */
	public void onResult(boolean hasResult, LocationResultEntry result);
}
