/*
 * An image that reflects Wi-Fi signal strength. It reads the active network and the current Wi-Fi
 * RSSI when constructed, and again on each connectivity broadcast received while attached. When
 * the active network is Wi-Fi, it picks one of three signal icons.
 */
package com.norrario.player.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.utils.Log2345;
import com.norrario.player.R;

public class NetStatusView extends ImageView {

    /**
     * Any connectivity broadcast triggers a full re-read; the intent's contents are not inspected.
     */
    BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNetStatus();
        }
    };
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;

    public NetStatusView(Context context) {
        super(context);
        // Obtained before updateNetStatus, which reads it on the first call.
        connectivityManager = (ConnectivityManager) getContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        updateNetStatus();
    }

    public NetStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        connectivityManager = (ConnectivityManager) getContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        updateNetStatus();
    }

    public NetStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        connectivityManager = (ConnectivityManager) getContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        updateNetStatus();
    }

    @Override
    protected void onAttachedToWindow() {
        // Paired with the unregister in onDetachedFromWindow, so broadcasts arrive only while the
        // view is attached.
        getContext().registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(netReceiver);
        super.onDetachedFromWindow();
    }

    private void updateNetStatus() {
        try {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // Fetched from the application context on every update.
            wifiManager = (WifiManager) getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int i = wifiInfo.getRssi();//-50~-70 好,-70~-80 中,低于-80差
            if (info == null) {
                connectivityManager.getActiveNetworkInfo();
            } else if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                // Buckets RSSI in dBm: -60 lies between -70 and -50 and shows wifi_2. The exact
                // values -50, -70 and -80, anything at or below -80, and anything 0 or above match
                // no branch and leave the current image.
                if (i > -50 && i < 0) {
                    setImageResource(R.drawable.news_video_wifi_3);
                } else if (i > -70 && i < -50) {
                    setImageResource(R.drawable.news_video_wifi_2);
                } else if (i > -80 && i < -70) {
                    setImageResource(R.drawable.news_video_wifi_1);
                }
            }
        } catch (Exception e) {
            // An exception from the system services or the RSSI read is logged, and the image
            // stays as it was.
            Log2345.printfError("error in wifi net state", e);
            e.printStackTrace();
        }

    }
}
