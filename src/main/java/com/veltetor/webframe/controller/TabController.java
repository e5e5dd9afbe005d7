package com.veltetor.webframe.controller;

import android.webkit.WebView;

import com.veltetor.webframe.Tab;
import com.veltetor.webframe.TabManager;

/**
 * What the UI (BaseUi and its bars) asks of the tab controller.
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
	 * Null when the tabs are at their limit; closeAll (the others close next) ignores the limit.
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
