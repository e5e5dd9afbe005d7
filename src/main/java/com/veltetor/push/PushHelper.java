/*
 * Wraps the MiPush client behind IPushHelper. initPush stores the app id and key in static fields,
 * then registers or unregisters according to the saved "news_push" preference. pushSwitch writes
 * that preference and acts on it at once. The receiver in this package calls onCallbackClick to
 * open the browser activity with the action that fromNewsPush later recognises, and it reads the
 * stored listener through getIPushEvent.
 */
package com.veltetor.push;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.veltetor.compats.IPushEvent;
import com.veltetor.compats.IPushHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Iterator;
import java.util.List;

/**
 * Push基础组件类，用于初始化和启动、关闭push
 */
public class PushHelper implements IPushHelper{
    private static String APP_ID;
    private static String APP_KEY;
    private static IPushEvent sIPushEvent;

    @Override
    public void initPush(Context appContext, String appId, String appKey, IPushEvent IPushEvent) {
        // The id and key must be stored before registerPush runs, because it reads them from these
        // static fields. The listener is assigned only after registration returns, so
        // getIPushEvent yields null until then.
        this.APP_ID = appId;
        APP_KEY = appKey;
        registerPush(appContext);
        this.sIPushEvent = IPushEvent;
    }

    @Override
    public void pushSwitch(Context context, boolean on) {
        // 保存开关状态，下次启动时据此决定是否注册push
        if (!on) {
            MiPushClient.unregisterPush(context);
        } else {
            MiPushClient.registerPush(context, APP_ID, APP_KEY);
        }
        // The flag is written after the register or unregister call. registerPush reads it on the
        // next initPush and treats a flag that was never written as true.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("news_push", on)
                .apply();
    }

    @Override
    public void cancelNotification(Context context, int id) {
        PushNotifier.getInstance().cancelNotification(context, id);
    }

    @Override
    public void onActivityCreate(Context context) {
    }

    @Override
    public boolean fromNewsPush(Intent intent) {
        if (null != intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && "news_push".equals(action)) {
                return true;
            }
        }

        return false;
    }

    private static void registerPush(Context context) {
        // Unregistering runs in any process, but registering needs shouldInit to confirm this is
        // the main process. With the flag on in any other process, nothing is called.
        boolean on =
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean("news_push", true);
        // 只在主进程里初始化push相关
        if (on && shouldInit(context)) {
            MiPushClient.registerPush(context, APP_ID, APP_KEY);
        }
        if (!on) {
            MiPushClient.unregisterPush(context);
        }
    }

    private static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = Process.myPid();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // The main process is the one whose name equals the package name. A null process
                // list or no matching pid gives false, which skips registration.
                if (info.pid == myPid && TextUtils.equals(mainProcessName, info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void onCallbackClick(Context context, String uri) {
        if (null == context || TextUtils.isEmpty(uri)) return;

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.veltetor.BrowserActivity"));
        intent.setAction("news_push");
        intent.setData(Uri.parse(uri));
        // The receiver passes the application context here, and starting an activity from a
        // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    static IPushEvent getIPushEvent() {
        return sIPushEvent;
    }
}
