package com.veltetor.webframe;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;

/**
 * 网页里点到的非网页链接（tel:、mailto:、intent:、应用协议）交给系统里的应用打开；
 * 并记住处理过链接的WebView，返回时先在它的历史里后退。
 */
public class WebUrlHandler {

    private final Activity activity;
    private WebView lastWebView;

    public WebUrlHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * 返回true表示链接已由外部应用处理，WebView不再加载。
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
