package com.veltetor.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.google.zxinglib.QrUtils;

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
     * Hides the status bar in landscape, shows it in portrait.
     */
    public static void onOrientationChanged(Activity activity) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            resetStatusBar(activity);
        }
    }

    /**
     * On leaving a page: shows the status bar and hides the keyboard.
     */
    public static void resetStatusBar(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSoftInput(activity);
    }
}
