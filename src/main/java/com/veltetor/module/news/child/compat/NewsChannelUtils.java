/*
 * Static helpers for the news list: map a channel label to an integer category, tell plain
 * channels from pinned, hot and recommended ones, scale an offset proportionally, and turn a count
 * string into text through TimeFormatUtils.getRelativeTime.
 */
package com.veltetor.module.news.child.compat;

import android.text.TextUtils;

import com.veltetor.utils.TimeFormatUtils;

public class NewsChannelUtils {


	public static int scaleValue(int alpha, int distance, int offset) {
		// Divides in float and then truncates. For example, offset 30, alpha 120 and distance 200
		// give 0.25 × 200 = 50.
		return (int) (((float)offset / (float) alpha) * distance);
	}

	public static int toChannelType(String channelType) {
		if ("置顶".equals(channelType) || "热点".equals(channelType)) {
			return 0;
		}
		if ("推荐".equals(channelType) || "其他".equals(channelType)) {
			return 1;
		}
		if ("视频".equals(channelType)) {
			return 2;
		}
		if ("下载广告".equals(channelType) || "广告".equals(channelType)) {
			return 4;
		}
		// Any other label, null included, falls through to 3.
		return 3;
	}
	/**
	 * 判断是否普通频道
	 */
	public static boolean isNormalChannel(String channelType) {
		if (TextUtils.isEmpty(channelType)) return true;
		if (TextUtils.equals(channelType, "置顶")
				|| TextUtils.equals(channelType, "热点")
				|| TextUtils.equals(channelType, "推荐")) {
			return false;
		}
		return true;
	}
	
	/**
	 * 格式化数字文字，空值或 0 时返回空串
	 */
	public static String formatCount(String count) {
		if(TextUtils.isEmpty(count) || "0".equals(count) || "null".equals(count)
				|| "NULL".equals(count))
			return "";
		// Text that does not parse leaves l at 0, and that 0 is still passed on.
		long l = 0;
		try {
			l = Long.parseLong(count);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return TimeFormatUtils.getRelativeTime(l);
	}
}
