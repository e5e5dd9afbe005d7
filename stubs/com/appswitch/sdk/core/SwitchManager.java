package com.appswitch.sdk.core;

import android.app.Application;
import android.util.Log;

import com.common.core.helper.BaseHelper;

/**
 * Plain stand-in for the app-switch SDK: start() only records that it was started.
 */
public class SwitchManager {

    private final Application application;
    private final BaseHelper helper;

    private SwitchManager(Application application, BaseHelper helper) {
        this.application = application;
        this.helper = helper;
    }

    public static SwitchManager init(Application application, BaseHelper helper) {
        return new SwitchManager(application, helper);
    }

    public void start() {
        Log.d("SwitchManager", "start for " + application.getPackageName());
    }
}
