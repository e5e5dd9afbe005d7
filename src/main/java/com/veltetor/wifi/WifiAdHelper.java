package com.veltetor.wifi;

import android.app.Activity;
import android.content.Intent;

import com.raltara.ui.PELMELIXWifiManager;
import com.raltara.ui.WifiSDKUIActivity;
import com.veltetor.AppContext;
import com.veltetor.menu.MenuWifiEvent;
import com.veltetor.utils.MainThreadBus;

/**
 * Joins the menu Wi-Fi ad to the Wi-Fi module: the module starts with the app, a tap on the ad
 * opens the Wi-Fi list, and while the ad shows nearby usable networks are checked in the
 * background.
 */
public class WifiAdHelper {
    private static boolean wifiReady = false;
    private static boolean adShown = false;

    /**
     * Called when the main process starts. Once set up, the menu binds the ad again.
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
