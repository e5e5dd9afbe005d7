package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the Xiaomi push SDK's client: there is no push service to register with, so
 * registering only records the app id in the SDK's preferences and unregistering clears it.
 */
public class MiPushClient {

    private static final String PREFS = "mipush_stand_in";

    public static void registerPush(Context context, String appId, String appKey) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("app_id", appId).apply();
        Log.d("MiPushClient", "registerPush " + appId);
    }

    public static void unregisterPush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("app_id").apply();
        Log.d("MiPushClient", "unregisterPush");
    }
}
