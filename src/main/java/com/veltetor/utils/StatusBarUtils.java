package com.veltetor.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.google.zxinglib.QrUtils;

/**
 * 软键盘与状态栏的小工具。
 */
public class StatusBarUtils {

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hideSoftInput(Activity activity) {
        if (activity != null) {
            QrUtils.hideIMEAlways(activity);
        }
    }

    /**
     * 横屏时隐藏状态栏，竖屏时恢复。
     */
    public static void onOrientationChanged(Activity activity) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            resetStatusBar(activity);
        }
    }

    /**
     * 离开页面时恢复状态栏显示并收起软键盘。
     */
    public static void resetStatusBar(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSoftInput(activity);
    }
}
