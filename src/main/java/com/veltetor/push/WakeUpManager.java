package com.veltetor.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.veltetor.AppContext;
import com.veltetor.utils.Logger;

import java.util.List;

/**
 * Mutual wake-up: at start, the services of partner apps that declare the wake-up action are
 * started with this app's package in the extra; partners wake this app's MonitorService the same
 * way.
 */
public class WakeUpManager {
    public static final String ACTION_WAKE_UP = "com.veltetor.action.BUDDY_WAKE_UP";
    /** The waking app; MonitorService reads the same extra. */
    public static final String EXTRA_BUDDY = "com.2345android.extra.buddy";

    public static void startWakeUpCheck() {
        Context context = AppContext.getApplication();
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent(ACTION_WAKE_UP), 0);
        if (services == null) {
            return;
        }
        for (ResolveInfo info : services) {
            ServiceInfo service = info.serviceInfo;
            if (service == null || context.getPackageName().equals(service.packageName)) {
                continue;
            }
            Intent intent = new Intent(ACTION_WAKE_UP);
            intent.setClassName(service.packageName, service.name);
            intent.putExtra(EXTRA_BUDDY, context.getPackageName());
            try {
                context.startService(intent);
            } catch (Exception e) {
                // The system may refuse to start another app's service from the background.
                Logger.warn("WakeUpManager", "wake up " + service.packageName + " failed: " + e);
            }
        }
    }
}
