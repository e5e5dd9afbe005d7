package com.veltetor.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.veltetor.AppContext;
import com.veltetor.utils.Logger;

import java.util.List;

/**
 * 互相唤醒：启动时找出声明了唤醒 action 的伙伴应用的服务并启动它们，extra 中带上本应用的包名；
 * 伙伴以同样的 extra 唤醒本应用的 MonitorService。
 */
public class WakeUpManager {
    public static final String ACTION_WAKE_UP = "com.veltetor.action.BUDDY_WAKE_UP";
    /** 唤醒时带的 extra，值为唤醒方，与 MonitorService 读的相同 */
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
                // 后台启动其他应用的服务可能被系统拒绝
                Logger.warn("WakeUpManager", "wake up " + service.packageName + " failed: " + e);
            }
        }
    }
}
