package com.melrevik.os.hotpatch.listener;

import android.content.Context;

/**
 * Stand-in for the hot-patch framework's patch listener (nothing of it is called by the app).
 */
public class CustomPatchListener {

    private final Context context;

    public CustomPatchListener(Context context) {
        this.context = context;
    }
}
