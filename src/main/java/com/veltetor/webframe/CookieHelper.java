package com.veltetor.webframe;

import android.app.Application;
import android.webkit.CookieManager;

/**
 * 网页Cookie的初始设置：接受Cookie（登录状态靠它保持）。
 */
public class CookieHelper {

    public static void init(Application app) {
        CookieManager.getInstance().setAcceptCookie(true);
    }
}
