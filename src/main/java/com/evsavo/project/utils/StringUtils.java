/*
 * Pads a string to a target length by repeating a fill string on its left or right.
 */
package com.evsavo.project.utils;

public class StringUtils {

	/**
	 * 字串长度不足时，左侧或右侧补齐
	 */
	public static String stringFill(String aBaseString, int aLength, String aFillString, boolean aLeftFill) {
		String result = aBaseString;

		// Null input, and strings already at least aLength long, come back unchanged.
		if (null != aBaseString && aBaseString.length() < aLength) {
			StringBuilder sb = new StringBuilder(aLength);

			// 计算出需要补齐的长度
			int fillLen = aLength - aBaseString.length();

			// One copy of aFillString is added per missing character, so only a one-character fill
			// reaches exactly aLength: "7", 3, "0", left gives "007".
			if (aLeftFill) {
				// 左侧补齐
				while (fillLen > 0) {
					sb.append(aFillString);
					fillLen--;
				}

				// 追加原始字串
				sb.append(aBaseString);
			} else {
				// 右侧补齐

				// 先追加原始字串
				sb.append(aBaseString);

				// 追加填充字串
				while (fillLen > 0) {
					sb.append(aFillString);
					fillLen--;
				}
			}

			result = sb.toString();
		}

		return result;
	}
}
