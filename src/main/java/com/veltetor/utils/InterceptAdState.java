/*
 * Stores an intercept on/off state as int 1 or 0 under "state" in the private "intercept_ad"
 * preferences, written synchronously with commit. The preferences are opened at class
 * initialisation through AppContext, so the application must exist before first use.
 */
package com.veltetor.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.veltetor.AppContext;

public class InterceptAdState {
    static String stateKey = "";
    private static SharedPreferences prefs = AppContext.getApplication().getSharedPreferences("intercept_ad",
            Activity.MODE_PRIVATE);

    private static void saveState(int state) {
        SharedPreferences.Editor sharedData = prefs.edit();
        sharedData.remove("state");
        sharedData.putInt("state", state);
        sharedData.commit();
    }

    public static void enableIntercept() {
        saveState(1);
    }

    public static void disableIntercept() {
        saveState(0);
    }
}
