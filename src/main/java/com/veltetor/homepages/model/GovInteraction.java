/*
 * Lets page JavaScript navigate the hosting WebView backwards. A script calling back() is logged,
 * and the step back is posted to the main looper. It runs only when the WebView reports history it
 * can go back through. GOV_INTERACTION_NAME holds the string constant "specialsites".
 */
package com.veltetor.homepages.model;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.veltetor.INoProGuard;
import com.veltetor.utils.Logger;

public class GovInteraction implements INoProGuard {
    public static final String GOV_INTERACTION_NAME = "specialsites";
    private WebView mWebView;

    public GovInteraction(WebView webView) {
        mWebView = webView;
    }

    @JavascriptInterface
    public void back() {
        Logger.warn("wb","GovInteraction back()......");
        if (null != mWebView) {
            // page script calls in on a background thread; the WebView is used on the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The history check runs at the moment the posted task runs; with no history
                    // the call does nothing.
                    if (mWebView.canGoBack())
                        mWebView.goBack();
                }
            });
        }

    }
}
