/*
 * Wraps the platform notification manager and connectivity service behind one process-wide
 * instance that is built from the application context on first use. The notify and cancel methods
 * take a long download id and use it, cast to int, as the notification id, so callers can pass
 * download ids directly.
 */
package com.veltetor.downloadprovider.downloads;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.veltetor.AppContext;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通知栏帮助类
 */
public class NotificationHelper {

    /**
     * Created lazily in getInstance; the check is not synchronized.
     */
    private static NotificationHelper instance;

    private Context context;

    private NotificationManagerCompat notificationManager;

    public final AtomicInteger counter = new AtomicInteger(0);

    private NotificationHelper(Context context) {
        this.context = context;
        this.notificationManager = NotificationManagerCompat.from(this.context);
    }

    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper(AppContext.getApplication());
        }
        return instance;
    }

    /**
     * Returns a ConnectivityManager network type constant, or null when the service is missing or
     * no network is active.
     */
    public Integer getActiveNetworkType() {
        Integer networkType = null;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Log.w("DownloadManager", "couldn't get connectivity manager");
            return networkType;
        }
        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        if (activeInfo == null) {
            Log.v("DownloadManager", "network is not available");
            return networkType;
        }
        return activeInfo.getType();
    }

    /**
     * An id of -1 is ignored; ids are cast to int, so only the low 32 bits select the
     * notification, and failures while posting are printed and swallowed.
     */
    public void notify(long downloadId, Notification notification) {
        if (downloadId == -1) return;
        if (notificationManager != null) {
            try {
                notificationManager.notify((int) downloadId, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Has no -1 guard and no try/catch, unlike notify.
     */
    public void cancel(long downloadId) {
        if (notificationManager != null) {
            notificationManager.cancel((int) downloadId);
        }
    }

    /**
     * Starts the thread only when it is non-null.
     */
    public void startThread(Thread thread) {
        if (thread != null)
            thread.start();
    }

}
