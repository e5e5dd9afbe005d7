package com.melrevik.os.hotpatch.loader.shareutil;

import android.util.Log;

/**
 * Stand-in for the hot-patch framework's logger, over android.util.Log.
 */
public class TinkerLog {

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, args == null || args.length == 0 ? msg : String.format(msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        Log.w(tag, args == null || args.length == 0 ? msg : String.format(msg, args));
    }
}
