/*
 * Provides a Handler that forwards each message to a callback held only weakly. The handler
 * therefore does not keep its callback's owner reachable, and messages that arrive after the
 * callback is collected are dropped.
 */
package com.veltetor.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandlerUtils {
    public static interface MessageCallback {
        void handlerMessage(Message msg);
    }

    /**
     * Callers must keep their own strong reference to the callback, or it may be collected and
     * messages silently lost.
     */
    public static class WeakHandler extends Handler {
        WeakReference<MessageCallback> target;

        public WeakHandler(MessageCallback callback) {
            target = new WeakReference<MessageCallback>(callback);

        }

        @Override
        public void handleMessage(Message msg) {
            if (target != null && target.get() != null) {
                target.get().handlerMessage(msg);
            }
        }
    }
}
