/*
 * Static helpers that read device and window state: screen size, orientation and density, status
 * bar height, total memory, telephony and Wi-Fi identifiers, the IPv4 address, screen and keyguard
 * state, and an app id. Methods without an Activity parameter reach system services through
 * AppContext.getApplication(), so the application object must exist before they are called.
 * Methods that take an Activity read that window's metrics, so their results follow its current
 * orientation.
 */
package com.veltetor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.veltetor.AppContext;
import com.statistic2345.util.TJDeviceInfoUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.UUID;

/**
 * 系统信息获取的管理类，包括：
 * <li>获取分辨率</li>
 */
public class DeviceInfo {
    public static int counter = 0;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException. It
     * first uses the top of the visible window frame. When that is 0, as it can be before the
     * window is laid out, it reads the status bar dimension through reflection. If the reflection
     * fails, the stack trace is printed and 0 is returned.
     */
    public static int getStatusBarHeight(Context context) {
        Rect r = new Rect();
        Window window = ((Activity) context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        int statusBarHeight = r.top;
        if (statusBarHeight == 0) {
            try {
                // The internal R$dimen class holds static int resource ids. The field value is
                // parsed to an id and resolved in pixels through the app's Resources.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return statusBarHeight;
    }


    /**
     * 获取屏幕宽度
     *
     * @return
     */
    public static int getScreenWidth() {
        // Uses the application's window service, so no Activity is needed. Width and height swap
        // when the device rotates.
        Display display = ((WindowManager) AppContext.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * 获取屏幕高度
     *
     * @return
     */
    public static int getScreenHeight() {

        Display display = ((WindowManager) AppContext.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    /**
     * 获取屏幕短边长度
     *
     * @param activity
     * @return
     */
    public static int getScreenMinSize(Activity activity) {
        // Returns the smaller side whatever the orientation: for 1080x1920 it returns 1080 in both
        // portrait and landscape.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
    }

    /**
     * Mirror of getScreenMinSize: for 1080x1920 it returns 1920 in either orientation.
     */
    public static int getScreenMaxSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;
    }

    /**
     * 竖屏
     *
     * @param activity
     * @return 竖屏返回true
     */
    public static boolean isPortrait(Activity activity) {
        // Compares the current metrics only, so a square display (equal sides) counts as not
        // portrait.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels > dm.widthPixels;
    }

    /**
     * 像素密度
     *
     * @param activity
     * @return
     */
    public static float getDensity(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    /**
     * 获取app内容区顶部位置
     *
     * @param activity
     * @return
     */
    public static int getVisibleTop(Activity activity) {
        // Same frame top that getStatusBarHeight starts from, but with no fallback, so it can be 0
        // before layout.
        Rect r = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        return r.top;
    }

    /**
     * dp与像素转换
     *
     * @param c  上下文
     * @param dp 要转换的dp值
     * @return pix
     */
    public static int dpToPx(Context c, float dp) {
        // With no context, a density of 2 is assumed: dp 10 gives (int)(20 + 0.5) = 20.
        if (c == null) {
            return (int) (dp * 2 + 0.5f);
        }
        float scale = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: dp 3 at
        // density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 获取SDK版本
     *
     * @return
     */
    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }


    /**
     * Reads only the first line of /proc/meminfo. Returns null when the file cannot be read.
     */
    private static String readMemInfoLine() {
        String line = null;
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile("/proc/meminfo", "r");
            line = randomAccessFile.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return line;
    }

    /**
     * 获取设备总内存，单位为 M
     * @return
     */
    public static long getTotalMemory() {
        // Result is in megabytes. It returns 0 when no figure can be found.
        long rst = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager am = (ActivityManager) AppContext.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            rst = memoryInfo.totalMem / 1048576L;  // 除以1024*1024
        } else {
            // On older systems the first meminfo line, such as "MemTotal:  2048000 kB", is split
            // on runs of spaces. The first token that parses to a positive number is taken as
            // kilobytes: 2048000 / 1024 = 2000 MB.
            String line = readMemInfoLine();
            if (TextUtils.isEmpty(line)) return 0;
            String[] lines = line.trim().split("[ ]+");
            for (String strNum : lines) {
                long num = NumberParser.parseLongOr(strNum, 0L);
                if (num > 0) {
                    rst = num / 1024L;
                    break;
                }
            }
        }
        return rst;
    }

    /**
     * 获取机器的Imei
     *
     * @return
     */
    public static String getDeviceId() {
        // Any exception from the telephony service, such as a SecurityException without the phone
        // permission, is caught. A null id is returned as an empty string.
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getApplication().getSystemService(Activity.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId == null ? "" : deviceId;
    }


    /**
     * 获取mac地址
     *
     * @return
     */
    public static String getMacAddress() {
        // A missing connection info or a null MAC address both become an empty string.
        WifiManager wifi = (WifiManager) AppContext.getApplication().getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String address = "";
        if (info != null) {
            address = info.getMacAddress() != null ? info.getMacAddress() : "";
        }
        return address;
    }

    public static String getSubscriberId() {
        // When the service is missing, or getSubscriberId throws before assigning, imsi keeps this
        // fixed default. A null return is also replaced with it.
        String imsi = "46000";
        TelephonyManager telephonyManager = (TelephonyManager) AppContext.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                imsi = telephonyManager.getSubscriberId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (imsi == null) {
                imsi = "46000";
            }
        }
        return imsi;
    }

    /**
     * 当前连接SSID
     *
     * @return
     */
    public static String getSsid() {
        // Unlike getBssid, a non-null WifiInfo's getSSID() value is returned as is, with no
        // null-to-empty mapping.
        WifiManager wifi = (WifiManager) AppContext.getApplication().getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info != null ? info.getSSID() : "";
    }

    /**
     * 当前连接BSSID
     *
     * @return
     */
    public static String getBssid() {
        WifiManager wifi = (WifiManager) AppContext.getApplication().getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info != null ? (info.getBSSID() != null ? info.getBSSID() : "") : "";
    }

    /**
     * 获取wlan ip
     *
     * @return
     */
    public static String getIpAddress() {
        // Scans every interface and takes IPv4 addresses only from those whose display name is
        // empty or "wlan0". Each match overwrites the last, so the final match wins. Returns null
        // when nothing matches or when SocketException is thrown.
        String ip = null;
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (TextUtils.equals(intf.getDisplayName(), "")) {
                    for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                        if (addr instanceof Inet4Address)
                            ip = addr.getHostAddress();
                    }
                } else if (TextUtils.equals(intf.getDisplayName(), "wlan0")) {
                    for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                        if (addr instanceof Inet4Address)
                            ip = addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return ip;
    }

    public static boolean isScreenOn() {
        Context context = AppContext.getApplication();
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager.isScreenOn();
    }

    public static boolean isKeyguardLocked() {
        KeyguardManager kgMgr = (KeyguardManager) AppContext.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        return kgMgr.inKeyguardRestrictedInputMode();
    }

    /**
     * 设置全屏模式
     */
    public static void setFullScreen(Activity activity) {
        // Sets the fullscreen bit on the current attributes, writes them back, and also lets the
        // window lay out beyond screen decorations. clearFullScreen undoes both flags.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(lp);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * 清除全屏模式
     */
    public static void clearFullScreen(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // ANDing with the complement clears only the fullscreen bit and keeps every other window
        // flag.
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(lp);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public static String getUid() {
        // Hashes the statistics library's UID. If the hash is empty, a random 32-character UUID
        // without dashes is used instead. That fallback is not stored, so each call may return a
        // different value.
        String md5 = Md5Utils.md5Hex(TJDeviceInfoUtil.getUID(AppContext.getApplication()));
        if (TextUtils.isEmpty(md5)) {
            md5 = UUID.randomUUID().toString().replace("-", "");
        }
        return md5;
    }

    public static String getAndroidId() {
        String androidId = TJDeviceInfoUtil.getAndroidID(AppContext.getApplication());
        // A null Android id is mapped to an empty string.
        return androidId == null ? "" : androidId;
    }

}
