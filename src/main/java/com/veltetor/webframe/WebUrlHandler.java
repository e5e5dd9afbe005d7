package com.veltetor.webframe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;

/**
 * Links in a page that are no web links (tel:, mailto:, intent:, app schemes) go to the apps
 * that handle them. The WebView that had the link is kept: Back goes back in it first.
 */
public class WebUrlHandler {

	private final Activity activity;
	private WebView lastWebView;

	public WebUrlHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * True when the link went to another app and the WebView loads nothing.
	 */
	public boolean shouldOverrideUrlLoading(Tab tab, WebView view, String url) {
		lastWebView = view;
		if (url == null || URLUtil.isNetworkUrl(url) || url.startsWith("about:") || url.startsWith("javascript:")
				|| url.startsWith("file:") || url.startsWith("data:")) {
			return false;
		}
		try {
			Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
					: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public boolean hasBackAction() {
		return lastWebView != null && lastWebView.canGoBack();
	}

	public void handleBackAction() {
		if (hasBackAction()) {
			lastWebView.goBack();
		}
	}
}
