package com.veltetor;

import android.webkit.CookieManager;

/**
 * 结束进程前的收尾：把内存中的Cookie写入存储，使登录状态在下次启动时仍在。
 */
public class ProcessExitHelper {

    private static final ProcessExitHelper INSTANCE = new ProcessExitHelper();

    public static ProcessExitHelper getInstance() {
        return INSTANCE;
    }

    public void prepareForExit() {
        try {
            CookieManager.getInstance().flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
