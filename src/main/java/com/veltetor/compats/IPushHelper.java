package com.veltetor.compats;

import android.content.Context;
import android.content.Intent;

/**
 * 推送组件的接口：初始化、开关、取消通知，以及判断启动是否来自推送
 */
public interface IPushHelper {
    void initPush(Context appContext, String appId, String appKey, IPushEvent pushEvent);

    void pushSwitch(Context context, boolean on);

    void cancelNotification(Context context, int id);

    void onActivityCreate(Context context);

    boolean fromNewsPush(Intent intent);
}
