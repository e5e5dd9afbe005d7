package com.veltetor.webframe.controller;

import android.webkit.WebView;

import com.veltetor.webframe.Tab;
import com.veltetor.webframe.TabManager;

/**
 * 界面层（BaseUi及各栏）对标签页控制器的调用。
 */
public interface TabController {

    WebFrameListener getUi();

    Tab getCurrentTab();

    TabManager getTabManager();

    void stopLoading();

    WebView getMainWebView();

    WebView getWebView();

    WebView getCurrentWebView();

    /**
     * 打开一个新标签页；标签数已满时返回null。closeAll为true时（随后关闭其余全部标签）不受数量限制。
     */
    Tab openTab(String url, boolean incognito, boolean setActive, boolean closeAll);

    void setActiveTab(Tab tab);

    void closeTab(Tab tab);

    void closeCurrentTab();

    void setRefreshingTabs(boolean refreshing);

    void showWebLogin(Tab tab);

    void hideWebLogin(Tab tab);

    boolean onBackPressed();

    boolean isErrorConsoleShown();

    void notifyTabAttached(Tab tab);

    void refreshTabs();

    void releaseTab(Tab tab);

    boolean isTransitioning();

    void loadUrl(Tab tab, String url);

    void setNavigationHidden(boolean hidden);
}
