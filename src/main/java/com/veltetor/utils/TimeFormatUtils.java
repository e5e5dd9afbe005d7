/*
 * Formats and parses dates with SimpleDateFormat and builds Chinese relative-time strings. Each
 * call creates a new formatter with the default locale and time zone.
 */
package com.veltetor.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatUtils {

	public static String formatTime(long millis, String formatStyle) {
		return formatDate(new Date(millis), formatStyle);
	}

	public static String formatDate(Date date, String formatStyle) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatStyle);
		return dateFormat.format(date);
	}

	public static long parseTime(String formatStyle, String timeStyle) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatStyle);
		long time = 0;
		try {
			// An unparseable string yields 0.
			time = dateFormat.parse(timeStyle).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 计算相对时间
	 *
	 * @param create 秒级时间戳
	 */

	public static String getRelativeTime(long create) {
		// Input is in seconds. Under 60 s gives 刚刚, then minutes, hours, days under 30, 30-day
		// months under 360 days, then 360-day years. Example: dur 7200 → "2小时前"; 400 days → 13
		// months → "1年前". A future time (negative dur) also gives 刚刚.
		long now = System.currentTimeMillis() / 1000;
		long dur = now - create;
		String time = "";
		if (dur < 60 && dur >= 0) {
			time = "刚刚";
		} else if (dur >= 60 && dur < 60 * 60) {
			time = dur / 60 + "分钟前";
		} else if (dur >= 60 * 60 && dur < 24 * 60 * 60) {
			time = dur / 60 / 60 + "小时前";
		} else if (dur >= 24 * 60 * 60 && dur < 30 * 24 * 60 * 60) {
			time = dur / 60 / 60 / 24 + "天前";
		} else if (dur >= 30 * 24 * 60 * 60 && dur < 360 * 24 * 60 * 60) {
			time = dur / 60 / 60 / 24 / 30 + "个月前";
		} else if (dur >= 360 * 24 * 60 * 60) {
			time = dur / 60 / 60 / 24 / 30 / 12 + "年前";
		} else {
			time = "刚刚";
		}
		return time;
	}

	/**
	 * 毫秒级
	 *
	 * @param millis
	 */
	public static String formatTimestampString(String millis) {
		String tempdate = "";
		try {
			long stamp = Long.parseLong(millis);
			// "0" or unparseable text gives "". Any other value is formatted as yyyy-MM-dd HH:mm.
			if (stamp != 0) {
				Timestamp ts_stamp = new Timestamp(stamp);
				tempdate = formatDate(ts_stamp, "yyyy-MM-dd HH:mm");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return tempdate;
	}

	/**
	 * 计算相对时间和日期，精确到分钟
	 */
	public static String getRelativeTimeOrDate(long create) {
		long now = System.currentTimeMillis();
		// Input is in milliseconds. Times less than a day ago get relative text; older or future
		// times get an MM-dd HH:mm date.
		long dur = (now - create) / 1000;
		String time = "";
		if (dur < 60 && dur >= 0) {
			time = "刚刚";
		} else if (dur >= 60 && dur < 60 * 60) {
			time = dur / 60 + "分钟前";
		} else if (dur >= 60 * 60 && dur < 24 * 60 * 60) {
			time = dur / 60 / 60 + "小时前";
		} else {
			time = formatDate(new Date(create), "MM-dd HH:mm");
		}
		return time;
	}


}
