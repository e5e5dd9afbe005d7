package com.veltetor.utils;

import android.app.Application;

import com.veltetor.webframe.BrowserSettings;

/**
 * 进程启动时的应用内初始化：前后台状态跟踪与浏览器设置。
 */
public class AppInitializer {

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(ProcessState.getInstance());
        BrowserSettings.initialize(application);
    }
}
