/*
 * Builds and posts one notification per PushContent, using a custom layout for the body and
 * push.id as both the notification id and the PendingIntent request code. cancelNotification
 * removes a notification by that same id. The single instance is created on the first getInstance
 * and holds no state.
 */
package com.veltetor.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.veltetor.push.model.PushContent;

/**
 * Shows a pass-through push as a notification; a tap opens the browser with news_push, as
 * PushHelper.onCallbackClick does.
 */
public class PushNotifier {
    private static PushNotifier instance;

    /**
     * synchronized so two threads calling at once still share one instance.
     */
    public static synchronized PushNotifier getInstance() {
        if (instance == null) {
            instance = new PushNotifier();
        }
        return instance;
    }

    public void show(Context context, PushContent push) {
        // A push with neither title nor text shows nothing; either one alone is enough.
        if (TextUtils.isEmpty(push.title) && TextUtils.isEmpty(push.content)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        // The custom view shows the text; title and text are also set on the builder itself.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.hot_custom_notify_view_white_bg);
        views.setTextViewText(R.id.hot_push_title, push.title);
        views.setTextViewText(R.id.hot_push_text, push.content);
        builder.setSmallIcon(R.drawable.mipush_small_notification)
                .setContentTitle(push.title)
                .setContentText(push.content)
                .setContent(views)
                .setAutoCancel(true);
        // Without a url no content intent is set, so tapping the notification opens nothing.
        if (!TextUtils.isEmpty(push.url)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context, "com.veltetor.BrowserActivity"));
            intent.setAction("news_push");
            intent.setData(Uri.parse(push.url));
            // NEW_TASK is required because the activity is started from outside any activity task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code push.id keeps intents of pushes with different ids apart;
            // FLAG_UPDATE_CURRENT refreshes a matching existing PendingIntent with this intent's
            // data.
            builder.setContentIntent(PendingIntent.getActivity(context, push.id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Posting with an id that is already shown replaces that notification.
        manager.notify(push.id, builder.build());
    }

    public void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }
}
