package com.melrevik.os.hotpatch;

import android.content.Context;

/**
 * Stand-in for the hot-patch framework's resource id remapping. With no patch loaded, resource
 * ids stay as they are.
 */
public class ResourceRemapper {

    public static int remap(Context context, int resId) {
        return resId;
    }
}
