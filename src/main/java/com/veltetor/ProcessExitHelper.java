package com.veltetor;

import android.webkit.CookieManager;

/**
 * Before the process ends, cookies go from memory to storage, so sign-ins outlast it.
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
