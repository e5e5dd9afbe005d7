/*
 * Decides from an intent whether the app was started by the system and reports one
 * "event_started_by_system" stat event if so. The checks run in order: a web search action, a
 * recognized web or text MIME type, then a data URI with scheme http, https, inline or file. The
 * first match reports and returns, so a call yields at most one event; a null intent or no match
 * reports nothing.
 */
package com.veltetor.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.veltetor.stats.StatsReporter;

public class SystemLaunchTracker {

    /**
     * Reports a launch triggered by the system: a web search, shared web or text content, or a link.
     * @param intent the launching intent, may be null
     */
    public static void trackLaunch(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // TextUtils.equals tolerates a null action, which simply fails to match.
        if (TextUtils.equals(Intent.ACTION_WEB_SEARCH, action)) {
            StatsReporter.onEvent(new String[]{"event_started_by_system"});
            return;
        }
        String type = intent.getType();
        // The type match is exact, so a value with parameters such as "text/html; charset=utf-8"
        // falls through to the URI check.
        if (type != null && (TextUtils.equals(type, "text/html")
                || TextUtils.equals(type, "text/plain")
                || TextUtils.equals(type, "application/xhtml+xml")
                || TextUtils.equals(type, "application/vnd.wap.xhtml+xml"))) {
            StatsReporter.onEvent(new String[]{"event_started_by_system"});
            return;
        }

        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            // The scheme comparison is case-sensitive, so "HTTP" is not counted.
            if (TextUtils.equals(scheme, "http")
                    || TextUtils.equals(scheme, "https")
                    || TextUtils.equals(scheme, "inline")
                    || TextUtils.equals(scheme, "file")) {
                StatsReporter.onEvent(new String[]{"event_started_by_system"});
                return;
            }
        }
    }
}
