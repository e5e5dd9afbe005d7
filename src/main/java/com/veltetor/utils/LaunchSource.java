/*
 * Classifies the intent that started the app into a numeric launch source, using its action,
 * launcher category and boolean shortcut extras.
 */
package com.veltetor.utils;

import android.content.Intent;

public class LaunchSource {

    /**
     * True when any of the three shortcut extras is set to true; a missing extra counts as false.
     */
    public static boolean isShortcutIntent(Intent intent) {
        return intent.getBooleanExtra("searchShorcut", false) ||
                intent.getBooleanExtra("urlShorcut", false) ||
                intent.getBooleanExtra("newsShorcut", false);
    }

    public static boolean isAppShortcutIntent(Intent intent) {
        return intent.getBooleanExtra("app_searchShorcut", false) ||
                intent.getBooleanExtra("app_urlShorcut", false);
    }


    // 0: other, 1: launcher icon, 2: news push, 3: view intent, 4: shortcut, 5: app shortcut
    public static int getLaunchSource(Intent intent) {
        int result = 0;


        // Checks run in this order, so a launcher intent carrying shortcut extras still returns 1,
        // and an intent with no action returns 0 regardless of extras.
        if (intent != null && intent.getAction() != null) {
            if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                result = 1;
            } else if (isShortcutIntent(intent)) {
                result = 4;
            } else if (isAppShortcutIntent(intent)) {
                result = 5;
            } else if ("news_push".equals(intent.getAction())) {
                result = 2;
            } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                result = 3;
            }
        }

        return result;
    }
}
