package com.quabenia.reporter;

import android.content.Context;

import com.melrevik.os.hotpatch.loader.shareutil.TinkerLog;

/**
 * 热补丁加载结果的接收者，交给热补丁框架安装时登记。
 */
public class CustomLoadReporter {

    private final Context context;

    public CustomLoadReporter(Context context) {
        this.context = context;
        TinkerLog.i("Tinker-app", "CustomLoadReporter created for " + context.getPackageName());
    }
}
