package com.quabenia.crash;

import android.util.Log;

/**
 * Logs the crash, then hands on to the previous default handler (which ends the process); without
 * one it ends the process itself.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "Tinker.CrashHandler";
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
