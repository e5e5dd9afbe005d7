/*
 * Singleton Otto event bus whose post always delivers on the main thread. A call already on the
 * main looper dispatches at once. A call from another thread is queued on a main-looper Handler,
 * so post returns before subscribers run. Obtain it through getInstance, since the constructor is
 * private.
 */
package com.veltetor.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThreadBus extends com.squareup.otto.Bus {

    private static com.squareup.otto.Bus instance = new MainThreadBus();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainThreadBus() {
    }

    public static com.squareup.otto.Bus getInstance() {
        return instance;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
}
