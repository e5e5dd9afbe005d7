/*
 * Extends BaseUi with the browser's extra chrome and settings. The constructor adds the bottom
 * bar, creates the bookmark and share popups in their root containers, registers a shared
 * preferences listener and applies the orientation setting. Later preference changes reach open
 * pages through that listener: full_mode toggles full screen, the image, font size and user agent
 * keys reapply WebView settings to every tab, and the rotate key resets orientation. The tab
 * switcher is created on first show and slides in and out over 250 ms, with tabSwitcherAnimating
 * true while either animation runs.
 */
package com.veltetor.webframe;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.homepages.HomePageFragment;
import com.veltetor.menu.AddFavPopup;
import com.veltetor.menu.ShareHost;
import com.veltetor.menu.ShareMenu;
import com.veltetor.module.news.NewsHomeFragment;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.view.BottomNavBarLayout;
import com.veltetor.view.BrowserNavigationView;
import com.veltetor.view.RestoreBrowserTooltipLayout;
import com.veltetor.view.TabSwitcherPanelLayout;
import com.veltetor.webframe.controller.TabController;
import com.veltetor.webview_checkmode.BrowserWebViewFactory;
import com.veltetor.widget.CustomToast;

/**
 * The browser's UI: BaseUi plus the bottom bar, the tab switcher and the bookmark and share
 * popups; follows the full-screen, no-image, font-size and night settings.
 */
public class BrowserFrame extends BaseUi {

	/**
	 * Told when a tab has its page URL (page finished or title received).
	 */
	public interface WebFrameListener {
		/**
		 * Takes no arguments; the listener reads the URL from wherever it holds the tab.
		 */
		void onPageUrlAvailable();
	}

	public interface NavigationButtons {
		/**
		 * Stop and refresh visibility are set independently, so a holder may show both, neither or
		 * one.
		 */
		void setStopVisible(boolean visible);

		void setRefreshVisible(boolean visible);
	}

	public interface NightModeListener {
		void onNightModeChanged(boolean nightMode);
	}

	private TabSwitcherPanelLayout tabSwitcher;
	private boolean tabSwitcherAnimating;
	private final AddFavPopup addFavPopup;
	private final ShareHost shareHost;
	private NavigationButtons navigationButtons;
	private TextView tabCountBadge;

	/**
	 * Updates only the tab switcher, if one exists, and the restore tooltip; setNightMode goes
	 * through applyNightMode instead.
	 */
	private final NightModeListener nightModeListener = new NightModeListener() {
		@Override
		public void onNightModeChanged(boolean nightMode) {
			if (tabSwitcher != null) {
				tabSwitcher.setNightMode(nightMode);
			}
			restoreBrowserTooltip.setToNight(nightMode);
		}
	};

	/**
	 * Registered in the constructor and removed by itself: the first change seen while the
	 * activity is finishing or changing configuration unregisters it and is ignored.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// Keeps a finishing or recreating activity from acting on the change; this instance
			// then hears no further changes.
			if (activity.isFinishing() || activity.isChangingConfigurations()) {
				prefs.unregisterOnSharedPreferenceChangeListener(this);
				return;
			}
			if ("full_mode".equals(key)) {
				// Defaults to false, so a removed full_mode key leaves full screen.
				setFullscreen(prefs.getBoolean(key, false));
			} else if ("NoChartPatterns".equals(key) || "FontSize".equals(key) || "Browser_UA".equals(key)) {
				// Reapplied to every open tab so existing pages follow the new setting, not only
				// tabs opened later.
				applyPageSettings();
			} else if ("RotateScreenSwitch".equals(key)) {
				activity.setRequestedOrientation(BrowserSettings.getInstance().getScreenOrientation());
			}
		}
	};

	public BrowserFrame(FragmentActivity activity, TabController controller, FrameLayout rootContainer) {
		super(activity, controller, rootContainer);
		// bottomNavBar is the inherited field read here, so a later setBottomNavBar only swaps the
		// reference and does not add the new view.
		addBottomNavView(bottomNavBar);
		addFavPopup = new AddFavPopup(activity, (FrameLayout) getRootContainer().findViewById(R.id.add_menu_container));
		shareHost = new ShareHost(activity, (FrameLayout) getRootContainer().findViewById(R.id.share_menu_container));
		// The listener is kept in a field; SharedPreferences holds its listeners weakly, so
		// without the field it could be collected.
		PreferenceHelper.getSharedPreferences().registerOnSharedPreferenceChangeListener(prefListener);
		// Applies the rotation setting once at startup; later changes arrive through prefListener.
		activity.setRequestedOrientation(BrowserSettings.getInstance().getScreenOrientation());
	}

	/**
	 * Each tab put in brings a new title bar; the old one leaves the same container.
	 */
	@Override
	public void addTitlebarView(View view) {
		// The parent is known only after the superclass adds the view, so cleanup must follow that
		// call.
		super.addTitlebarView(view);
		if (view != null && view.getParent() instanceof ViewGroup) {
			ViewGroup container = (ViewGroup) view.getParent();
			// Walks backwards so removing a child does not shift indexes still to be visited.
			for (int i = container.getChildCount() - 1; i >= 0; i--) {
				View child = container.getChildAt(i);
				// Only other title bars are removed; other children of the container stay.
				if (child != view && child instanceof BrowserNavigationView) {
					container.removeViewAt(i);
				}
			}
		}
	}

	public void setBottomNavBar(BottomNavBarLayout bottomNavBar) {
		this.bottomNavBar = bottomNavBar;
	}

	public void setNightMode(boolean nightMode) {
		applyNightMode(nightMode);
	}

	public NightModeListener getNightModeListener() {
		return nightModeListener;
	}

	public NavigationButtons getNavigationButtons() {
		return navigationButtons;
	}

	/**
	 * Back in the browser, full screen returns as set (not when entering the news page).
	 */
	public void onActivityStart(boolean isEnterNewsPage) {
		if (!isEnterNewsPage) {
			// Re-reads the stored setting so a change made while away takes effect.
			setFullscreen(BrowserSettings.getInstance().isFullscreenMode());
		}
	}

	// ---------------- Popups ----------------

	public boolean isOverlayShowing() {
		return addFavPopup.isShowing() || shareHost.isShowing();
	}

	public void hideOverlay() {
		setOverlayState(0, false);
	}

	/**
	 * State 0 closes all popups.
	 */
	public void setOverlayState(int state, boolean animate) {
		// Only state 0 acts, and each popup is closed only when it is showing; animate plays no
		// part.
		if (state == 0) {
			if (addFavPopup.isShowing()) {
				addFavPopup.hide();
			}
			if (shareHost.isShowing()) {
				shareHost.dismiss();
			}
		}
	}

	public boolean hasOpenSubPage() {
		return isOverlayShowing();
	}

	public void closeSubPage() {
		hideOverlay();
	}

	public boolean isMenuDisabled() {
		// Menus are off while BaseUi reports a custom view.
		return isCustomViewShowing();
	}

	public boolean isMenuBlocked() {
		// Blocked while the tab switcher is visible or the open screen shows.
		return isTabSwitcherShowing() || isOpenScreenVisible();
	}

	public void addBookmark(String title, String url) {
		addFavPopup.setTitle(title);
		addFavPopup.setUrl(url);
		addFavPopup.show();
	}

	public void sharePage(String title, String url, String shareImageUrl, WebView webView) {
		share(title, url, shareImageUrl, webView);
	}

	/**
	 * The home page shares with its own text.
	 */
	public void share(String title, String url, String shareImageUrl, WebView webView) {
		// A new menu is built for each share, so the WebView and image URL of an earlier share do
		// not carry over.
		ShareMenu.WebShareMenu menu = new ShareMenu.WebShareMenu(activity, shareHost);
		menu.setWebView(webView);
		menu.setShareImageUrl(shareImageUrl);
		shareHost.setShareMenu(menu);
		shareHost.setShareUrl(url);
		shareHost.setShareTitle(title);
		// The title field always gets the page title, while the text is the fixed home string on
		// the home page and the page title elsewhere.
		shareHost.setShareText(isHomePageShowing() ? activity.getString(R.string.share_home) : title);
		shareHost.show();
	}

	boolean isShareWindowShowing() {
		return shareHost.isShowing();
	}

	void dismissShareWindow() {
		shareHost.dismiss();
	}

	public void showRestoreTooltip(RestoreBrowserTooltipLayout.RestoreListener listener) {
		restoreBrowserTooltip.setRestoreListener(listener);
		restoreBrowserTooltip.setVisibility(View.VISIBLE);
	}

	/**
	 * The menu is rebuilt to fit the new size.
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Runs after super so the refresh sees the updated configuration.
		bottomNavBar.getMenuPopupControl().refresh();
	}

	@Override
	public void dismissRestoreToolTipLayout() {
		restoreBrowserTooltip.setVisibility(View.GONE);
	}

	@Override
	public void dismissUrlClipboardLayout() {
		if (urlClipboardContainer != null) {
			urlClipboardContainer.setVisibility(View.GONE);
		}
	}

	// ---------------- No images, full screen ----------------

	public void enableNoImageMode() {
		// Only writes the preference; prefListener sees NoChartPatterns change and reapplies
		// settings to every tab.
		PreferenceHelper.getSharedPreferences().edit().putBoolean("NoChartPatterns", true).apply();
		CustomToast.showResource(activity, R.string.open_no_image_text_toast);
	}

	private void applyPageSettings() {
		// Covers every open tab, not only the current one; tabs without a WebView are skipped.
		for (int i = 0; i < tabManager.getTabCount(); i++) {
			WebView webView = tabManager.getTab(i).getWebView();
			if (webView != null) {
				BrowserWebViewFactory.applyBrowserSettings(webView.getSettings());
			}
		}
	}

	public boolean isFullScreen() {
		// Reads the stored setting, not whether the window is full screen at this moment.
		return BrowserSettings.getInstance().isFullscreenMode();
	}

	@Override
	public boolean isFullscreenPage() {
		return isCustomViewShowing();
	}

	// ---------------- Home page and news ----------------

	public HomePageFragment getHomePage() {
		return getHomePageFragment();
	}

	@Override
	public boolean needsTintedStatusBar() {
		return isNewsPageShowing();
	}

	@Override
	public void resetNewsState() {
		// Collapses only when the fragment is attached and its panel expanded; otherwise nothing
		// happens.
		if (homePageFragment != null && homePageFragment.isAdded() && homePageFragment.isPanelExpanded()) {
			homePageFragment.collapsePanel();
		}
	}

	public void refreshNews() {
		refreshHomePage();
	}

	public boolean isNewsExpanded() {
		return isNewsPageShowing();
	}

	public NewsHomeFragment getNewsFragment() {
		// Null when the home page fragment does not exist yet.
		return homePageFragment != null ? homePageFragment.getNewsFragment() : null;
	}

	/**
	 * Back on the bottom bar: collapses the open news, else goes back in the page.
	 */
	public void goBack() {
		// News is checked first, so Back closes the open news before any page history is used;
		// with no current tab nothing happens.
		if (isHomePageShowing() && isNewsPageShowing()) {
			onBackFromNews();
		} else if (currentTab != null) {
			currentTab.goBack();
		}
	}

	// ---------------- Tab switcher ----------------

	public void showTabSwitcher() {
		// Created on first show and then reused; later shows only refresh the layout and colours.
		if (tabSwitcher == null) {
			tabSwitcher = new TabSwitcherPanelLayout(activity, controller, this);
			multiTabsContainer.addView(tabSwitcher, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		tabSwitcher.updateLayout();
		tabSwitcher.setNightMode(BrowserSettings.getInstance().isNightMode());
		tabSwitcher.setVisibility(View.VISIBLE);
		// Starts the content one full screen height below, so the 250 ms animation slides it up
		// into place while the panel fades in.
		tabSwitcher.getContentView().setTranslationY(DeviceInfo.getScreenHeight());
		// Stays true until the slide ends.
		tabSwitcherAnimating = true;
		tabSwitcher.animate().alpha(1f).setDuration(250).start();
		tabSwitcher.getContentView().animate().translationY(0).setDuration(250).withEndAction(new Runnable() {
			@Override
			public void run() {
				tabSwitcherAnimating = false;
			}
		}).start();
		bottomNavBar.selectTabSwitch();
	}

	/**
	 * With forceSwitch the tab at index becomes current.
	 */
	public void hideTabSwitcher(int index, boolean forceSwitch) {
		// Nothing to hide before the switcher was ever shown.
		if (tabSwitcher == null) {
			return;
		}
		if (forceSwitch) {
			Tab tab = tabManager.getTab(index);
			// Skips setActiveTab when no tab is found or the tab is already current.
			if (tab != null && tab != currentTab) {
				controller.setActiveTab(tab);
			}
		}
		tabSwitcherAnimating = true;
		tabSwitcher.animate().alpha(0f).setDuration(250).start();
		// Any switch happens before the slide out, so the new tab is already active while the
		// panel leaves.
		tabSwitcher.getContentView().animate().translationY(DeviceInfo.getScreenHeight()).setDuration(250)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						// hide runs only after the slide, so isTabSwitcherShowing stays true for
						// the whole animation.
						tabSwitcher.hide();
						tabSwitcherAnimating = false;
						// with the switcher closed the count no longer flies to the button
						bottomNavBar.setAnimating(false);
					}
				}).start();
		// The bottom bar button is deselected at once, not when the slide ends.
		bottomNavBar.deselectTabSwitch();
	}

	public boolean isTabSwitcherShowing() {
		return tabSwitcher != null && tabSwitcher.getVisibility() == View.VISIBLE;
	}

	boolean isTabSwitcherAnimating() {
		return tabSwitcherAnimating;
	}

	/**
	 * Called as the switcher opens, closes or switches to a tab: the switcher closes, and a count
	 * badge flies to the bottom bar's tab button when the count changes.
	 */
	public void prepareTabSwitch() {
		if (tabCountBadge == null) {
			tabCountBadge = new TextView(activity);
			tabCountBadge.setTextColor(Color.WHITE);
			tabCountBadge.setBackgroundResource(R.color.C010);
			tabCountBadge.setGravity(Gravity.CENTER);
		}
		// The badge starts at the screen centre, 540,960 on a 1080x1920 screen, and that point is
		// handed to the bottom bar as where the count starts from.
		int x = DeviceInfo.getScreenWidth() / 2;
		int y = DeviceInfo.getScreenHeight() / 2;
		// Added once; later calls reuse the badge already in the root container.
		if (tabCountBadge.getParent() == null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = x;
			lp.topMargin = y;
			getRootContainer().addView(tabCountBadge, lp);
		}
		// Starts hidden, whether newly added or reused.
		tabCountBadge.setVisibility(View.GONE);
		bottomNavBar.setTabCountPosition(x, y, tabCountBadge);
		// Set before hiding; the switcher's end action clears it again.
		bottomNavBar.setAnimating(true);
		// Index 0 is ignored because forceSwitch is false; this only closes the switcher.
		hideTabSwitcher(0, false);
	}

	public void removeTabCountBadge(View badge) {
		// The badge is passed in, so this removes whichever view the caller hands over from the
		// root container.
		getRootContainer().removeView(badge);
	}

	/**
	 * Going from the home page into a page in full screen mode goes full screen again.
	 */
	@Override
	public void onTabSelected(Tab tab) {
		super.onTabSelected(tab);
		// Only for the current tab and only off the home page, with the setting read fresh each
		// time.
		if (tab == currentTab && !isHomePageShowing() && BrowserSettings.getInstance().isFullscreenMode()) {
			setFullscreen(true);
		}
	}

	@Override
	public void onTabsChanged(java.util.List<Tab> tabs) {
		// Before the switcher exists there is no list to refresh; it is built on first show.
		if (tabSwitcher != null) {
			tabSwitcher.refreshTabList();
		}
	}
}
