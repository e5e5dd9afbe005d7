package com.statistic2345.log;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the statistics SDK: events are written to the log, nothing is sent.
 */
public class Statistics {

    private static final String TAG = "Statistics";

    public static void init(Application app) {
        Log.d(TAG, "init");
    }

    public static void onEvent(Context context, String event) {
        Log.d(TAG, "event " + event);
    }

    public static void setAppStartInterval(Context context, int interval) {
        Log.d(TAG, "start interval " + interval);
    }

    public static void setAppActivateInterval(Context context, int interval) {
        Log.d(TAG, "activate interval " + interval);
    }

    public static void setAPPArriveInterval(Context context, int interval) {
        Log.d(TAG, "arrive interval " + interval);
    }
}
