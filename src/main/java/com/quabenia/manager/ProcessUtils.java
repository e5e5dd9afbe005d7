/*
 * Static helpers: one asks ActivityManager whether this app's main process currently has
 * foreground importance, the other checks whether a throwable's stack passes through the Xposed
 * bridge class.
 */
package com.quabenia.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class ProcessUtils {

    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a null process list falls through to the final false, so an
        // unknown state is reported as foreground rather than background.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager != null ? activityManager.getRunningAppProcesses() : null;
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only the process named exactly like the package is checked, and the first match
                // decides; the app's other processes, whose names carry a suffix after the
                // package, never match.
                if (appProcess.processName.equals(context.getPackageName())) {
                    Log.i(context.getPackageName(), "此appimportace =" + appProcess.importance + ",context.getClass().getName()=" + context.getClass().getName());
                    // anything other than foreground importance counts as background
                    if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        Log.i(context.getPackageName(), "处于后台" + appProcess.processName);
                        return true;
                    } else {
                        Log.i(context.getPackageName(), "处于前台" + appProcess.processName);
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public static boolean hasXposedInStack(Throwable ex) {
        boolean hasXposedInStack = false;
        StackTraceElement[] stackTraces = ex.getStackTrace();
        // Only the throwable's own frames are scanned, not its cause chain; an empty trace returns
        // false, and the contains test also matches nested classes such as XposedBridge$1.
        for (StackTraceElement stackTraceElement : stackTraces) {
            String className = stackTraceElement.getClassName();
            if (className != null && className.contains("de.robv.android.xposed.XposedBridge")) {
                hasXposedInStack = true;
                break;
            }
        }
        return hasXposedInStack;
    }

}
