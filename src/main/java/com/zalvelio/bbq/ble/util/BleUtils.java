package com.zalvelio.bbq.ble.util;

public class BleUtils {
	
	/**
	 * The first length bytes as text; a length past the end of bytes throws, which the actions
	 * treat as a short reply.
	 */
	public static String byteArrayToString(byte[] bytes, int length) {
		return new String(bytes, 0, length);
	}
}
