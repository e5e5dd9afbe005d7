/*
 * Keeps ad-block settings in the private "adblock_pref" preferences. These are an on/off switch
 * that defaults to on, a notice switch that defaults to off, integer counters under caller-given
 * keys that default to 0, and three rule-set version strings that share one fixed default. Every
 * write uses apply, so it is saved asynchronously.
 */
package com.veltetor.js.adblock;

import android.app.Activity;
import android.content.SharedPreferences;

import com.veltetor.AppContext;

public class AdblockPrefs {
    /**
     * This is opened when the class loads, so the application from AppContext must exist before
     * any member here is first used.
     */
    private static SharedPreferences prefs = AppContext.getApplication().getSharedPreferences("adblock_pref", Activity.MODE_PRIVATE);

    /**
     * The value comes first and the key second. This is the only synchronized writer.
     */
    public static synchronized void setInt(int pos, String key) {
        prefs.edit().putInt(key, pos).apply();
    }

    public static int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public static void resetInt(String key) {
        prefs.edit().putInt(key, 0).apply();
    }

    public static boolean isAdblockEnabled() {
        return prefs.getBoolean("state", true);
    }

    public static void setAdblockEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        // The remove and the put go into one editor, so after apply the key simply holds the new
        // value.
        editor.remove("state");
        editor.putBoolean("state", enabled);
        editor.apply();
    }

    public static boolean isNoticeEnabled() {
        return prefs.getBoolean("notice_state", false);
    }

    public static void setNoticeEnabled(boolean noticeEnabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("notice_state");
        editor.putBoolean("notice_state", noticeEnabled);
        editor.apply();
    }

    public static void setAbpVersion(String version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("abp_ver");
        editor.putString("abp_ver", version);
        editor.apply();
    }

    public static void setExVersion(String version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("ex_ver");
        editor.putString("ex_ver", version);
        editor.apply();
    }

    public static void setWhitelistVersion(String version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("whitelist_ver");
        editor.putString("whitelist_ver", version);
        editor.apply();
    }

    public static String getAbpVersion() {
        // Until setAbpVersion runs, this fixed default is what rule updates send as the current
        // version.
        return prefs.getString("abp_ver", "1416446366");
    }

    public static String getExVersion() {
        return prefs.getString("ex_ver", "1416446366");
    }

    public static String getWhitelistVersion() {
        return prefs.getString("whitelist_ver", "1416446366");
    }
}
