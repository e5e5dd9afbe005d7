package com.quabenia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melrevik.os.hotpatch.loader.shareutil.TinkerLog;
import com.quabenia.manager.TinkerManager;

/**
 * 接收补丁合成结果的服务。合成成功后，应用退到后台时结束进程，下次启动即加载新补丁。
 */
public class SampleResultService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean success = intent != null && intent.getBooleanExtra("isSuccess", false);
        TinkerLog.i("Tinker-app", "SampleResultService patch result success: " + success);
        if (success) {
            TinkerManager.killProcessOnBackground = true;
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
