/*
 * Parses decimal text into an Integer or Long, returning zero or a caller-given default instead of
 * throwing.
 */
package com.veltetor.utils;

/**
 * 对数字进行解析
 *
 */
public class NumberParser {

	public static Integer parseInteger(String text) {
		return parseIntegerOr(text, Integer.valueOf(0));
	}

	public static Integer parseIntegerOr(String text,
			Integer defValue) {
		try {
			// Null, empty, non-numeric or out-of-range text such as "3000000000" throws here, so
			// defValue is returned instead.
			return Integer.valueOf(text);

		} catch (NumberFormatException e) {
		}
		return defValue;
	}

	public static Long parseLong(String text) {
		return parseLongOr(text, Long.valueOf(0L));
	}

	public static Long parseLongOr(String text, Long defValue) {
		try {
			return Long.valueOf(text);
		} catch (NumberFormatException e) {
		}
		return defValue;
	}

}
