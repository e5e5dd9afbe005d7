/*
 * A single static instance counts started minus stopped activities; every other callback is empty.
 * When A starts (1), B starts (2) and A stops (1), the count stays above zero, so the process
 * stays foreground while one activity replaces another.
 */
package com.veltetor.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Foreground while more activities have started than stopped. Registered by AppInitializer.
 */
public class ProcessState implements Application.ActivityLifecycleCallbacks {

    /**
     * AppInitializer registers this instance, so isForeground is only meaningful on it.
     */
    private static final ProcessState INSTANCE = new ProcessState();
    private int startedCount;

    public static ProcessState getInstance() {
        return INSTANCE;
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        // Floored at zero: an activity that started before registration adds nothing, and its stop
        // leaves the count at 0 rather than -1.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
