/*
 * Converts whole degrees between Celsius and Fahrenheit using integer division, which truncates:
 * 100°F gives 37.
 */
package com.evsavo.project.utils;

public class TemperatureUtils {

	/**
	 * 摄氏度-->华氏度
	 */
	public static int centigradeToFahrenheit(int centigrade){
		return centigrade * 9 / 5 + 32;
	}
	/**
	 *  华氏度-->摄氏度
	 */
	public static int fahrenheitToCentigrade(int fahrenheit){
		return (fahrenheit-32)*5/9;
	}
}
