package com.veltetor.wifi;

import android.app.Activity;
import android.content.Intent;

import com.raltara.ui.PELMELIXWifiManager;
import com.raltara.ui.WifiSDKUIActivity;
import com.veltetor.AppContext;
import com.veltetor.menu.MenuWifiEvent;
import com.veltetor.utils.MainThreadBus;

/**
 * 菜单 WIFI 广告与 WIFI 模块之间的衔接：启动时初始化模块，广告点击打开 WIFI 列表，
 * 广告显示期间在后台检测附近可用的 WIFI。
 */
public class WifiAdHelper {
    private static boolean wifiReady = false;
    private static boolean adShown = false;

    /**
     * 主进程启动时调用。初始化完成后通知菜单重新绑定广告。
     */
    public static void initWifi() {
        PELMELIXWifiManager.init(AppContext.getApplication());
        wifiReady = true;
        MainThreadBus.getInstance().post(new MenuWifiEvent());
    }

    public static boolean isWifiReady() {
        return wifiReady;
    }

    public static void openWifi(Activity activity) {
        activity.startActivity(new Intent(activity, WifiSDKUIActivity.class));
    }

    public static void onWifiAdShown() {
        if (wifiReady && !adShown) {
            adShown = true;
            PELMELIXWifiManager.getInstance().startUpdateTask();
        }
    }

    public static void onWifiAdHidden() {
        if (adShown) {
            adShown = false;
            PELMELIXWifiManager.getInstance().stopUpdateTask();
        }
    }
}
