/*
 * Builds and posts a system notification that offers to open a URL copied to the clipboard.
 * Tapping it launches BrowserActivity with the URL as its data and with extras that mark the
 * launch as coming from the clipboard prompt. The constructor does all the setup, show posts the
 * notification and dismiss cancels it.
 */
package com.veltetor.clipboard;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.AppContext;

class ClipboardNotification {
    /**
     * The id is static and never changes, so every instance posts and cancels under id 1, and a
     * newer notification replaces the older one.
     */
    private static int notificationId = 1;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    ClipboardNotification(String url) {
        notificationManager = (NotificationManager) AppContext.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(AppContext.getApplication());
        Intent intent = new Intent(AppContext.getApplication(), BrowserActivity.class);
        intent.setAction("action_clipboard_top");
        intent.putExtra("copyOutUrlTop", true);
        intent.putExtra("copyOutUrlSource", true);
        intent.setData(Uri.parse(url));
        // The request code is notificationId, and FLAG_CANCEL_CURRENT drops any earlier pending
        // intent with that code, so a tap delivers the newest URL and not a stale one.
        PendingIntent content = PendingIntent.getActivity(AppContext.getApplication(), notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // setAutoCancel removes the notification once it is tapped.
        builder.setContentTitle(AppContext.getApplication().getResources().getString(R.string.clipboard_open_text))
                .setContentText(url)
                .setContentIntent(content)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setLargeIcon(BitmapFactory.decodeResource(AppContext.getApplication().getResources(), R.drawable.notification_clipboard))
                .setSmallIcon(R.drawable.mipush_small_notification)
                .setAutoCancel(true);
    }

    void show() {
        // The literal 1 equals notificationId, so dismiss cancels this same notification.
        notificationManager.notify(1, builder.build());
    }

    void dismiss() {
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

}
