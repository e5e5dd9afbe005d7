/*
 * Every query reads the active network from the application's ConnectivityManager. The
 * connectivity checks, under their many names, all end in isNetworkAvailable, with the toast on or
 * off. A missing application or service counts as no network.
 */
package com.veltetor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.widget.CustomToast;

public class NetworkUtils2 {

    /**
     * Returns null when the application is not set yet or the service is unavailable; every caller
     * treats that as no network.
     */
    private static NetworkInfo getActiveNetwork() {
        Context context = AppContext.getApplication();
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(false);
    }

    public static boolean isNetworkAvailable(boolean showToast) {
        NetworkInfo info = getActiveNetwork();
        // The network must be connected; an active network that is still connecting counts as
        // unavailable.
        boolean available = info != null && info.isConnected();
        // The toast shows only when there is no network and the caller asked for it.
        if (!available && showToast) {
            CustomToast.showResource(AppContext.getApplication(), R.string.no_network);
        }
        return available;
    }

    public static boolean isNetworkConnected(boolean showToast) {
        return isNetworkAvailable(showToast);
    }

    public static boolean isConnected() {
        return isNetworkAvailable(false);
    }

    public static boolean isConnected(boolean showToast) {
        return isNetworkAvailable(showToast);
    }

    public static boolean isAvailable() {
        return isNetworkAvailable(false);
    }

    public static boolean isNetworkAllowed(boolean showToast) {
        return isNetworkAvailable(showToast);
    }

    public static boolean checkNetwork(boolean showToast) {
        return isNetworkAvailable(showToast);
    }

    /**
     * Tests the type only, unlike isWifiConnected, so an active Wi-Fi network that is not yet
     * connected still returns true.
     */
    public static boolean isWifi() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Like isWifi, tests the type without the connected state.
     */
    public static boolean isMobileNetwork() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
