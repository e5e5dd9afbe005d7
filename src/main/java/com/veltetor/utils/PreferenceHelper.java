/*
 * Wraps the app's default SharedPreferences with typed getters and setters. The instance is
 * fetched once through AppContext and cached in a static field. Writes use either asynchronous
 * apply or blocking commit.
 */
package com.veltetor.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veltetor.AppContext;

public class PreferenceHelper
{
    private static SharedPreferences prefs;// 获取SharedPreferences对象
    /**
     * Fetched lazily on first use and reused on every later call.
     */
    private static SharedPreferences getDefaultPrefs(){
        if(prefs==null)
            prefs=PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication());
        return prefs;
    }

    public static SharedPreferences getSharedPreferences(){
        return getDefaultPrefs();
    }

    public static String getString2(String key, String defValue) {
        return getDefaultPrefs().getString(key, defValue);
    }

    public static void putString2(String key, String value) {
        // apply updates memory at once and writes to disk in the background, returning nothing.
        getDefaultPrefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean2(String key, boolean defValue) {
        return getDefaultPrefs().getBoolean(key, defValue);
    }

    public static void putBoolean2(String key, boolean value) {
        getDefaultPrefs().edit().putBoolean(key, value).apply();
    }

    public static void putBooleanCommit(String key, boolean value){
        // commit writes to disk on the calling thread, and its success result is discarded.
        getDefaultPrefs().edit().putBoolean(key, value).commit();
    }

    public static void putInt2(String key, int value){
        getDefaultPrefs().edit().putInt(key, value).apply();
    }

    public static int getInt2(String key, int defValue){
        return getDefaultPrefs().getInt(key,defValue);
    }

    public static void putLong2(String key, long value){
        getDefaultPrefs().edit().putLong(key, value).apply();
    }

    public static long getLong2(String key, long defValue){
        return getDefaultPrefs().getLong(key,defValue);
    }

    public static void remove2(String key){
        // Removal also commits synchronously, unlike the apply-based setters.
        getDefaultPrefs().edit().remove(key).commit();
    }
    /**
     * 清空传入的SharedPreferences里面的所有数据
     * @param pref
     */
    public static void clearPreferences(SharedPreferences pref) {
        // Clears whatever SharedPreferences instance is passed in, not necessarily the cached
        // default one, and commits at once.
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }
}
