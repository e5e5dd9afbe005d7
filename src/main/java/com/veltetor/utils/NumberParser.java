package com.veltetor.utils;

/**
 * 对数字进行解析
 *
 */
public class NumberParser {

	public static Integer parseInteger(String paramString) {
		return parseIntegerOr(paramString, Integer.valueOf(0));
	}

	/**
	 * A null, blank or out-of-range string such as "2147483648" returns the default.
	 */
	public static Integer parseIntegerOr(String paramString,
			Integer paramInteger) {
		try {
			int i = Integer.valueOf(paramString).intValue();
			return Integer.valueOf(i);

		} catch (NumberFormatException e) {
		}
		return paramInteger;
	}

	public static Long parseLong(String paramString) {
		return parseLongOr(paramString, Long.valueOf(0L));
	}

	/**
	 * Same rule as parseIntegerOr: null or unparsable input returns the default.
	 */
	public static Long parseLongOr(String paramString, Long paramLong) {
		try {
			long l = Long.valueOf(paramString).longValue();
			return Long.valueOf(l);
		} catch (NumberFormatException e) {
		}
		return paramLong;
	}

}
