package com.quabenia.crash;

import android.util.Log;

/**
 * 进程的未捕获异常处理：记下崩溃日志后交给原来的默认处理（系统会结束进程）；没有原处理时自行结束进程。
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
