package com.veltetor.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veltetor.AppContext;

public class PreferenceHelper
{
    /**
     * Created on first use. Every method below reads and writes the application's default
     * preferences file.
     */
    private static SharedPreferences prefs;// 获取SharedPreferences对象
    private static SharedPreferences getDefaultPrefs(){
        if(prefs==null)
            prefs=PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication());
        return prefs;
    }

    public static SharedPreferences getSharedPreferences(){
        return getDefaultPrefs();
    }

    public static String getString2(String paramString1, String paramString2) {
        return getDefaultPrefs().getString(paramString1, paramString2);
    }

    public static void putString2(String paramString1, String paramString2) {
        // apply() writes to disk asynchronously. putBooleanCommit and remove2 use commit(), which
        // writes before returning.
        getDefaultPrefs().edit().putString(paramString1, paramString2).apply();
    }

    public static boolean getBoolean2(String paramString, boolean paramBoolean) {
        return getDefaultPrefs().getBoolean(paramString, paramBoolean);
    }

    public static void putBoolean2(String paramString, boolean paramBoolean) {
        getDefaultPrefs().edit().putBoolean(paramString, paramBoolean).apply();
    }

    public static void putBooleanCommit(String paramString, boolean paramBoolean){
        getDefaultPrefs().edit().putBoolean(paramString, paramBoolean).commit();
    }

    public static void putInt2(String paramString, int i){
        getDefaultPrefs().edit().putInt(paramString, i).apply();
    }

    public static int getInt2(String paramString, int i){
        return getDefaultPrefs().getInt(paramString,i);
    }

    public static void putLong2(String paramString, long l){
        getDefaultPrefs().edit().putLong(paramString, l).apply();
    }

    public static long getLong2(String paramString, long l){
        return getDefaultPrefs().getLong(paramString,l);
    }

    public static void remove2(String paramString){
        getDefaultPrefs().edit().remove(paramString).commit();
    }
    /**
     * 清空传入的SharedPreferences里面的所有数据
     * @param pref
     */
    public static void clearPreferences(SharedPreferences pref) {
        // Clears whatever preferences object is passed, not necessarily the default one, and
        // blocks until written.
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }
}
