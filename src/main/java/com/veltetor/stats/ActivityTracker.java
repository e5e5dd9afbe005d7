package com.veltetor.stats;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Tells the statistics SDK when a screen shows and leaves.
 */
public class ActivityTracker {

    public static void trackResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void trackPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }
}
