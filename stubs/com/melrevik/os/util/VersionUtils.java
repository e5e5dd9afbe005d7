package com.melrevik.os.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the framework's version helper: the app's version name from the package manager.
 */
public class VersionUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
