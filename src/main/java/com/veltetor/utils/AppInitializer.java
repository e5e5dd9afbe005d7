package com.veltetor.utils;

import android.app.Application;

import com.veltetor.webframe.BrowserSettings;

/**
 * Set-up at process start: foreground tracking and browser settings.
 */
public class AppInitializer {

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(ProcessState.getInstance());
        BrowserSettings.initialize(application);
    }
}
