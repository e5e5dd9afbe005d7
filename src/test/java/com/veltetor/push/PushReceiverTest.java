/*
 * Sends two broadcasts with the push receive action to the app's own package, one with a JSON news
 * message and one with text that is not JSON. It expects exactly one notification, with the
 * message id and title, that opens BrowserActivity on the article URL with action news_push and
 * closes when tapped.
 */
package com.veltetor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A news push message becomes a notification that opens the article in the browser. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    @Test
    public void messageShowsANotificationOpeningItsUrl() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("content", "{\"id\":7,\"title\":\"今日要闻\",\"content\":\"正文摘要\",\"url\":\"http://m.news.example/a/1.html\"}"));
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("content", "not json"));
        // The broadcasts are delivered on the main looper; running its queued tasks delivers both
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The message that is not JSON adds no notification, so exactly one is shown.
        assertEquals(1, shadowOf(manager).size());
        // The notification is posted under the "id" value from the message, 7.
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("今日要闻", notification.extras.getString(Notification.EXTRA_TITLE));
        // The saved intent is the one wrapped in the notification's PendingIntent, which is what a
        // tap would start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.veltetor.BrowserActivity", open.getComponent().getClassName());
        assertEquals("news_push", open.getAction());
        assertEquals("http://m.news.example/a/1.html", open.getDataString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }
}
