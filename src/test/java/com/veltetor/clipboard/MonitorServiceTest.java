/*
 * Starts MonitorService and puts text on the system clipboard, then checks the notification with
 * id 1. A URL copied for the first time is offered, and the notification's intent opens
 * BrowserActivity with that URL. A repeated URL, plain words, or a turned-off display preference
 * post nothing.
 */
package com.veltetor.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.veltetor.BrowserActivity;
import com.veltetor.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Clipboard offer: a URL copied in another app is offered in a notification that opens the browser. */
@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Clears every notification first, so a null result means this copy alone posted nothing. It
     * then gives the service 800 ms of main-looper time to react.
     */
    private Notification copy(String text) {
        notifications.cancelAll();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        return shadowOf(notifications).getNotification(1);
    }

    @Test
    public void copiedUrlIsOfferedOnceAndOpensTheBrowser() {
        // The service must be started before the first copy, or nothing would watch the clipboard.
        Robolectric.buildService(MonitorService.class, new Intent(app, MonitorService.class)).create().startCommand(0, 1);
        Notification offer = copy("http://example.com/copied.html");
        // Reads the intent saved inside the notification's PendingIntent.
        Intent open = shadowOf(offer.contentIntent).getSavedIntent();
        assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://example.com/copied.html", open.getDataString());

        // Copying the same URL a second time gets no new offer.
        assertNull(copy("http://example.com/copied.html"));
        assertNull(copy("just some words"));
        PreferenceHelper.putBoolean2("clipboard_display_pref", false);
        // With clipboard_display_pref off, even a new URL is not offered.
        assertNull(copy("http://example.com/other.html"));
        // Turns the setting back on so later code in the same run sees it enabled.
        PreferenceHelper.putBoolean2("clipboard_display_pref", true);
    }
}
