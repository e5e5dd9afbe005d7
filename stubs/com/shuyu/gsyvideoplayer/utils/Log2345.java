package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

/**
 * Stand-in for the video player fork's logger, over android.util.Log.
 */
public class Log2345 {

    private static final String TAG = "GSYPlayer";

    public static void printfLog(String msg) {
        Log.d(TAG, msg);
    }

    public static void printfLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void printfError(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }
}
