/*
 * Callback contract through which NewsDetailWebManager passes WebView page, progress, title,
 * error, URL-override and fullscreen custom-view events to its owner, each with the same arguments
 * as the WebViewClient or WebChromeClient event it mirrors.
 */
package com.veltetor.module.news.detailpage;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface NewsWebEventListener {
    void onProgress(int progress);

    void onShowCustomView(View view, int requestedOrientation, WebChromeClient
            .CustomViewCallback callback);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedTitle(WebView view, String title);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onHideCustomView();

    void onUrlOverride(WebView view, String url);

}
