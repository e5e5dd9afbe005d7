/*
 * Starts two background facilities when the class loads: a cached thread pool that runs one-off
 * Runnables, and a dedicated HandlerThread whose Looper callers can use to build Handlers.
 */
package com.veltetor;

import android.os.HandlerThread;
import android.os.Looper;

import com.veltetor.utils.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {
    static HandlerThread backgroundThread = new HandlerThread("BackgroundHandler", 1);

    static ExecutorService threadPool;

    static {
        // Started here because HandlerThread.getLooper returns null for a thread that was never
        // started.
        backgroundThread.start();
        threadPool = Executors.newCachedThreadPool();
    }

    public static void execute(Runnable runnable){
        Logger.verbose("xyz", "BackgroundHandler submit : ");
        threadPool.execute(runnable);
    }

    public static Looper getLooper() {
        return backgroundThread.getLooper();
    }
}
