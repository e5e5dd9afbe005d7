package com.melrevik.os.hotpatch;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.melrevik.os.hotpatch.loader.app.ApplicationLike;
import com.melrevik.os.hotpatch.loader.shareutil.TinkerLog;

/**
 * Stand-in for the hot-patch framework's default application delegate: logs the start-up calls
 * that the app's subclass builds on.
 */
public class DefaultApplicationLike extends ApplicationLike {

    public DefaultApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                  long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        TinkerLog.i("Tinker.DefaultAppLike", "onBaseContextAttached");
    }

    @Override
    public void onCreate() {
        TinkerLog.i("Tinker.DefaultAppLike", "onCreate");
    }
}
