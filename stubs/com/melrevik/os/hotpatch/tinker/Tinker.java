package com.melrevik.os.hotpatch.tinker;

/**
 * Stand-in for the hot-patch framework's state (its obfuscated names, as the app calls them):
 * a() the instance, i() whether a patch is loaded. Dex patching cannot run on this host, so no
 * patch is ever loaded.
 */
public class Tinker {

    private static final Tinker INSTANCE = new Tinker();

    public static Tinker a() {
        return INSTANCE;
    }

    /** Whether a patch is loaded. */
    public boolean i() {
        return false;
    }
}
