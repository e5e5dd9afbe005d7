package com.melrevik.os.hotpatch.loader.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the hot-patch framework's application delegate: the real Application hands its
 * start-up calls to it (onBaseContextAttached, onCreate), and it knows the Application. The
 * loader flags and start times are not used: no patch is loaded on this host.
 */
public abstract class ApplicationLike {

    private final Application application;

    public ApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                           long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public void onBaseContextAttached(Context base) {
    }

    public void onCreate() {
    }
}
