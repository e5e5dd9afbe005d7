/*
 * Every entry point ends in report, which drops null or empty input and does nothing before the
 * application object exists. Otherwise it logs the joined name and sends it.
 */
package com.veltetor.stats;

import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.utils.Logger;
import com.statistic2345.log.Statistics;

/**
 * Joins the parts of an event with "_" into one event name for the statistics SDK.
 */
public class StatsReporter {

    public static void report(String... events) {
        if (events == null || events.length == 0 || AppContext.getApplication() == null) {
            return;
        }
        // For example, ("news", "sports", "read") becomes "news_sports_read".
        String event = TextUtils.join("_", events);
        Logger.debug("StatsReporter", event);
        Statistics.onEvent(AppContext.getApplication(), event);
    }

    /**
     * Each object goes through String.valueOf, so null becomes "null" and numbers become their
     * text. A null array is dropped here; an empty one is stopped in report.
     */
    public static void onEvent(Object... events) {
        if (events == null) {
            return;
        }
        String[] parts = new String[events.length];
        for (int i = 0; i < events.length; i++) {
            parts[i] = String.valueOf(events[i]);
        }
        report(parts);
    }

    public static void reportEvents(String[] events) {
        report(events);
    }

    public static void reportEvent(String... events) {
        report(events);
    }
}
