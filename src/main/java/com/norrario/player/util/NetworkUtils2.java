/*
 * Static helpers that read the active network from ConnectivityManager, either as a yes/no or as a
 * small type code, plus a formatter for playback times.
 */
package com.norrario.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class NetworkUtils2 {

    /**
     * 检测网络连接.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Stays false when the context or the connectivity service is null, or when there is no
        // active network.
        boolean result = false;
        if (null != context) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != manager) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                result = info != null && info.isConnectedOrConnecting();
            }
        }
        return result;
    }

    /**
     * 获取手机网络类型，如wifi\cmnet\其他移动网络.
     */
    public static int getNetworkType(Context context) {
        // Stays -1 when there is no active network or when the type is neither mobile nor wifi.
        int netType = -1;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            // 手机网络类型
            int nType = networkInfo.getType();

            //-1: 没网或其他, 1:wifi, 2:其他移动网络, 3:cmnet
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                String extraName = networkInfo.getExtraInfo();
                // A mobile network with empty extra info keeps -1; otherwise the name cmnet, in
                // any case, gives 3 and any other name gives 2.
                if (!TextUtils.isEmpty(extraName)) {
                    if (extraName.toLowerCase().equals("cmnet")) {
                        netType = 3;
                    } else {
                        netType = 2;
                    }
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            }
        }
        return netType;
    }

    /**
     * 格式化视频播放时间显示HH:mm:ss/mm:ss
     */
    public static String formatTime(long milliseconds) {
        StringBuilder formatTime = new StringBuilder();
        // Sub-second parts are dropped. Example: 3725000 ms is 3725 s, giving ss 5, mm 2 and hh 1,
        // so the result is 01:02:05; 125000 ms has hh 0 and gives 02:05.
        int second = (int) (milliseconds / 1000);
        int ss = second % 60;
        int mm = second / 60 % 60;
        int hh = second / 3600;
        if (hh > 0) {
            formatTime.append(String.format("%02d:%02d:%02d", hh, mm, ss));
        } else {
            formatTime.append(String.format("%02d:%02d", mm, ss));
        }
        return formatTime.toString();
    }
}
