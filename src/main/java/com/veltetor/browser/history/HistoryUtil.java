/*
 * Static helpers for history data: deleting entries through the history content provider and
 * grouping in-memory items into day buckets for the adapters. Deletes go through the application's
 * ContentResolver (or a given Context's) and return the provider's row count. groupByDate builds
 * relative-day titles from the device's current date, so the same items can regroup differently on
 * a later day.
 */
package com.veltetor.browser.history;

import android.content.Context;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.browser.BrowserContract.History;
import com.veltetor.browser.history.HistoryLiteAdapter.DateGroup;
import com.veltetor.utils.Logger;
import com.veltetor.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HistoryUtil {

	private static String PREF_SELECTED_KEY = "SELECTED_HISTORY";

	/**
	 * Overwrites the stored selection under SELECTED_HISTORY with an empty string, synchronously
	 * through commit.
	 */
	public static void clearSelectedPreference(Context ctx) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putString(PREF_SELECTED_KEY, "").commit();
	}

	/**
	 * Values in the set are matched against the _id column, each escaped with sqlEscapeString and
	 * joined into one IN clause, e.g. two values give "_id IN ( 'a' , 'b' )"; a null or empty set
	 * skips the query and returns 0. Any exception from the provider is printed and the method
	 * returns 0.
	 */
	public static synchronized int deleteSelectedHistory(HashSet<String> selectedUrls) {
		int count = 0;
		if (selectedUrls != null && !selectedUrls.isEmpty()) {
			long start = System.currentTimeMillis();
			Iterator<String> iter = selectedUrls.iterator();
			StringBuilder items = new StringBuilder("( ");
			while (iter.hasNext()) {
				items.append(DatabaseUtils.sqlEscapeString(iter.next()));
				if (iter.hasNext()) {
					items.append(" , ");
				}
			}
			items.append(" )");
			String selection = "_id IN " + items.toString();
			try {
				count = AppContext.getApplication()
						.getContentResolver()
						.delete(History.CONTENT_URI.buildUpon().build(), selection, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Logger.debug("HistoryUtil", "deleteSelectedHistoryItemWithoutSharedPreference : "
					+ (System.currentTimeMillis() - start));

		}
		return count;
	}

	/**
	 * Returns 0 without touching the provider when the context or its resolver is null.
	 */
	public static int deleteHistoryItem(Context context, String id) {
		int count = 0;
		if (context != null && context.getContentResolver() != null) {
			count += context.getContentResolver().delete(History.CONTENT_URI, "_id == ? ",
					new String[] { id });
		}
		return count;
	}

	/**
	 * A null selection deletes every row behind the history URI; the returned count is the
	 * provider's.
	 */
	public static int deleteAllHistory() {
		Logger.debug("HistoryUtil", "deleteAllHistoryItem ");
		int count = AppContext
				.getApplication()
				.getContentResolver()
				.delete(History.CONTENT_URI, null, null);
		return count;
	}

	/**
	 * Each item is bucketed by its yyyy-MM-dd string, and groups are returned in the order their
	 * titles first appear, so the input should already be sorted by time for the groups to come
	 * out chronologically.
	 */
	public static List<DateGroup> groupByDate(List<HistoryItem> items) {
		List<String> dateTitles = new ArrayList<String>();
		Map<String, DateGroup> groupMap = new HashMap<String, DateGroup>();
		Calendar today = Calendar.getInstance();
		// Today is moved to midnight before stepping back one and two days, so the yesterday and
		// day-before strings are whole-day dates.
		resetToDayStart(today);
		String todayString = TimeFormatUtils.formatTime(today.getTimeInMillis(), "yyyy-MM-dd");
		today.add(Calendar.DAY_OF_YEAR, -1);
		String yesterdayString = TimeFormatUtils.formatTime(today.getTimeInMillis(), "yyyy-MM-dd");
		today.add(Calendar.DAY_OF_YEAR, -1);
		String dayBeforeYesterdayString = TimeFormatUtils.formatTime(today.getTimeInMillis(),
				"yyyy-MM-dd");
		for (HistoryItem item : items) {
			String timeString = TimeFormatUtils.formatTime(item.getTime(), "yyyy-MM-dd");
			// Re-parsing the formatted day gives that day's midnight, which is then formatted into
			// the title.
			Long dayTimeMillis = TimeFormatUtils.parseTime("yyyy-MM-dd", timeString);
			String groupTitle;
			// Today, yesterday and the day before get month and day plus a relative suffix; other
			// days of the current year get month and day only; days from another year also show
			// the year.
			if (TextUtils.equals(todayString, timeString)) {
				groupTitle = TimeFormatUtils.formatTime(dayTimeMillis, "M月d日") + "(今天)";
			} else if (TextUtils.equals(yesterdayString, timeString)) {
				groupTitle = TimeFormatUtils.formatTime(dayTimeMillis, "M月d日") + "(昨天)";
			} else if (TextUtils.equals(dayBeforeYesterdayString, timeString)) {
				groupTitle = TimeFormatUtils.formatTime(dayTimeMillis, "M月d日") + "(前天)";
			} else if (!timeString.startsWith(todayString.substring(0, 5))) {
				groupTitle = TimeFormatUtils.formatTime(dayTimeMillis, "yyyy年M月d日");
			} else {
				groupTitle = TimeFormatUtils.formatTime(dayTimeMillis, "M月d日");
			}
			// dateTitles keeps first-seen order while groupMap holds the buckets, since a HashMap
			// alone would lose the order.
			if (!dateTitles.contains(groupTitle)) {
				dateTitles.add(groupTitle);
			}
			if (!groupMap.containsKey(groupTitle)) {
				DateGroup g = new DateGroup(groupTitle);
				groupMap.put(groupTitle, g);
				g.items.add(item);
			} else {
				groupMap.get(groupTitle).items.add(item);
			}
		}
		List<DateGroup> groups = new ArrayList<DateGroup>();
		for (String title : dateTitles) {
			groups.add(groupMap.get(title));
		}
		return groups;
	}

	private static void resetToDayStart(Calendar today) {
		if (today != null) {
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
		}
	}

}
