package com.veltetor.view;

import com.veltetor.ActiveDownloads;

/**
 * Forwards every navigation call to the view given to setWebView. Any call made before setWebView
 * throws a NullPointerException.
 */
public class WebNavigationController implements GuideForwardOrBackView.GuideForwardOrBackListener {

    private ActiveDownloads webView;

    public void setWebView(ActiveDownloads webView) {
        this.webView = webView;
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return webView.canGoForward();
    }

    @Override
    public void goForward() {
        webView.goForward();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }
}
