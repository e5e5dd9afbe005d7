package com.veltetor.webframe;

import android.app.Application;
import android.webkit.CookieManager;

/**
 * Pages keep the signed-in state in cookies, so they are accepted.
 */
public class CookieHelper {

	public static void init(Application app) {
		CookieManager.getInstance().setAcceptCookie(true);
	}
}
