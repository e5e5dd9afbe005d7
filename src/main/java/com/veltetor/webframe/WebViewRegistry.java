package com.veltetor.webframe;

import android.webkit.WebView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the WebViews the app makes outside its tabs, each only as long as something else holds it.
 */
public class WebViewRegistry {

	private static final WebViewRegistry INSTANCE = new WebViewRegistry();

	private final Set<WebView> webViews = Collections.newSetFromMap(new WeakHashMap<WebView, Boolean>());

	public static WebViewRegistry getInstance() {
		return INSTANCE;
	}

	public void register(WebView webView) {
		webViews.add(webView);
	}
}
