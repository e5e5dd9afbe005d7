/*
 * Keeps one PushHelper for the app's lifetime; initPush reads the id and key from string resources
 * and hands them to it, and getPushHelper returns that same instance.
 */
package com.veltetor.push;

import android.app.Application;

import com.veltetor.R;
import com.veltetor.compats.IPushHelper;

/**
 * Initialises push with the configured Mi push id and key.
 */
public class PushManager {
    private static final IPushHelper pushHelper = new PushHelper();

    public static void initPush(Application application) {
        pushHelper.initPush(application, application.getString(R.string.mi_push_id),
                application.getString(R.string.mi_push_key), null);
    }

    public static IPushHelper getPushHelper() {
        return pushHelper;
    }
}
