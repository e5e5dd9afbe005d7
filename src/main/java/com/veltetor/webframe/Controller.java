/*
 * Runs the browser's tabs: each tab gets a WebView from BrowserWebViewFactory, is registered with
 * the BrowserFrame and the TabManager, and one of them is kept current. Page start and finish
 * events update the frame and the bottom bar, start a blacklist query whose late answer redraws
 * the current tab, and write history rows on a background executor. start(Bundle) rebuilds the
 * tabs from saved state or from the launching intent's "state" bundle, and onSaveState writes the
 * same keys back. onPause also stores open pages in preferences, which start() offers to reopen.
 * Key, menu and activity-result events forwarded by the activity are routed to the frame or the
 * current tab.
 */
package com.veltetor.webframe;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.veltetor.BrowserActivity;
import com.veltetor.blacklist.BlackListHelper;
import com.veltetor.browser.BrowserContract;
import com.veltetor.module.news.NewsPageHost;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.setting.SettingsActivity;
import com.veltetor.utils.AboutUrls;
import com.veltetor.utils.BackgroundExecutor;
import com.veltetor.utils.BooleanCallback;
import com.veltetor.utils.NightModeUtil;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.videosupport.VideoSupportReceiver;
import com.veltetor.view.NightChangeView;
import com.veltetor.view.RestoreBrowserTooltipLayout;
import com.veltetor.webframe.controller.TabController;
import com.veltetor.webframe.callback.WebFrameCallback;
import com.veltetor.webview_checkmode.BrowserWebViewFactory;

import java.util.ArrayList;

/**
 * Holds the tabs (one WebView each), hands page events to BrowserFrame and takes the lifecycle
 * and input events that BrowserActivity forwards.
 */
public class Controller implements WebFrameCallback, TabController, NewsPageHost {

	/**
	 * createTab refuses a 17th tab unless told to ignore the limit.
	 */
	private static final int MAX_TABS = 16;
	/**
	 * Bundle keys written by onSaveState and read back by start(Bundle).
	 */
	private static final String STATE_URLS = "tab_urls";
	private static final String STATE_CURRENT = "tab_current";
	private static final int REQUEST_QR_SCAN = 1;
	/**
	 * Newline-joined URLs written by saveSession and split again in offerSessionRestore.
	 */
	private static final String PREF_SESSION_URLS = "restore_tab_urls";

	private final BrowserActivity activity;
	private final TabManager tabManager = new TabManager();
	private final BrowserWebViewFactory webViewFactory;
	/**
	 * Assigned by create straight after construction, since the frame needs this controller.
	 */
	private BrowserFrame ui;
	/**
	 * Only reported back through isTransitioning.
	 */
	private boolean refreshingTabs;
	private VideoSupportReceiver videoSupportReceiver;

	/**
	 * The server's verdict comes after the page started: show the blacklist page then.
	 */
	private final BlackListHelper.BlackListCallback blackListCallback = new BlackListHelper.BlackListCallback() {
		@Override
		public void onBlackListUpdated() {
			// Selecting the tab again lets the frame redraw it with its blacklist state.
			Tab tab = getCurrentTab();
			if (tab != null && tab.isBlacklisted()) {
				ui.onTabSelected(tab);
			}
		}
	};

	/**
	 * Reached only through create, which also sets ui.
	 */
	private Controller(BrowserActivity activity) {
		this.activity = activity;
		webViewFactory = new BrowserWebViewFactory(activity);
	}

	/**
	 * With a null root the custom_screen layout goes into android.R.id.content.
	 */
	public static Controller create(BrowserActivity activity, FrameLayout root) {
		Controller controller = new Controller(activity);
		controller.ui = new BrowserFrame(activity, controller, root);
		return controller;
	}

	Activity getActivity() {
		return activity;
	}

	@Override
	public BrowserFrame getUi() {
		return ui;
	}

	public BrowserFrame getBrowserFrame() {
		return ui;
	}

	public BrowserFrame getCurrentFrame() {
		return ui;
	}

	public BrowserFrame getFrame() {
		return ui;
	}

	public BrowserFrame getWebFrame() {
		return ui;
	}

	// ---------------- Tabs ----------------

	@Override
	public Tab getCurrentTab() {
		return tabManager.getCurrentTab();
	}

	@Override
	public TabManager getTabManager() {
		return tabManager;
	}

	@Override
	public WebView getCurrentWebView() {
		Tab tab = getCurrentTab();
		return tab != null ? tab.getWebView() : null;
	}

	@Override
	public WebView getMainWebView() {
		return getCurrentWebView();
	}

	@Override
	public WebView getWebView() {
		return getCurrentWebView();
	}

	private Tab createTab(String url, Tab parent, boolean incognito, boolean ignoreLimit) {
		// At the limit the user is warned and null is returned, so callers must handle a missing
		// tab; start, the closing fallback and openTab with closeAll pass ignoreLimit.
		if (!ignoreLimit && tabManager.getTabCount() >= MAX_TABS) {
			ui.showMaxTabsWarning();
			return null;
		}
		// While no-trace browsing is on, every new tab is incognito whatever the caller asked.
		incognito = incognito || BrowserSettings.privateMode;
		WebView webView = webViewFactory.createWebView(incognito);
		Tab tab = new Tab(this, webView, parent, incognito);
		// The frame prepares the tab's view before the TabManager lists it, so onTabsChanged below
		// already sees a prepared tab.
		ui.prepareTabView(tab, webView);
		tabManager.addTab(tab);
		// An empty URL leaves a blank tab.
		if (!TextUtils.isEmpty(url)) {
			tab.loadUrl(url, null);
		}
		ui.onTabsChanged(tabManager.getTabs());
		// true counts an added tab; closing paths pass false.
		ui.getBottomNavBar().notifyTabCountChanged(true);
		return tab;
	}

	/**
	 * With useCurrent the URL loads in the current tab; else in a new background tab, which the
	 * caller may switch to.
	 */
	public Tab openTab(String url, Tab parent, boolean useCurrent, boolean incognito) {
		Tab current = getCurrentTab();
		// With no current tab the URL falls through to a new tab even when useCurrent is set.
		if (useCurrent && current != null) {
			loadUrl(current, url);
			return current;
		}
		return createTab(url, parent, incognito, false);
	}

	@Override
	public Tab openTab(String url, boolean incognito, boolean setActive, boolean closeAll) {
		// closeAll is passed as ignoreLimit, so such tabs are created even past the limit.
		Tab tab = createTab(url, getCurrentTab(), incognito, closeAll);
		if (tab != null && setActive) {
			setActiveTab(tab);
		}
		return tab;
	}

	@Override
	public void setActiveTab(Tab tab) {
		if (tab == null) {
			return;
		}
		Tab current = getCurrentTab();
		// Reselecting the current tab skips the unselect callback.
		if (current != null && current != tab) {
			ui.onTabUnselected(current);
		}
		tabManager.setCurrentTab(tab);
		// The tab is unpaused here, since releaseTab and onPause pause tabs.
		tab.setPaused(false);
		ui.setActiveTab(tab);
		ui.getBottomNavBar().refreshBackButton();
	}

	@Override
	public void closeTab(Tab tab) {
		if (tab == null) {
			return;
		}
		// The current tab goes through closeCurrentTab so that a successor is chosen first.
		if (tab == getCurrentTab()) {
			closeCurrentTab();
			return;
		}
		ui.onTabClosed(tab);
		tabManager.removeTab(tab);
		ui.getBottomNavBar().notifyTabCountChanged(false);
	}

	/**
	 * The tab's parent becomes current, else a neighbour, else a new home tab.
	 */
	@Override
	public void closeCurrentTab() {
		Tab current = getCurrentTab();
		if (current == null) {
			return;
		}
		// Position is read before removal so its neighbours can be found.
		int position = tabManager.getCurrentPosition();
		Tab next = current.getParent();
		// The parent counts only while it is still listed; otherwise, for the tab at position 2 of
		// 4 the next is position 3, for the last tab the one before, and for the only tab a new
		// home tab made past the limit.
		if (next == null || tabManager.getTabs().indexOf(next) < 0) {
			next = tabManager.getTab(position + 1);
			if (next == null) {
				next = tabManager.getTab(position - 1);
			}
		}
		if (next == null) {
			next = createTab(BrowserSettings.getInstance().getHomePage(), null, false, true);
		}
		// The successor becomes current before the closed tab leaves the frame and the TabManager.
		setActiveTab(next);
		ui.onTabRemoved(current);
		ui.onTabClosed(current);
		tabManager.removeTab(current);
		ui.getBottomNavBar().notifyTabCountChanged(false);
	}

	@Override
	public void setRefreshingTabs(boolean refreshing) {
		refreshingTabs = refreshing;
	}

	@Override
	public boolean isTransitioning() {
		return refreshingTabs;
	}

	@Override
	public void refreshTabs() {
		ui.onTabsChanged(tabManager.getTabs());
	}

	@Override
	public void releaseTab(Tab tab) {
		// Only background tabs are paused; the current one keeps running.
		if (tab != null && tab != getCurrentTab()) {
			tab.setPaused(true);
		}
	}

	@Override
	public void notifyTabAttached(Tab tab) {
		ui.getBottomNavBar().refreshBackButton();
	}

	// ---------------- Loading ----------------

	@Override
	public void loadUrl(Tab tab, String url) {
		if (tab == null) {
			// A null tab means the current one.
			tab = getCurrentTab();
		}
		if (tab == null || TextUtils.isEmpty(url)) {
			return;
		}
		// Any overlay is hidden before the page starts loading, and the URL is passed through
		// UrlUtils.fixUrl.
		ui.hideOverlay();
		tab.loadUrl(UrlUtils.fixUrl(url), null);
	}

	public void loadUrl(String url) {
		loadUrl(getCurrentTab(), url);
	}

	public void loadShortcutLink(String link) {
		loadUrl(getCurrentTab(), link);
	}

	@Override
	public void stopLoading() {
		WebView webView = getCurrentWebView();
		if (webView != null) {
			webView.stopLoading();
		}
	}

	public boolean isTabAnimating() {
		return ui.isTabSwitcherAnimating();
	}

	public boolean isHomePage() {
		Tab tab = getCurrentTab();
		return tab == null || tab.isHomePage();
	}

	void onPageStarted(Tab tab, String url) {
		// The callback is set again on each page start; the verdict arrives later through
		// blackListCallback.
		BlackListHelper.getInstance().setCallback(blackListCallback);
		BlackListHelper.getInstance().queryBlackUrl(url);
		ui.onUrlChanged(url);
		// Background tabs only change the URL; for the current tab the frame is refreshed and the
		// stop button shown unless the URL is an about: URL.
		if (tab == getCurrentTab()) {
			ui.onTabSelected(tab);
			if (!AboutUrls.isAboutUrl(url)) {
				ui.getBottomNavBar().showStopButton();
			}
		}
	}

	void onPageFinished(Tab tab) {
		ui.onTabPageFinished(tab);
		if (tab == getCurrentTab()) {
			ui.getBottomNavBar().refreshBackButton();
		}
		// History is written after the frame and back button are updated.
		recordVisit(tab);
	}

	/**
	 * Visited pages go into history, one row per URL with its time, title and visit count;
	 * not for incognito tabs, nor while no-trace browsing is on.
	 */
	private void recordVisit(Tab tab) {
		final String url = tab.getUrl();
		// Non-network URLs are skipped as well.
		if (tab.isIncognito() || BrowserSettings.privateMode || !UrlUtils.isNetworkUrl(url)) {
			return;
		}
		final String title = tab.getTitle();
		// Title and resolver are taken on the calling thread; query and write run on the
		// background executor.
		final ContentResolver resolver = activity.getContentResolver();
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ContentValues values = new ContentValues();
				values.put("title", TextUtils.isEmpty(title) ? url : title);
				values.put("date", System.currentTimeMillis());
				Cursor cursor = resolver.query(BrowserContract.History.CONTENT_URI,
						new String[]{"visits"}, "url = ?", new String[]{url}, null);
				// A null cursor leaves history unchanged.
				if (cursor == null) {
					return;
				}
				boolean known = cursor.moveToFirst();
				// A row with 3 visits is updated to 4; an unknown URL is inserted with visits 1
				// and its url.
				values.put("visits", known ? cursor.getInt(0) + 1 : 1);
				// The cursor is closed before the write.
				cursor.close();
				if (known) {
					resolver.update(BrowserContract.History.CONTENT_URI, values, "url = ?", new String[]{url});
				} else {
					values.put("url", url);
					resolver.insert(BrowserContract.History.CONTENT_URI, values);
				}
			}
		});
	}

	// ---------------- Night mode ----------------

	public boolean isNightMode() {
		return BrowserSettings.getInstance().isNightMode();
	}

	/**
	 * The animation picks its image by the mode before the switch, so it starts before the
	 * callback switches.
	 */
	public void toggleNightMode(BooleanCallback callback, boolean nightMode) {
		NightChangeView changeView = new NightChangeView(activity);
		PopupWindow popup = new PopupWindow(changeView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		changeView.setPop(popup);
		try {
			popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			// A failed popup is only logged; the callback still runs.
			e.printStackTrace();
		}
		if (callback != null) {
			// The given mode is passed through unchanged; the caller decides the new value.
			callback.onResult(nightMode);
		}
	}

	public void switchNightMode(BooleanCallback callback, boolean nightMode) {
		toggleNightMode(callback, nightMode);
	}

	public void updateNightMode(boolean nightMode) {
		activity.mIsModeNight = nightMode;
		ui.setNightMode(nightMode);
		// Every tab's WebView is switched, not only the current one.
		for (Tab tab : tabManager.getTabs()) {
			NightModeUtil.setNightMode(nightMode, tab.getWebView());
		}
	}

	// ---------------- Other UI actions ----------------

	public boolean isWebPageShareWindowOpen() {
		return ui.isShareWindowShowing();
	}

	public void closeWebPageShareWindow() {
		ui.dismissShareWindow();
	}

	public void shareDetailNews(String title, String url, String from) {
		ui.share(title, url, from, null);
	}

	public void setVideoPlay(boolean play) {
		ui.setVideoPlaying(play);
	}

	public void onRecyclerTop(boolean toTop) {
		ui.setBottomNavVisible(toTop);
	}

	public void showEditNavSitesPage(FrameLayout container) {
		if (ui.getHomePageFragment() != null) {
			ui.getHomePageFragment().showNavSites(container);
		}
	}

	/**
	 * Auto sign-in failed: the page's own login form is showing, and the user signs in there.
	 */
	@Override
	public void showWebLogin(Tab tab) {
	}

	/**
	 * Auto sign-in succeeded: WebLoginHelper has loaded the signed-in address already.
	 */
	@Override
	public void hideWebLogin(Tab tab) {
	}

	/**
	 * Called after the UI's own back handling: leaves full-screen video.
	 */
	@Override
	public boolean onBackPressed() {
		if (ui.isCustomViewShowing()) {
			ui.hideCustomView();
			return true;
		}
		return false;
	}

	/**
	 * Back closes URL entry, the menu, the tab switcher or an overlay; else goes back in the page,
	 * closes a tab opened from another, or returns home. The home page handles its own back
	 * (news panel, exit).
	 */
	private void handleBackKey() {
		// Each layer closes on its own press: URL entry first, then the menu, the tab switcher,
		// the overlay, and only then the page.
		if (activity.isUrlEnterShowing()) {
			activity.hideBrowserUrlPage();
			return;
		}
		if (ui.getBottomNavBar().getMenuPopupControl().isShowing()) {
			ui.getBottomNavBar().dismissPopups();
			return;
		}
		if (ui.isTabSwitcherShowing()) {
			ui.hideTabSwitcher(0, false);
			return;
		}
		if (ui.isOverlayShowing()) {
			ui.hideOverlay();
			return;
		}
		Tab tab = getCurrentTab();
		if (ui.isHomePageShowing()) {
			ui.onBackKeyPressed();
		} else if (tab != null && tab.canGoBack()) {
			tab.goBack();
		} else if (tab != null && tab.getParent() != null && tabManager.getTabCount() > 1) {
			closeCurrentTab();
		} else if (tab != null) {
			tab.loadUrl(BrowserSettings.getInstance().getHomePage(), null);
		}
	}

	@Override
	public boolean isErrorConsoleShown() {
		return false;
	}

	@Override
	public void setNavigationHidden(boolean hidden) {
		ui.getBottomNavBar().refreshBackButton();
	}

	// ---------------- WebFrameCallback ----------------

	/**
	 * Restores the saved tabs, else opens a home tab.
	 */
	@Override
	public void start(Bundle savedState) {
		// The player's playback reports reach the current page.
		videoSupportReceiver = new VideoSupportReceiver(activity);
		IntentFilter videoFilter = new IntentFilter("com.norrario.player.PLAYBACKACTION");
		videoFilter.addAction("com.norrario.player.CANCLELOADCOREACTION");
		// Unregistered in onDestroy.
		activity.registerReceiver(videoSupportReceiver, videoFilter);
		// State from the system wins; otherwise the launching intent's "state" bundle is used, and
		// savedState is replaced so the current index is read from the same bundle.
		ArrayList<String> urls = savedState != null ? savedState.getStringArrayList(STATE_URLS) : null;
		if (urls == null && activity.getIntent() != null) {
			Bundle restart = activity.getIntent().getBundleExtra("state");
			urls = restart != null ? restart.getStringArrayList(STATE_URLS) : null;
			savedState = restart;
		}
		if (urls != null && !urls.isEmpty()) {
			for (String url : urls) {
				// Restored tabs ignore the limit, so every saved URL reopens.
				createTab(url, null, false, true);
			}
			int current = savedState.getInt(STATE_CURRENT, 0);
			Tab tab = tabManager.getTab(current);
			// When the saved index yields no tab, for example index 5 with three tabs, the first
			// tab becomes current.
			setActiveTab(tab != null ? tab : tabManager.getTab(0));
		} else {
			// A fresh start opens one home tab, incognito while no-trace browsing is on.
			setActiveTab(createTab(BrowserSettings.getInstance().getHomePage(), null, BrowserSettings.privateMode, true));
		}
	}

	/**
	 * Launcher start, after the preloaded screen: offer the pages left open last time.
	 */
	@Override
	public void start() {
		if (isHomePage()) {
			offerSessionRestore();
		}
	}

	@Override
	public void onRestoreState(Bundle state) {
	}

	@Override
	public void onIntentChanged(Intent intent) {
	}

	/**
	 * Offers to reopen the pages open at the last exit, when "restore last pages" is on.
	 */
	private void offerSessionRestore() {
		final String session = PreferenceHelper.getString2(PREF_SESSION_URLS, "");
		// Nothing is offered when no pages were saved or the "recovery_app" switch is off; it
		// defaults to on.
		if (TextUtils.isEmpty(session) || !PreferenceHelper.getBoolean2("recovery_app", true)) {
			return;
		}
		ui.showRestoreTooltip(new RestoreBrowserTooltipLayout.RestoreListener() {
			@Override
			public void onRestore() {
				String[] urls = session.split("\n");
				// For "a\nb\nc", a loads in the current tab and b and c open as background tabs
				// under it, each subject to the tab limit.
				loadUrl(getCurrentTab(), urls[0]);
				for (int i = 1; i < urls.length; i++) {
					openTab(urls[i], getCurrentTab(), false, false);
				}
			}
		});
	}

	/**
	 * Remembers the open pages, incognito ones aside, for the next start.
	 */
	private void saveSession() {
		ArrayList<String> urls = new ArrayList<String>();
		for (Tab tab : tabManager.getTabs()) {
			// Only non-incognito tabs on network URLs are kept; with none, an empty string is
			// stored and no restore is offered.
			if (!tab.isIncognito() && UrlUtils.isNetworkUrl(tab.getUrl())) {
				urls.add(tab.getUrl());
			}
		}
		PreferenceHelper.putString2(PREF_SESSION_URLS, TextUtils.join("\n", urls));
	}

	/**
	 * A link from another app (VIEW) opens in the current tab.
	 */
	@Override
	public void handleStartIntent(Intent intent) {
		// URLs are taken from the intent's data; with no usable URL nothing happens.
		String url = intent != null ? UrlUtils.fromUri(intent.getData()) : null;
		if (!TextUtils.isEmpty(url)) {
			loadUrl(getCurrentTab(), url);
		}
	}

	@Override
	public void onStartupFinished() {
	}

	/**
	 * A new link opens in the current tab on the home page, else in a new tab.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		String url = UrlUtils.fromUri(intent.getData());
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Tab tab = getCurrentTab();
		// On the home page, or with no tab, the link loads in place.
		if (tab == null || tab.isHomePage()) {
			loadUrl(tab, url);
		} else {
			Tab newTab = openTab(url, tab, false, tab.isIncognito());
			if (newTab != null) {
				setActiveTab(newTab);
			} else {
				// When the tab limit blocks a new tab, the link replaces the current page instead.
				loadUrl(tab, url);
			}
		}
	}

	@Override
	public void onSaveState(Bundle outState) {
		ArrayList<String> urls = new ArrayList<String>();
		int current = 0;
		for (Tab tab : tabManager.getTabs()) {
			// Unlike saveSession, any non-null URL is saved; the current index counts saved tabs
			// only, so for tabs [incognito, A, B current] it stores [A, B] and 1, and an incognito
			// current tab leaves it at 0.
			if (!tab.isIncognito() && tab.getUrl() != null) {
				if (tab == getCurrentTab()) {
					current = urls.size();
				}
				urls.add(tab.getUrl());
			}
		}
		outState.putStringArrayList(STATE_URLS, urls);
		outState.putInt(STATE_CURRENT, current);
	}

	@Override
	public void onResume() {
		ui.onResume();
		Tab tab = getCurrentTab();
		if (tab != null) {
			tab.setPaused(false);
		}
	}

	@Override
	public void onPause() {
		// Open pages are saved for the next start before the frame and current tab pause.
		saveSession();
		ui.onPause();
		Tab tab = getCurrentTab();
		if (tab != null) {
			tab.setPaused(true);
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		if (videoSupportReceiver != null) {
			activity.unregisterReceiver(videoSupportReceiver);
		}
		// Iterates over a copy because removeTab changes the TabManager's list.
		for (Tab tab : new ArrayList<Tab>(tabManager.getTabs())) {
			tabManager.removeTab(tab);
		}
	}

	@Override
	public void onLowMemory() {
		// releaseTab leaves the current tab running and pauses the rest.
		for (Tab tab : tabManager.getTabs()) {
			releaseTab(tab);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		ui.onConfigurationChanged(newConfig);
	}

	/**
	 * A QR scan (request 1) opens its link in the current tab; other text is searched.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_QR_SCAN && resultCode == Activity.RESULT_OK && data != null) {
			String url = UrlUtils.fromUri(data.getData());
			if (!TextUtils.isEmpty(url)) {
				// The scanned text goes through resolveUrl with the search URL, so text that is
				// not an address is searched.
				loadUrl(getCurrentTab(), UrlUtils.resolveUrl(activity, url, true, SearchEngineManager.getSearchUrl(activity)));
			}
		} else if (requestCode == SettingsActivity.ACTIVITY_CODE && ui.getHomePage() != null) {
			// back from settings: home-page settings such as gov sites apply at once
			ui.getHomePage().reloadNavSites();
		}
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
	}

	@Override
	public void onMenuOpened(int featureId, Menu menu) {
		ui.showMenu();
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	/**
	 * No system options menu: the menu key opens the bottom bar's menu (see onKeyUp).
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPreparePanel(int featureId, Menu menu) {
		return false;
	}

	@Override
	public boolean onMenuReady(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * Back comes here after BrowserActivity has let the news page take it; menu opens the bottom
	 * bar's menu.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only a tracked, uncancelled back is handled; the frame gets it first, and such a back is
		// always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			if (!ui.handleBackPressed()) {
				handleBackKey();
			}
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return ui.showMenu();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onSearchRequested() {
		activity.showBrowserUrlPage(false);
		return true;
	}

	@Override
	public boolean onDispatchKeyEvent(KeyEvent event) {
		int code = event.getKeyCode();
		WebView webView = getCurrentWebView();
		// Volume keys page the web view only off the home page and with the volume-key paging
		// switch on; otherwise they keep their normal role.
		if ((code != KeyEvent.KEYCODE_VOLUME_UP && code != KeyEvent.KEYCODE_VOLUME_DOWN) || webView == null
				|| isHomePage() || !BrowserSettings.getInstance().isVolumeKeyPaging()) {
			return false;
		}
		// Pages only on key down, but down and up are both consumed so the volume does not change.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (code == KeyEvent.KEYCODE_VOLUME_UP) {
				webView.pageUp(false);
			} else {
				webView.pageDown(false);
			}
		}
		return true;
	}

	@Override
	public boolean onKeyShortcut(KeyEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return false;
	}
}
