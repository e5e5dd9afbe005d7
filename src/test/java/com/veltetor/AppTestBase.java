package com.veltetor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.server.StandInServer;

/**
 * Base of the tests that run the app: the stand-in servers answer what it sends, and each test
 * starts and ends as a fresh install (the app keeps its preferences and settings in statics).
 */
public abstract class AppTestBase {

    @BeforeClass
    public static void startServers() {
        StandInServer.start();
    }

    @Before
    @After
    public void freshProcess() {
        AppLauncher.freshProcess();
    }

    /**
     * Idles the main looper while the app's threads and the stand-in answer, until the condition
     * holds; gives up after 100 steps of 100 ms and ten seconds, whichever comes later.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        for (int i = 0; !condition.getAsBoolean() && (i < 100 || System.nanoTime() < end); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The text of the latest toast; the app's own toasts carry it in their view. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textView)).getText().toString();
    }

    /** The first view of the tree, depth first, that the test accepts; null if none. */
    public static View find(View view, Predicate<View> accepts) {
        if (accepts.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), accepts);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown TextView of the tree with this text; null if none. */
    public static TextView findText(View view, String text) {
        return (TextView) find(view, v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
    }
}
