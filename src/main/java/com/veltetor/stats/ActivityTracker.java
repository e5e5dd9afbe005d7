package com.veltetor.stats;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * 页面访问统计：界面可见与离开时通知统计SDK。
 */
public class ActivityTracker {

    public static void trackResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void trackPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }
}
