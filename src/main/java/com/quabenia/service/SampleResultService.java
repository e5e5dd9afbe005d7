package com.quabenia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.melrevik.os.hotpatch.loader.shareutil.TinkerLog;
import com.quabenia.manager.TinkerManager;

/**
 * Receives the patch merge result. After a successful merge the process ends once the app goes to
 * the background, so the next start loads the new patch.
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
