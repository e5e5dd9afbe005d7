/*
 * Declares the calls the controller makes into the UI: tab selection and loading progress, tab
 * attach and detach, custom and fullscreen views, menus, home and news pages, night mode and
 * warnings. The interface keeps no state. Paired calls such as showCustomView and hideCustomView,
 * onTabAttached and onTabDetached, or onShowHome and onHideHome are separate methods, so whatever
 * links the two halves of a pair lives in the implementer.
 */
package com.veltetor.webframe.controller;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.veltetor.webframe.Tab;

import java.util.List;

/**
 * The controller's calls into the UI; BaseUi implements it.
 */
public interface WebFrameListener {

	void onPause();

	void onResume();

	void onConfigurationChanged(Configuration configuration);

	boolean handleBackPressed();

	boolean showMenu();

	void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

	void onTabSelected(Tab tab);

	void onTabUnselected(Tab tab);

	void onTabPageStarted(Tab tab);

	void onTabPageFinished(Tab tab);

	void onTabLoadProgress(Tab tab);

	void onTabReceivedTitle(Tab tab);

	void onTabReceivedError(Tab tab, int code, String uri);

	void onTabClosed(Tab tab);

	boolean isTabSwitchAllowed();

	void setActiveTab(Tab tab);

	/**
	 * onTabsChanged gets the whole tab list, while onTabRemoved and onTabClosed each name a single
	 * tab.
	 */
	void onTabsChanged(List<Tab> tabs);

	void onTabRemoved(Tab tab);

	void onTabDetached(Tab tab);

	void onTabAttached(Tab tab);

	void prepareTabView(Tab tab, WebView webView);

	void removeCustomView(View view);

	void addFullscreenView(View view);

	void onWindowFocusChanged(boolean hasFocus, boolean hasMenu);

	/**
	 * The callback is WebChromeClient's CustomViewCallback; calling its onCustomViewHidden tells
	 * the WebView the custom view has gone, so the implementer keeps it until the view is hidden.
	 */
	void showCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

	void hideCustomView();

	boolean isCustomViewShowing();

	boolean isCustomViewHidden();

	void onTabPreLoad(Tab tab);

	void onTabPostLoad(Tab tab);

	boolean onCreateMenu(Menu menu);

	void onShowHome();

	void onHideHome();

	void onNightModeChanged(boolean nightMode);

	void onFullscreenChanged(boolean fullscreen);

	void onMenuVisibilityChanged(Menu menu, boolean visible);

	void showErrorConsole(Tab tab, boolean show);

	View getVideoLoadingView();

	void showMaxTabsWarning();

	void setFullscreen(boolean full);

	void onBackPressedHandled(boolean back);

	void onUrlChanged(String url);

	boolean isHomePageShowing();

	void onBackKeyPressed();

	boolean isNewsPageShowing();

	boolean needsTintedStatusBar();

	void dismissRestoreToolTipLayout();

	void dismissUrlClipboardLayout();

	/**
	 * A page that covers the whole UI (such as full-screen video) is showing.
	 */
	boolean isFullscreenPage();

	/**
	 * Leaving the home page puts the news panel back to collapsed.
	 */
	void resetNewsState();
}
