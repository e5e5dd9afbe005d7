package com.qg;

import android.app.Activity;
import android.content.Context;

/**
 * Plain stand-in for the back-key / app-switch SDK hook. It shows nothing of its own: the back key
 * closes the activity, as the default back handling would.
 */
public class QgHandler {

    public static void attach(Context context) {
    }

    public static void handleBackPressed(Activity activity, int type) {
        activity.finish();
    }
}
