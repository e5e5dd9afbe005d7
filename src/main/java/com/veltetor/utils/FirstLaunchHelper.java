/*
 * Tracks launch milestones in preferences: whether the first-open flag is still unset, the
 * previous and current version codes, and whether the current version code has launched before.
 * initLaunchState runs these checks in order and passes both results to AppContext.
 */
package com.veltetor.utils;

import com.veltetor.AppContext;

/**
 * 第一次启动相关的逻辑
 */
public class FirstLaunchHelper {


    /**
     * Each flag is read before it is set to false, so AppContext gets the state from the start of
     * this launch.
     */
    public static void initLaunchState() {
        boolean isFirstLaunch = FirstLaunchHelper.isFirstOpenDefaultBrowser();

        if (isFirstLaunch) {
            markDefaultBrowserAsked();
            PreferenceHelper.putBoolean2("should_restore_state", true);
        }
        saveVersionCodes();

        AppContext.setStartupFlag(isFirstLaunch);

        boolean isUpdate = isFirstLaunchSinceUpdate();
        if (isUpdate) {
            markFirstLaunchSinceUpdateDone();
        }

        AppContext.setUpdateFlag(isUpdate);
    }


    private static void saveVersionCodes() {
        // Example: stored 59 and installed 60 give previous 59 and current 60; an unchanged code
        // keeps the previous value; no stored code (-1) sets previous to 0.
        int preVersonCode = PreferenceHelper.getInt2("app_current_version_code", -1);

        Logger.warn("check vresion code", "" + preVersonCode);

        if (preVersonCode == -1) {
            PreferenceHelper.putInt2("app_previous_version_code", 0);
        } else {
            if (PackageUtil.getVersionCode() != preVersonCode) {
                PreferenceHelper.putInt2("app_previous_version_code", preVersonCode);
            }
        }

        PreferenceHelper.putInt2("app_current_version_code", PackageUtil.getVersionCode());
    }


    public static boolean isFirstOpenDefaultBrowser() {
        return PreferenceHelper.getBoolean2("first_open_default_browser_code60", true);
    }

    public static void markDefaultBrowserAsked() {
        PreferenceHelper.putBoolean2("first_open_default_browser_code60", false);
        recordFirstOpenDate();
    }

    private static void recordFirstOpenDate() {
        PreferenceHelper.putLong2("first_open_app_date", System.currentTimeMillis());
    }



    public static boolean isFirstLaunchSinceUpdate() {
        Logger.warn("Update2", "isFirstLaunchSinceUpdate: first_open_default_browser_code" + PackageUtil.getVersionCode());
        // The key carries the installed version code, so each new code starts unset and reads as
        // true until markFirstLaunchSinceUpdateDone stores false.
        return PreferenceHelper.getBoolean2("first_open_default_browser_code" + PackageUtil.getVersionCode(), true);
    }


    private static void markFirstLaunchSinceUpdateDone() {
        PreferenceHelper.putBoolean2("first_open_default_browser_code" + PackageUtil.getVersionCode(), false);
        recordUpdateTimestamp();
    }

    private static void recordUpdateTimestamp() {
        long now = System.currentTimeMillis();
        PreferenceHelper.putLong2("first_open_default_browser_code60_since_update_timestamp" + PackageUtil.getVersionCode(), now);
    }

    /**
     * 得到最后一次更新的时间戳
     */
    public static long getUpdateTimestamp() {
        // Falls back to the current time when no timestamp was stored for this version code.
        return PreferenceHelper.getLong2("first_open_default_browser_code60_since_update_timestamp" + PackageUtil.getVersionCode(), System.currentTimeMillis());
    }
}
