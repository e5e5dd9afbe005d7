package com.veltetor.push;

import android.app.Application;

import com.veltetor.R;
import com.veltetor.compats.IPushHelper;

/**
 * 推送入口：用配置的小米推送 id 和 key 初始化，并提供推送组件
 */
public class PushManager {
    private static final IPushHelper pushHelper = new PushHelper();

    public static void initPush2(Application application) {
        pushHelper.initPush(application, application.getString(R.string.mi_push_id),
                application.getString(R.string.mi_push_key), null);
    }

    public static IPushHelper getPushHelper() {
        return pushHelper;
    }
}
