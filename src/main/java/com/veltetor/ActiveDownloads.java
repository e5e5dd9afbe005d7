package com.veltetor;

/**
 * 浏览器主界面对页面和首页各部件公开的操作：前进后退、关闭提示条、新闻列表回顶通知。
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
