package com.quabenia;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

/**
 * The process's Application. It hosts {@link TinkerApplicationLike} the way the hot-patch loader
 * would, and hands the start-up calls on to it.
 */
public class BrowserApplication extends Application {
    private TinkerApplicationLike applicationLike;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        applicationLike = new TinkerApplicationLike(this, 0, false, SystemClock.elapsedRealtime(),
                System.currentTimeMillis(), null);
        applicationLike.onBaseContextAttached(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationLike.onCreate();
    }
}
