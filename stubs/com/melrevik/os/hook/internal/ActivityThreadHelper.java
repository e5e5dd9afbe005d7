package com.melrevik.os.hook.internal;

import android.app.Application;

import java.lang.reflect.Method;

/**
 * Stand-in for the framework's ActivityThread lookup: the process's ActivityThread through its
 * static currentActivityThread(), or null when it cannot be reached.
 */
public class ActivityThreadHelper {

    public static Object currentActivityThread(Application application) {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method current = activityThread.getDeclaredMethod("currentActivityThread");
            current.setAccessible(true);
            return current.invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }
}
