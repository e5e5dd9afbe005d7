package com.veltetor.view;

import com.veltetor.ActiveDownloads;

/**
 * Forwards every navigation call to the host given to attachActivity. Any call made before
 * attachActivity throws a NullPointerException.
 */
public class WebNavigationController implements GuideForwardOrBackView.GuideForwardOrBackListener {

    private ActiveDownloads webView;

    public void attachActivity(ActiveDownloads webView) {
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
