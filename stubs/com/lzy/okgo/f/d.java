package com.lzy.okgo.f;

import android.util.Log;

/**
 * Stand-in for OkGo's logger (its obfuscated name, as the library's own cache classes call it).
 */
public class d {

    public static void a(Throwable t) {
        Log.w("OkGo", t);
    }
}
