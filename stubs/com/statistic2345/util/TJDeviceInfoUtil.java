package com.statistic2345.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for the statistics SDK's device ids: the Android ID, and a random UUID made once and
 * kept in the app's preferences.
 */
public class TJDeviceInfoUtil {

    private static final String PREFS = "tj_device_info";

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /** The user id: the stored UUID without dashes. */
    public static String getUID(Context context) {
        return getUuid(context).replace("-", "");
    }
}
