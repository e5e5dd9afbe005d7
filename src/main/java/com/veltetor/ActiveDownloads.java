package com.veltetor;

/**
 * What the browser offers the page and the home page's parts: back and forward, closing the
 * tip bars, news list at the top.
 */
public interface ActiveDownloads {
    void goBack();

    void goForward();

    boolean canGoBack();

    boolean canGoForward();

    void dismissRestoreToolTipLayout();

    void dismissUrlClipboardLayout();

    void onRecyclerTop(boolean toTop);
}
