/*
 * Keeps a static list of video listeners and a single connectivity receiver that exists only while
 * the list is non-empty. Adding and removing run under the class lock and register or unregister
 * the receiver on the application context; onReceive copies the list under the same lock and calls
 * checkVideoPlaying on each listener when a connected network other than wifi becomes active.
 */
package com.veltetor.module.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veltetor.AppContext;
import com.veltetor.module.news.detailpage.VideoStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * When the network turns to other than wifi, asks the news detail pages to check for a playing
 * video. Registered only while there are observers.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
    /**
     * Shared across threads; every read and write holds the class lock.
     */
    private static final List<VideoStateListener> observers = new ArrayList<>();
    private static NetWorkStateReceiver receiver;

    public static synchronized void addNetChangeObserver(VideoStateListener observer) {
        // Duplicates are ignored, so one remove always fully removes an observer.
        if (observer == null || observers.contains(observer)) {
            return;
        }
        observers.add(observer);
        if (receiver == null) {
            receiver = new NetWorkStateReceiver();
            // Registered on the application context, so it does not depend on any activity's
            // lifetime.
            AppContext.getApplication().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void removeNetChangeObserver(VideoStateListener observer) {
        observers.remove(observer);
        // Unregisters once the last observer leaves; the next add registers a new receiver.
        if (observers.isEmpty() && receiver != null) {
            AppContext.getApplication().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Skips the sticky broadcast delivered right at registration, so adding an observer does
        // not trigger a check by itself.
        if (isInitialStickyBroadcast() || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, not connected, or wifi: nothing to report.
        if (info == null || !info.isConnected() || info.getType() == ConnectivityManager.TYPE_WIFI) {
            return;
        }
        List<VideoStateListener> copy;
        synchronized (NetWorkStateReceiver.class) {
            // Copying lets observers add or remove themselves inside checkVideoPlaying without
            // changing the list being walked, and keeps the callbacks outside the lock.
            copy = new ArrayList<>(observers);
        }
        for (VideoStateListener observer : copy) {
            observer.checkVideoPlaying();
        }
    }
}
