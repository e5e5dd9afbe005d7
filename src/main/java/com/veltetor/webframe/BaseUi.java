/*
 * Base browser UI that lays out the window's containers, moves each tab's WebView and content view
 * into the main content area, and switches between the home page fragment, a blacklist notice and
 * the web page. The constructor inflates the layout's stubs once and caches the containers that
 * all later methods use. Tab callbacks such as setActiveTab, onTabSelected and onTabPageStarted
 * update the navigation view and bottom bar, and showOrHideHomePage decides what is shown.
 * currentTab, navigationView, navigationBar, titlebarContainer and guideLayout are replaced on
 * each attach and shared by the fullscreen, night mode and custom video view code. Deferred work,
 * such as a pending switch to home, goes through uiHandler, which delivers messages back to
 * handlerMessage.
 */
package com.veltetor.webframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.BaseActivity;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.stats.StatsReporter;
import com.veltetor.homepages.HomePageFragment;
import com.veltetor.setting.BuildConfigActivity;
import com.veltetor.utils.AboutUrls;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.DefaultBrowserHelper;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.LayoutParamsUtil;
import com.veltetor.utils.Logger;
import com.veltetor.utils.PackageUtil;
import com.veltetor.utils.WeakHandlerUtils;
import com.veltetor.view.BottomNavBarLayout;
import com.veltetor.view.BrowserNavigationView;
import com.veltetor.view.ErrorConsoleView;
import com.veltetor.view.FullScreenToggleView;
import com.veltetor.view.GuideForwardOrBackView;
import com.veltetor.view.NavigationBarBase;
import com.veltetor.view.RestoreBrowserTooltipLayout;
import com.veltetor.view.WebNavigationController;
import com.veltetor.webframe.controller.TabController;
import com.veltetor.webframe.controller.WebFrameListener;
import com.veltetor.webview_checkmode.BrowserWebView;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;

import java.util.List;

/**
 * Abstract UI layer that receives tab and page events through WebFrameListener and handler
 * messages through MessageCallback. applyNightMode casts this object to BrowserFrame, so concrete
 * instances must be BrowserFrame subclasses. Several methods cast the activity to BrowserActivity
 * or BaseActivity, so it must be one of those types.
 */
public abstract class BaseUi implements WeakHandlerUtils.MessageCallback, WebFrameListener {

	FragmentActivity activity;
	TabController controller;
	/**
	 * Taken from the controller in the constructor and null when no controller was given. onResume
	 * and handlerMessage dereference it without a null check.
	 */
	public TabManager tabManager;
	/**
	 * The tab whose views are currently attached to mainContent. setActiveTab sets it, and
	 * onTabRemoved clears it when the removed tab is this one.
	 */
	protected Tab currentTab;
	protected Drawable defaultIcon;
	/**
	 * Runs the delayed constructor tasks and carries UI_MSG_SWITCH_TAB messages, which arrive in
	 * handlerMessage.
	 */
	protected WeakHandlerUtils.WeakHandler uiHandler;

	/**
	 * Recreated on every attachTabView call, so it always belongs to the most recently attached
	 * tab; it may be null before the first attach.
	 */
	protected BrowserNavigationView navigationView;
	protected NavigationBarBase navigationBar;
	/**
	 * Created once in the constructor. Fullscreen changes and keyboard detection move it in and
	 * out of bottomNavbarContainer rather than rebuilding it.
	 */
	protected BottomNavBarLayout bottomNavBar;
	
	/**
	 * Looked up by fragment id. It can be null until the delayed retry in the constructor finds
	 * it.
	 */
	protected HomePageFragment homePageFragment;

	/**
	 * Non-null exactly while a WebChromeClient custom view is on screen; isCustomViewShowing and
	 * isCustomViewHidden read only this field.
	 */
	private View customView;
	/**
	 * Kept so hideCustomView can tell the page the custom view was closed.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	// Holds the custom view shown in fullscreen and consumes all touches
	static class FullscreenHolder extends FrameLayout {
		
		/**
		 * The black background fills the area around a custom view that does not cover the whole
		 * screen.
		 */
		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
		
	}
	/**
	 * The FullscreenHolder that wraps the current custom view inside the decor view;
	 * hideCustomView removes it and sets it back to null.
	 */
	protected FrameLayout fullscreenContainer;
	
	private View doneEditingView;
	TextView doneEditingText;
	View doneEditingDivider;
	/**
	 * Inflated on first request by getVideoLoadingView and reused afterwards.
	 */
	private View videoLoadingView;
	
	protected FrameLayout urlClipboardContainer;
	/**
	 * Found through the activity rather than rootContainer and may be null; isOpenScreenVisible
	 * allows for that.
	 */
	private FrameLayout openScreenContainer = null;
	protected FrameLayout bottomNavbarContainer;
	protected FrameLayout popupMenuContainer;
	protected FrameLayout multiTabsContainer;
	protected FrameLayout defaultBrowserTooltipContainer;
	protected FrameLayout mainContent;
	protected FrameLayout newsContainer;

	protected RestoreBrowserTooltipLayout restoreBrowserTooltip;

	/**
	 * Belongs to the content view of the last attached tab, so it is null until the first attach
	 * and every setter checks it.
	 */
	private FrameLayout titlebarContainer;
	/**
	 * Orientation requested before a custom view was shown, restored by hideCustomView.
	 */
	private int originalOrientation;
	
	/**
	 * Number of quick-exit back presses within the current one-second window; quickExit resets it.
	 */
	public int backPressCount = 0;
	private boolean paused;
	/**
	 * Container holding each tab's ErrorConsoleView while it is shown.
	 */
	private LinearLayout errorConsole = null;
	private ViewStub doneEditingStub;
	private TextView blackListPage;
	private final FrameLayout rootContainer;

	/**
	 * Builds the screen under rootContainer. When rootContainer is null, the activity's content
	 * frame is used and custom_screen is inflated into it. The activity must be a BrowserActivity
	 * because the home page callback casts it.
	 */
	public BaseUi(FragmentActivity activity, TabController controller, FrameLayout rootContainer) {
		this.activity = activity;
		this.controller = controller;
		tabManager = (controller != null) ? controller.getTabManager() : null;
		
		Resources resources = activity.getResources();
		
		// With no container supplied, the layout is inflated directly into the window's content
		// view.
		if (rootContainer == null) {
			rootContainer = (FrameLayout) activity.getWindow()
					.getDecorView().findViewById(android.R.id.content);
			final LayoutInflater inflater = LayoutInflater.from(activity);
			inflater.inflate(R.layout.custom_screen, rootContainer);
		}
		
		this.rootContainer = rootContainer;
		// Each stub is inflated only while it still has a parent. An inflated ViewStub leaves the
		// hierarchy, so calling inflate again would throw, and a later BaseUi on the same root
		// finds the already inflated container by id instead.
		ViewStub stub = (ViewStub) rootContainer.findViewById(R.id.fixed_bottom_navbar_stub);
		if(stub != null && stub.getParent() != null){
			stub.inflate();
		}
		bottomNavbarContainer = (FrameLayout) rootContainer.findViewById(R.id.fixed_bottom_navbar_container);
		stub = (ViewStub) rootContainer.findViewById(R.id.popup_menu_container_stub);
		if(stub != null && stub.getParent() != null){
			stub.inflate();
		}
		popupMenuContainer = (FrameLayout) rootContainer.findViewById(R.id.popup_menu_container);
		stub = (ViewStub) rootContainer.findViewById(R.id.multi_tabs_container_stub);
		if(stub != null && stub.getParent() != null){
			stub.inflate();
		}
		multiTabsContainer = (FrameLayout) rootContainer.findViewById(R.id.multi_tabs_container);
		stub = (ViewStub) rootContainer.findViewById(R.id.default_browser_tooltip_container_stub);
		if (stub != null && stub.getParent() != null) {
			stub.inflate();
		}
		defaultBrowserTooltipContainer = (FrameLayout) rootContainer.findViewById(R.id.default_browser_tooltip_container);
		mainContent = (FrameLayout) rootContainer.findViewById(R.id.main_content);
		stub = (ViewStub) rootContainer.findViewById(R.id.fullscreen_custom_content_stub);
		if (stub != null && stub.getParent() != null) {
			stub.inflate();
		}
		stub = (ViewStub) rootContainer.findViewById(R.id.news_container_stub);
		if (stub != null && stub.getParent() != null) {
			stub.inflate();
		}
		newsContainer = (FrameLayout) rootContainer.findViewById(R.id.news_container);
		stub = (ViewStub) rootContainer.findViewById(R.id.restore_browser_pages_stub);
		if (stub != null && stub.getParent() != null) {
			stub.inflate();
			// The restore event is reported only when this stub is inflated for the first time.
			StatsReporter.report(new String[] {"popEventSetRecoverPages"});
		}
		restoreBrowserTooltip = (RestoreBrowserTooltipLayout) rootContainer.findViewById(R.id.restore_browser_pages_layout);
		// The restore tooltip starts hidden whether it was just inflated or already present.
		restoreBrowserTooltip.setVisibility(View.GONE);
		
		stub = (ViewStub) rootContainer.findViewById(R.id.share_menu_container_stub);
		if (stub != null && stub.getParent() != null) {
			stub.inflate();
		}
		
		stub = (ViewStub) rootContainer.findViewById(R.id.add_menu_container_stub);
		if (stub != null && stub.getParent() != null) {
			stub.inflate();
		}
		openScreenContainer = (FrameLayout)activity.findViewById(R.id.open_screen_container);

		errorConsole = (LinearLayout) rootContainer.findViewById(R.id.error_console);

		defaultIcon = resources.getDrawable(R.drawable.app_web_browser_sm);

		// The bottom bar is built over mainContent and shows its forward button from the start.
		bottomNavBar = new BottomNavBarLayout(this.activity, this.controller, this, mainContent);
		bottomNavBar.showForwardButton();
		// The handler must exist before the delayed runnables below are posted.
		uiHandler = new WeakHandlerUtils.WeakHandler(this);
		
		// The bottom bar's menu popup control is requested 800 ms later instead of during
		// construction.
		uiHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				bottomNavBar.getMenuPopupControl();
			}
		}, 800);

		// The fragment may not be attached yet. If it is missing, the lookup is tried once more
		// after 1500 ms, and the field keeps whatever that retry finds.
		homePageFragment = (HomePageFragment) activity.getSupportFragmentManager().findFragmentById(
				R.id.home_page_fragment);
		if (homePageFragment!= null) {
			homePageFragment.setCallback((BrowserActivity) activity);
			homePageFragment.showHomeContent();
		}else{
			uiHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					homePageFragment = (HomePageFragment) BaseUi.this.activity.getSupportFragmentManager().findFragmentById(R.id.home_page_fragment);
					if (homePageFragment!= null) {
						homePageFragment.setCallback((BrowserActivity) BaseUi.this.activity);
						homePageFragment.showHomeContent();
					}
				}
			}, 1500);
		}

		blackListPage = (TextView)mainContent.findViewById(R.id.black_list_page);
		// Only cached here; this stub is not inflated in the constructor.
		doneEditingStub = (ViewStub) rootContainer.findViewById(R.id.done_editing_stub);
		
		stub = (ViewStub)rootContainer.findViewById(R.id.url_clipboard_container_stub);
		if(stub!=null && stub.getParent() != null){
			stub.inflate();
		}
		urlClipboardContainer = (FrameLayout) rootContainer.findViewById(R.id.url_clipboard_container);
	}

	/**
	 * True only when the current tab has a video controller that reports it is playing.
	 */
	public boolean isVideoPlaying() {
		return currentTab != null && currentTab.getVideoController() != null && 
				currentTab.getVideoController().isPlaying();
	}
	
	public void stopVideo() {
		if (currentTab != null && currentTab.getVideoController() != null) {
			currentTab.getVideoController().stop();
		}
	}
	
	/**
	 * Passes the flag to the current tab's video controller and does nothing when there is no tab
	 * or no controller.
	 */
	public void setVideoPlaying(boolean play) {
		if (currentTab != null && currentTab.getVideoController() != null) {
			currentTab.getVideoController().setPlaying(play);
		}
	}

	/**
	 * The custom view is closed before the UI counts as paused, so a fullscreen video holder is
	 * not left over the decor view.
	 */
	@Override
	public void onPause() {
		if (isCustomViewShowing()) {
			hideCustomView();
		}
		paused = true;
	}

	/**
	 * Re-applies the tab manager's current tab, which re-attaches its views after the pause.
	 */
	@Override
	public void onResume() {
		paused = false;
		Tab tab = tabManager.getCurrentTab();
		if (tab != null) {
			setActiveTab(tab);
		}
	}
	
	/**
	 * Slide and touch tracking of the guide view are reset, since they belong to the layout before
	 * the configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		if(guideLayout != null){
			guideLayout.resetSlide();
			guideLayout.resetTouch();
		}
	}

	public Activity getActivity() {
		return this.activity;
	}

	public TabController getController() {
		return controller;
	}

	/**
	 * Back is consumed only while a custom view is showing; the controller handles it. In every
	 * other case this returns false.
	 */
	@Override
	public boolean handleBackPressed() {
		boolean handled = false;
		if (customView != null) {
			controller.onBackPressed();
			handled = true;
		}
		return handled;
	}

	/**
	 * Leaves bar fullscreen and opens the bottom bar menu unless a custom view is up. It returns
	 * true even when no menu was opened.
	 */
	@Override
	public boolean showMenu() {
		if (null != bottomNavBar && !isCustomViewShowing()) {
			setFullscreen(false);
			bottomNavBar.onShowMenuButtonClick();
		}
		return true;
	}

	/**
	 * Origins granted before are stored as true in the geolocation_permitted preferences and are
	 * allowed without a prompt. Otherwise a dialog asks: agreeing stores the grant and invokes the
	 * callback with allow true, and refusing invokes it with allow false and stores nothing, so
	 * the prompt appears again next time. Both answers pass retain as true to the WebView
	 * callback.
	 */
	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		final SharedPreferences prefs = activity.getSharedPreferences("geolocation_permitted", Context.MODE_PRIVATE);
		boolean allow = prefs.getBoolean(origin, false);
		if (!allow) {
			final CustomDialog dialog = new CustomDialog(activity);
			dialog.show();
			dialog.setNegativeText(activity.getResources().getString(R.string.geolocation_refuse));
			dialog.setPositiveText(activity.getResources().getString(R.string.geolocation_agree));
			// The dialog message names the requesting origin.
			String geomsg = String.format("网站 %s 请求您的位置信息。", origin);
			dialog.setMessage(geomsg);
			dialog.setPositiveListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// commit writes the grant synchronously, so the stored answer is in place
					// before the callback runs.
					prefs.edit().putBoolean(origin, true).commit();
					callback.invoke(origin, true, true);
				}
			});
			dialog.setNegativeListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					callback.invoke(origin, false, true);
				}
			});
		} else {
			callback.invoke(origin, true, true);
		}
	}

	/**
	 * Refreshes the navigation bar and tab view. Only when the selected tab is the current one
	 * does it go on to decide between the home page and the web view.
	 */
	@Override
	public void onTabSelected(Tab tab) {
		if (navigationBar != null) {
			navigationBar.onPageFinished(tab);
		}
		onTabPageStarted(tab);
		if (tab == currentTab) {
			showOrHideHomePage(tab);
		}
	}
	
	/**
	 * A deselected tab is marked paused; its views are detached elsewhere.
	 */
	@Override
	public void onTabUnselected(Tab tab) {
		if (tab != null) {
			tab.setPaused(true);
		}
	}

	/**
	 * Ignores tabs that are null or not valid. The forward button is refreshed only while the home
	 * page is showing.
	 */
	@Override
	public void onTabPageStarted(Tab tab) {
		if (tab != null && tab.isValid()) {
			if (navigationView != null) {
				navigationView.updateTabView(tab);
			}
			if (isHomePageShowing()) {
				bottomNavBar.showForwardButton();
			}
		}
	}

	/**
	 * Updates the tab title and resets the navigation bar title, but only when navigationView
	 * already exists.
	 */
	@Override
	public void onTabPageFinished(Tab tab) {
		if (tab != null && tab.isValid() && navigationView != null) {
			navigationView.updateTabTitle(tab);
			navigationBar.onPageTitleReset(tab);
			bottomNavBar.showForwardButton();
		}
	}

	/**
	 * Progress is drawn only for tabs that have a WebView and once a navigation view exists.
	 */
	@Override
	public void onTabLoadProgress(Tab tab) {
		if (tab != null && tab.isValid()) {
			if (tab.getWebView() != null && navigationView != null) {
				navigationView.updateTabProgress(tab);
			}
		}
	}

	@Override
	public void onTabReceivedTitle(Tab tab) {
		if (tab != null && tab.isValid()) {
			if (tab.getWebView() != null && navigationView != null) {
				navigationView.updateTabTitle(tab);
				bottomNavBar.showForwardButton();
			}
		}
	}

	/**
	 * For host lookup, connect, bad URL, unsupported scheme and file errors the tab view is left
	 * unchanged; any other error code, such as a timeout, refreshes it. The navigation bar gets
	 * onPageStarted for every error.
	 */
	@Override
	public void onTabReceivedError(Tab tab, int code, String uri) {
		if (navigationView != null) {
			if (!(code == WebViewClient.ERROR_HOST_LOOKUP || code == WebViewClient.ERROR_CONNECT
					|| code == WebViewClient.ERROR_BAD_URL || code == WebViewClient.ERROR_UNSUPPORTED_SCHEME || code == WebViewClient.ERROR_FILE)) {
				navigationView.updateTabView(tab);
			}
		}
		if (navigationBar != null) {
			navigationBar.onPageStarted(tab);
		}
	}

	@Override
	public void onTabClosed(Tab tab) {

	}

	/**
	 * Tab switching is always allowed at this level.
	 */
	@Override
	public boolean isTabSwitchAllowed() {
		return true;
	}

	public Tab getCurrentTab() {
		return this.currentTab;
	}

	/**
	 * Attaches the new tab before detaching the old one, then makes it current and refreshes the
	 * bars. switchingTab stays true for the whole switch. Removing UI_MSG_SWITCH_TAB first cancels
	 * any delayed switch to home that shouldShowHome queued for an earlier tab.
	 */
	@Override
	public void setActiveTab(Tab tab) {
		if (tab != null) {
			switchingTab = true;
			uiHandler.removeMessages(UI_MSG_SWITCH_TAB);
			attachTabView(tab);
			// The previous tab is detached only when it differs from the new one, and its WebView
			// loses the touch listener.
			if (tab != currentTab && currentTab != null) {
				detachTabView(currentTab);
				WebView webview = currentTab.getWebView();
				if (webview != null) {
					webview.setOnTouchListener(null);
				}
			}

			currentTab = tab;
			if (navigationView != null) {
				navigationView.bringToFront();
				navigationView.resetState();
				// A tab that is already fullscreen gets the stop icon on the fresh navigation bar.
				if (currentTab.isFullscreen()) {
					navigationView.getNavigationBar().setStopIcon();
				}
			}
			tab.getFocusTarget().requestFocus();
			// Each tab's error console follows the controller's global flag.
			showErrorConsole(tab, controller.isErrorConsoleShown());
			onTabSelected(tab);
			onTabPageStarted(tab);
			updateTabState(tab, false);
			switchingTab = false;
			if (null != bottomNavBar) {
				bottomNavBar.refreshBackButton();
			}
		}
	}

	@Override
	public void onTabsChanged(List<Tab> tabs) {

	}

	/**
	 * Views are torn down only when the removed tab is the current one; other tabs have no views
	 * in mainContent.
	 */
	@Override
	public void onTabRemoved(Tab tab) {
		if (currentTab == tab) {
			detachTabView(tab);
			currentTab = null;
		}
	}
	
	@Override
	public void onTabDetached(Tab tab) {
		detachTabView(tab);
	}

	@Override
	public void onTabAttached(Tab tab) {
		attachTabView(tab);
	}
	
	/**
	 * Places the tab's WebView in the webview_wrapper of its content view, and the content view in
	 * mainContent, first removing each from any other parent. The guide view, page-slide listener
	 * and a new WebNavigationController are wired only when the WebView had to move. A new
	 * BrowserNavigationView is built on every call. Tabs without a WebView are ignored.
	 */
	protected void attachTabView(Tab tab) {
		if (null == tab || tab.getWebView() == null) {
			return;
		}
		View contentView = tab.getContentView();
		WebView webview = tab.getWebView();
		FrameLayout wrapper = (FrameLayout) contentView.findViewById(R.id.webview_wrapper);
		ViewGroup parent = (ViewGroup) webview.getParent();
		if (parent != wrapper) {
			if (parent != null) {
				parent.removeView(webview);
			}
			// A playing video view is detached while the WebView moves and attached again
			// afterwards.
			if (tab.getVideoController().isPlaying()) {
				tab.detachVideoView();
			}
			wrapper.addView(webview);
			guideLayout = (GuideForwardOrBackView) contentView.findViewById(R.id.guide_layout);
			tab.setGuideView(guideLayout);
			((BrowserWebView)webview).setPageSlideTouchListener(guideLayout);
			forwardBackListener = new WebNavigationController();
			forwardBackListener.attachActivity((BrowserActivity)activity);
			guideLayout.setForwardOrBackListener(forwardBackListener);
			// The home page uses the same guide view as the tab.
			homePageFragment.setGuideView(guideLayout);
			if (tab.getVideoController().isPlaying()) {
				tab.attachVideoView();
			}
		}
			
		parent = (ViewGroup) contentView.getParent();
		if (parent != mainContent) {
			if (parent != null) {
				parent.removeView(contentView);
			}
			mainContent.addView(contentView, LayoutParamsUtil.MATCH_PARENT_PARAMS);
		}
		// The controller is notified only after both views are in place.
		controller.notifyTabAttached(tab);
		// The title bar container always comes from the tab just attached.
		titlebarContainer = (FrameLayout) contentView.findViewById(R.id.fixed_titlebar_container);
		navigationView = new BrowserNavigationView(activity, controller, this, mainContent);
		setTitlebarVisibility(View.VISIBLE);
		navigationBar = navigationView.getNavigationBar();
		ViewGroup webViewWrapper = (FrameLayout) contentView.findViewById(R.id.webview_wrapper);
		// Removing the listener before adding it keeps a single registration when the same wrapper
		// is attached again.
		webViewWrapper.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
		webViewWrapper.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
		// The toggle is raised above the content view that was just added.
		if (fullScreenToggle != null) {
			fullScreenToggle.bringToFront();
		}
	}

	/**
	 * Changes the back button's active state, not the visibility of the bar.
	 */
	public void setBottomNavVisible(boolean visible) {
		if (null != bottomNavBar) {
			bottomNavBar.setBackButtonActive(visible);
		}
	}

	/**
	 * Works only on tabs with a WebView. It removes the WebView from its wrapper and the content
	 * view from mainContent, asks the controller to refresh and release the tab, and drops the
	 * tab's error console view when one is returned.
	 */
	private void detachTabView(Tab tab) {
		if (tab != null) {
			WebView webView = tab.getWebView();
			View container = tab.getContentView();
			if (webView != null) {
				((FrameLayout) container.findViewById(R.id.webview_wrapper)).removeView(webView);
				mainContent.removeView(container);
				controller.refreshTabs();
				controller.releaseTab(tab);
				ErrorConsoleView error = tab.getErrorConsole(false);
				if (error != null) {
					errorConsole.removeView(error);
				}
			}
		}
	}

	/**
	 * Inflates the tab layout on first use without attaching it (attachTabView adds it later).
	 * When the tab still holds a different WebView than the new one, that old WebView is removed
	 * from the wrapper.
	 */
	@Override
	public void prepareTabView(Tab t, WebView webView) {
		if (t != null) {
			View container = t.getContentView();
			if (container == null) {
				container = activity.getLayoutInflater().inflate(R.layout.tab, mainContent, false);
				t.setContentView(container);
			}
			if (t.getWebView() != webView && t.getWebView() != null) {
				((FrameLayout) container.findViewById(R.id.webview_wrapper)).removeView(t.getWebView());
			}
		}
	}

	@Override
	public void removeCustomView(View view) {
		mainContent.removeView(view);
		controller.refreshTabs();
	}

	/**
	 * A view can have only one parent, so it is removed from its current one before being added to
	 * mainContent.
	 */
	@Override
	public void addFullscreenView(View view) {
		if(view.getParent() != null){
			((ViewGroup)view.getParent()).removeView(view);
		}
		mainContent.addView(view, LayoutParamsUtil.MATCH_PARENT_PARAMS);
	}

	/**
	 * Tabs are refreshed on focus changes only while the controller reports a transition.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus, boolean hasMenu) {
		if (controller.isTransitioning()) {
			controller.refreshTabs();
		}
	}

	public BrowserNavigationView getNavigationView() {
		return navigationView;
	}

	public BottomNavBarLayout getBottomNavBar() {
		return bottomNavBar;
	}

	/**
	 * A second custom view request while one is showing is refused at once through its callback.
	 * Otherwise the view is wrapped in a FullscreenHolder on the decor view, the bars and window
	 * go fullscreen, the web view is made invisible and the requested orientation is applied;
	 * hideCustomView reverses these steps.
	 */
	@Override
	public void showCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
		if (customView != null && callback != null) {
			callback.onCustomViewHidden();
			return;
		}

		// Save the current orientation
		originalOrientation = activity.getRequestedOrientation();

		FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
		fullscreenContainer = new FullscreenHolder(activity);
		fullscreenContainer.addView(view, LayoutParamsUtil.MATCH_PARENT_PARAMS);
		// The holder is added on top of the decor view's children. Its onTouchEvent returns true, so
		// touches on it never fall through to views beneath it.
		decorView.addView(fullscreenContainer, LayoutParamsUtil.MATCH_PARENT_PARAMS);
		customView = view;
		// setFullscreen hides the bars (it has no effect on the home page), then setFullscreenMode
		// sets the window flag and system bar tint.
		setFullscreen(true);
		setFullscreenMode(decorView, true);
		// Requires a current tab with a WebView.
		getCurrentWebView().setVisibility(View.INVISIBLE);
		customViewCallback = callback;
		
		activity.setRequestedOrientation(requestedOrientation);
	}
	
	/**
	 * Entering sets FLAG_FULLSCREEN, a black system bar tint, and hides the navigation view, the
	 * toggle and the default browser tooltip. Leaving clears the flag, shows the navigation view,
	 * restores the tint, and shows the tooltip again only if DefaultBrowserHelper reports it
	 * shown.
	 */
	private void setFullscreenMode(final View decor, boolean enter) {
		if (enter) {
	        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        ((BrowserActivity)activity).changeSystemBarTint(R.color.black);
	        if (navigationView != null) {
	        	navigationView.setVisibility(View.GONE);
	        }
	        hideFullScreenToggle();
			defaultBrowserTooltipContainer.setVisibility(View.GONE);
		} else {
	        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        if (navigationView != null) {
	        	navigationView.setVisibility(View.VISIBLE);
	        }
	        ((BrowserActivity)activity).setSystemBarTint(activity);
			if (DefaultBrowserHelper.isTooltipShown()) {
				defaultBrowserTooltipContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The web view is made visible in every case; the remaining steps run only while a custom view
	 * exists. The callback is notified after the holder is removed, and the saved orientation is
	 * restored last.
	 */
	@Override
	public void hideCustomView() {
		getCurrentWebView().setVisibility(View.VISIBLE);
		if (customView != null) {
			setFullscreen(false);

			FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
			if (fullscreenContainer != null) {
				decorView.removeView(fullscreenContainer);
				setFullscreenMode(decorView, false);
			}
			fullscreenContainer = null;
			customView = null;
			customViewCallback.onCustomViewHidden();
			activity.setRequestedOrientation(originalOrientation);
		}
	}

	@Override
	public boolean isCustomViewShowing() {
		return customView != null;
	}
	
	@Override
	public boolean isCustomViewHidden() {
		return customView == null;
	}

	/**
	 * Pre-load and post-load pass a delayed play check (true), while setActiveTab passes false.
	 */
	@Override
	public void onTabPreLoad(Tab tab) {
		updateTabState(tab, true);
	}

	@Override
	public void onTabPostLoad(Tab tab) {
		updateTabState(tab, true);
	}

	/**
	 * No-op hook for subclasses.
	 */
	protected void updateTabState(Tab tab, boolean playCheckDelay) {}

	@Override
	public boolean onCreateMenu(Menu menu) {
		return true;
	}

	public void onPrepareMenu(Tab  tab, Menu menu) {}

	@Override
	public void onShowHome() {
	}

	@Override
	public void onHideHome() {
	}

	@Override
	public void onNightModeChanged(boolean nightMode) {
	}

	@Override
	public void onFullscreenChanged(boolean fullscreen) {}

	@Override
	public void onMenuVisibilityChanged(Menu menu, boolean visible) {
	}

	/**
	 * Each show call switches the console level: a level above 0 becomes 0, and level 0 becomes 2.
	 * For example, a console at level 2 shown again drops to 0. The view is removed from
	 * errorConsole before being added back so it never has two parents.
	 */
	@Override
	public void showErrorConsole(Tab t, boolean show) {
		if (t != null) {
			ErrorConsoleView error = t.getErrorConsole(true);
			if (show) {
				if (error.getLevel() > 0) {
					error.setLevel(0);
				} else {
					error.setLevel(2);
				}
				if (error.getParent() != null) {
					errorConsole.removeView(error);
				}
				errorConsole.addView(error, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			} else {
				errorConsole.removeView(error);
			}
		}
	}
	
	/**
	 * Inflated once without a parent and reused by later callers.
	 */
	@Override
	public View getVideoLoadingView() {
		if (videoLoadingView == null) {
			videoLoadingView = LayoutInflater.from(activity).inflate(
					R.layout.video_loading_progress, null);
		}
		return videoLoadingView;
	}
	
	@Override
	public void showMaxTabsWarning() {
		Toast warning = Toast.makeText(activity, activity.getString(R.string.max_tabs_warning), Toast.LENGTH_SHORT);
		warning.show();
	}
	
	/**
	 * Null when there is no current tab or the tab has no WebView.
	 */
	protected WebView getCurrentWebView() {
		return (currentTab != null) ? currentTab.getWebView() : null;
	}

	/**
	 * Created on first entry to bar fullscreen and added to mainContent only while in that mode.
	 */
	private FullScreenToggleView fullScreenToggle;
	
	/**
	 * Guide view of the last attached tab, reset by onConfigurationChanged.
	 */
	private GuideForwardOrBackView guideLayout;
	
	private WebNavigationController forwardBackListener;
	
	/**
	 * The toggle is built once. It is added only when it has no parent and createLayoutParams
	 * returns params, so repeated enterFullscreen calls never add it twice.
	 */
	private void initFullScreenToggle() {
		if (fullScreenToggle == null) {
			fullScreenToggle = new FullScreenToggleView(activity);
			fullScreenToggle.setBaseUi(this);
			fullScreenToggle.setImageResource(R.drawable.dra_octopus_create_bg);
		}
		if (fullScreenToggle.getParent() == null) {
			FrameLayout.LayoutParams lp = fullScreenToggle.createLayoutParams(activity, mainContent);
			if (lp != null) {
				mainContent.addView(fullScreenToggle, lp);
				fullScreenToggle.setLayoutParams(lp);
				fullScreenToggle.bringToFront();
			}
		}
	}

	/**
	 * True only while setActiveTab is running.
	 */
	private boolean switchingTab;

	/**
	 * Message code sent by shouldShowHome and handled in handlerMessage.
	 */
	private static final int UI_MSG_SWITCH_TAB = 2;
	
	/**
	 * Has no effect while the home page is showing; otherwise it routes to enterFullscreen or
	 * exitFullscreen.
	 */
	@Override
	public void setFullscreen(boolean full) {
		if(!isHomePageShowing()){
			if (full) {
				enterFullscreen();
			} else {
				exitFullscreen();
			}
		}
		
	}
	
	/**
	 * Keeps the title bar visible but at its fullscreen height and hides the navigation bar.
	 * Popups are dismissed before the bottom bar is removed, and the tooltip's bottom margin drops
	 * to 0 because the bar is gone. The fullscreen toggle is added last.
	 */
	private void enterFullscreen() {
		if(!isHomePageShowing()){
			if(titlebarContainer != null){
				titlebarContainer.setVisibility(View.VISIBLE);
				titlebarContainer.getLayoutParams().height = (int) getActivity().getResources()
						.getDimension(R.dimen.top_title_bar_hight_fullscreen);
			}
			if(navigationBar != null){
				navigationBar.setVisibility(View.GONE);
			}
		}
		bottomNavBar.dismissPopups();
		removeBottomNavView(bottomNavBar);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) defaultBrowserTooltipContainer.getLayoutParams();
		lp.bottomMargin = 0;
		initFullScreenToggle();
	}
	
	/**
	 * Restores the navigation bar and normal title bar height, puts the bottom bar back, raises
	 * the tooltip by 48 dp so it clears the bar, and removes the toggle.
	 */
	private void exitFullscreen() {
		if(!isHomePageShowing()){
			if(navigationBar != null){
				navigationBar.setVisibility(View.VISIBLE);
			}
			if(titlebarContainer != null){
				titlebarContainer.getLayoutParams().height = (int) getActivity().getResources()
						.getDimension(R.dimen.top_title_bar_hight);
			}
		}
		addBottomNavView(bottomNavBar);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) defaultBrowserTooltipContainer.getLayoutParams();
		lp.bottomMargin = DeviceInfo.dpToPx(getActivity(), 48.0F);
		hideFullScreenToggle();
	}
	
	private void hideFullScreenToggle() {
		if (fullScreenToggle != null) {
			mainContent.removeView(fullScreenToggle);
		}
	}

	public boolean isCurrentTabInFullscreen() {
		return currentTab != null && currentTab.isFullscreen();
	}	
	
	/**
	 * Only UI_MSG_SWITCH_TAB is handled. It asks the tab manager's current tab, not the cached
	 * currentTab, to show its pending home page.
	 */
	@Override
	public void handlerMessage(Message msg) {
		if (msg.what == UI_MSG_SWITCH_TAB) {
			Tab tab = tabManager.getCurrentTab();
			if (tab != null) {
				tab.showPendingHome();
			}
		}
	}
	
	/**
	 * The flag is ignored; the controller always receives a back press.
	 */
	@Override
	public void onBackPressedHandled(boolean back) {
		controller.onBackPressed();
	}
	
	/**
	 * Only views without a parent are added, so repeated calls do not throw. A tab must be
	 * attached first so titlebarContainer exists.
	 */
	public void addTitlebarView(View view) {
		if (view != null && view.getParent() == null) {
			titlebarContainer.addView(view);
		}
	}
	
	/**
	 * Skips views that already have a parent, so the keyboard listener can call this on every
	 * layout pass.
	 */
	public void addBottomNavView(View view) {
		if (view != null && view.getParent() == null) {
			bottomNavbarContainer.addView(view);
		}
	}
	
	public void removeBottomNavView(View view) {
		if (view != null) {
			bottomNavbarContainer.removeView(view);
		}
	}
	
	/**
	 * mainContent's layout params must be LinearLayout params. They are reset only when the margin
	 * changes, to avoid needless relayouts.
	 */
	public void setContentTopMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainContent.getLayoutParams();
		if (lp.topMargin != margin) {
			lp.topMargin = margin;
			mainContent.setLayoutParams(lp);
		}
	}

	@Override
	public void onUrlChanged(String url) {}
	
	/**
	 * Runs on every layout pass of the attached webview_wrapper. It acts only outside settings
	 * fullscreen mode, the home page and custom views, and estimates the keypad height as root
	 * view height minus the visible frame bottom. For example, a root height of 1920 with a
	 * visible bottom of 1100 gives 820, which is above 200, so the bottom bar is removed; a bottom
	 * of 1920 gives 0, so the bar is added back.
	 */
	ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
        	if (!BrowserSettings.getInstance().isFullscreenMode() && (!BaseUi.this.isHomePageShowing())  && (!BaseUi.this.isCustomViewShowing())) {
	            Rect r = new Rect();
	            mainContent.getWindowVisibleDisplayFrame(r);
	            int screenHeight = mainContent.getRootView().getHeight();
	
	            // r.bottom is the position above soft keypad or device button.
	            // if keypad is shown, the r.bottom is smaller than that before.
	            int keypadHeight = screenHeight - r.bottom;
	
	            if (keypadHeight > 200) {
	                // keyboard is opened
	                if (bottomNavbarContainer != null) {
	                	removeBottomNavView(bottomNavBar);
	                }
	            }
	            else {
	                // keyboard is closed
	                if (bottomNavbarContainer != null) {
	                	addBottomNavView(bottomNavBar);
	                }
	            }
        	}
        }
    };

	/**
	 * Returns false only for a non-null tab without a pending home page. For a tab with a pending
	 * home page, it queues UI_MSG_SWITCH_TAB after 500 ms and returns true; a null tab also
	 * returns true.
	 */
	private boolean shouldShowHome(Tab tab) {
		if (tab != null) {
			if (tab.isHomePending()) {
				uiHandler.sendEmptyMessageDelayed(UI_MSG_SWITCH_TAB, 500);
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Runs only when shouldShowHome returns false. It uses the original URL when that is an about
	 * URL, otherwise the current URL, and maps it to an about page id. Id 0 shows the blacklist
	 * page or the web view, ids 1 and 2 show the home page, 3 shows a toast with version and
	 * channel, and 4 opens BuildConfigActivity. The back button is refreshed after any of these
	 * ids.
	 */
	private void showOrHideHomePage(Tab tab) {
		if (null != tab) {
			if(!shouldShowHome(tab)){
				String url;
				if(AboutUrls.isAboutUrl(tab.getOriginalUrl())){
					url = tab.getOriginalUrl();
				}else{
					url = tab.getUrl();
				}
				Logger.warn("wb", "showOrHideHomePage.........url:"+url);
				int aboutPage = AboutUrls.getAboutPageId(url);
				switch (aboutPage) {
				case 0:
					if(tab.isBlacklisted()){
						showBlacklistPage(tab);
					}else{
						hideHomeShowWebView();
					}
					break;
				case 1:
				case 2:
					showHomeHideWebView();
					break;
				case 3: {
					String versionInfo = "version：" + PackageUtil.getVersionName() + "\t code:" + PackageUtil.getVersionCode()
							+ "\t channel:" + PackageUtil.getChannel(activity);
					CustomToast.showLong(activity, versionInfo);
				}
					break;
				case 4: {
					activity.startActivity(new Intent(activity, BuildConfigActivity.class));
				}
					break;
				default:
					break;
				}

				if (null != bottomNavBar) {
					bottomNavBar.refreshBackButton();
				}
			}
		}
	}
	
	/**
	 * Stops the current load first. When AboutUrls.containsHistoryUrl is false, the bundled
	 * blacklist asset is loaded into the tab. Otherwise the home page is shown with the blacklist
	 * text over it and a blacklist title in the navigation bar.
	 */
	private void showBlacklistPage(Tab tab) {
		if(tab != null){
			Logger.warn("wb", "blacklist show blacklist page.........url:"+tab.getUrl());
			tab.getWebView().stopLoading();
			if(!AboutUrls.containsHistoryUrl(tab)){
				controller.loadUrl(tab, "file:///android_asset/html/blacklist_page.html");
			}else{
				Logger.warn("wb", "blacklist isInBackForwardList:"+tab.getUrl());
				showHomeHideWebView();
				setBlackListVisible(true);
				navigationBar.updateTitleBar(tab, activity.getString(R.string.black_page_title));
			}
		}
	}
	
	/**
	 * Showing hides the home fragment before revealing the text. Hiding only hides the text and
	 * leaves the fragment as it was.
	 */
	public void setBlackListVisible(boolean visible){
		if(visible){
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.hide(homePageFragment);
			ft.commitAllowingStateLoss();
			blackListPage.setVisibility(View.VISIBLE);
		}else{
			blackListPage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reveals the home page fragment, hides the title bar and the web view
	 * wrapper, and leaves fullscreen. The system bar tint is applied only when no fullscreen page,
	 * news page, open screen or nav-site editor is visible.
	 */
	private void showHomeHideWebView() {
		setBlackListVisible(false);
		setTitlebarVisibility(View.GONE);
		showHomePageFragment();
		if(currentTab != null){
			currentTab.getContentView().findViewById(R.id.webview_wrapper).setVisibility(View.GONE);
		}
		// exitFullscreen is called directly because setFullscreen does nothing once the home
		// fragment is visible, which it is at this point.
		exitFullscreen();
		controller.setNavigationHidden(true);
		if (!isFullscreenPage() && !isNewsPageShowing() && !isOpenScreenVisible()
					&& homePageFragment != null && !homePageFragment.isNavSiteEditVisible()) {
		    ((BrowserActivity)activity).setSystemBarTint(activity);
		}
	}
	
	/**
	 * Skipped when the activity is finishing. commitAllowingStateLoss avoids an exception after
	 * state is saved, and executePendingTransactions applies the change at once, so
	 * isHomePageShowing is correct right after this call. An IllegalStateException from that call
	 * is printed and swallowed.
	 */
	protected void showHomePageFragment() {
		if (!activity.isFinishing()) {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.show(homePageFragment);
			ft.commitAllowingStateLoss();
			try {
				activity.getSupportFragmentManager().executePendingTransactions();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void setBottomNavbarVisibility(int visibility) {
		bottomNavbarContainer.setVisibility(visibility);
	}
	
	public void setTitlebarVisibility(int visibility) {
		if(titlebarContainer != null){
			titlebarContainer.setVisibility(visibility);
		}
	}
	
	/**
	 * Refreshes the home content when it holds news and resets the news state. It then hides the
	 * fragment without animation, shows the web view wrapper and title bar, and sends a back press
	 * to the controller through onBackPressedHandled. A translucent system bar is applied unless a
	 * fullscreen page or the open screen is visible.
	 */
	private void hideHomeShowWebView(){
		setBlackListVisible(false);
		if(getHomePageFragment()!=null && getHomePageFragment().hasNewsContent()){
			getHomePageFragment().refreshMainContent();
		}
		resetNewsState();
		hideHomePageFragment(false);
		if(currentTab != null){
			currentTab.getContentView().findViewById(R.id.webview_wrapper).setVisibility(View.VISIBLE);
		}
		onBackPressedHandled(false);
		setTitlebarVisibility(View.VISIBLE);
        if (!isFullscreenPage() && !isOpenScreenVisible()) {
            ((BaseActivity)getActivity()).setSystemBarTranslucentForWebViewFragment(getActivity());
        }
	}
	
	/**
	 * The slide animations are used only when leaving from the news page.
	 */
	protected void hideHomePageFragment(boolean isFromNews) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		if(isFromNews){
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		ft.hide(homePageFragment);
		ft.commitAllowingStateLoss();
		try {
			activity.getSupportFragmentManager().executePendingTransactions();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	
	public HomePageFragment getHomePageFragment() {
		return homePageFragment;
	}
	public boolean isOpenScreenVisible(){
		return openScreenContainer!=null && openScreenContainer.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * True only for a non-null tab whose URL AboutUrls.isNotAboutUrl rejects.
	 */
	public boolean hasValidUrl(Tab tab){
		return tab != null && !AboutUrls.isNotAboutUrl(tab.getUrl());
	}
	
	/**
	 * True when the fragment exists and is not hidden.
	 */
	@Override
	public boolean isHomePageShowing(){
		return (homePageFragment != null) && (!homePageFragment.isHidden());
	}
	
	/**
	 * Back presses close the nav site editor first, then collapse the expanded panel, and only
	 * then start exit. Exit uses quick exit by default unless the QuickExit preference is false.
	 */
	@Override
	public void onBackKeyPressed() {
		if (homePageFragment.isNavSiteEditVisible()) {
			homePageFragment.dismissNavSiteEdit();
		} else if(homePageFragment.isPanelExpanded()) {
			homePageFragment.collapsePanel();
		} else {
			if(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("QuickExit", true)){
				quickExit();
			}else{
				showExitConfirmDialog();
			}
		}
	}
	
	/**
	 * Each press increments the count and schedules a reset 1000 ms after that press. A second
	 * press before the reset reaches 2 and exits. For example, presses at 0 ms and 600 ms exit the
	 * app, while a press at 1100 ms comes after the first reset and only shows the toast again.
	 */
	private void quickExit() {
		backPressCount ++;
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				backPressCount = 0;
			}
		}, 1000);
		if(backPressCount >1){
			activity.finish();
			AppUtils.exitApp(activity);
		}else{
			new CustomToast(activity).showMessage(activity.getString(R.string.press_oncemore_exit_app));
		}
	}
	
	/**
	 * Confirming stores the checkbox state as QuickExit, so a checked box makes later back presses
	 * use quickExit instead of this dialog. Only the confirm button has a listener set here.
	 */
	private void showExitConfirmDialog() {
		final CustomDialog dialog = new CustomDialog(activity, R.layout.dialog_delall_download);
		dialog.show();
		dialog.setMessage(R.string.exit_app_msg);
		final CheckBox deleteCheckBox = (CheckBox) dialog.findViewById(R.id.deleteFileCheckBox);
		deleteCheckBox.setText(R.string.download_no_prompt_anymore);
		dialog.setPositiveListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean("QuickExit", deleteCheckBox.isChecked()).commit();
                activity.finish();
				AppUtils.exitApp(activity);
			}
		});
	}
	
	public int getNavigationHeight() {
		return (navigationView != null) ? navigationView.getHeight() : 0;
	}
	
	/**
	 * Uses the controller's WebView title and falls back to the current tab's original URL when
	 * the title is null or empty.
	 */
	public String getPageTitle() {
		WebView view = controller.getWebView();
		String ret = null;
		if (view != null) {
			ret = view.getTitle();
		}
		if (TextUtils.isEmpty(ret)) {
			if (controller != null && controller.getCurrentTab() != null) {
				ret = controller.getCurrentTab().getOriginalUrl();
			}
		}
		return ret;
	}

	/**
	 * Returns null when the controller has no WebView.
	 */
	public String getPageUrl() {
		WebView view = controller.getWebView();
		String ret = null;
		if (view != null) {
			ret = view.getUrl();
		}
		Log.d("fav", "url is :" + ret);
		return ret;
	}
	
	/**
	 * The parent is the parent tab of the controller's current tab; the result is null when there
	 * is no such tab or it has no WebView.
	 */
	public String getParentPageUrl() {
		String ret = null;
		Tab parent = null;
		if (controller != null && getParentTab() != null) {
			parent = getParentTab().getParent();
		}
		if (parent != null) {
			WebView view = parent.getWebView();
			if (view != null) {
				ret = view.getUrl();
			}
		}
		Log.d("fav", "parent url is :" + ret);
		return ret;
	}
	
	/**
	 * Falls back to the parent tab's original URL when its WebView title is missing or empty.
	 */
	public String getParentPageTitle() {
		String ret = null;
		Tab parent = null;
		
		if (controller != null && getParentTab() != null) {
			parent = getParentTab().getParent();
		}
		if (parent != null) {
			WebView view = parent.getWebView();
			if (view != null) {
				ret = view.getTitle();
			}
			if (TextUtils.isEmpty(ret)) {
				ret = parent.getOriginalUrl();
			}
		}
		return ret;
	}
	
	public Tab getParentTab(){
		return controller.getCurrentTab();
	}
	
	/**
	 * The controller must be a Controller for this cast to succeed.
	 */
	public void updateNightMode(){
		applyNightMode(((Controller)getController()).isNightMode());
	}
	
	/**
	 * The home page without news gets the system bar tint unless the open screen is visible; every
	 * other state gets the translucent bar for the web view. Night mode is then passed to the
	 * navigation views, the bottom bar, the BrowserFrame listener, the home fragment and the done
	 * bar.
	 */
	public void applyNightMode(boolean nightMode){
		if(activity != null){
			if (isHomePageShowing() && !isNewsPageShowing()) {
				if(!isOpenScreenVisible()){
					((BaseActivity)activity).setSystemBarTint(activity);
				}
			} else {
			    ((BaseActivity)activity).setSystemBarTranslucentForWebViewFragment(activity);
			}
		}

		if(getNavigationView() != null && getNavigationView().getNavigationBar() !=null){
			getNavigationView().getNavigationBar().setToNightMode(nightMode);
			getNavigationView().setToNightMode(nightMode);
		}
		getBottomNavBar().setNightMode(nightMode);
		if(((BrowserFrame)this).getNightModeListener() != null){
			((BrowserFrame)this).getNightModeListener().onNightModeChanged(nightMode);	
		}
		homePageFragment.applyNightMode(nightMode);
		applyDoneBarNightMode(nightMode);
	}
	
	/**
	 * The done bar colours change only when its view exists; the progress bar and a playing video
	 * follow the same mode.
	 */
	private void applyDoneBarNightMode(boolean nightMode) {
		if(nightMode){
			if(doneEditingView!= null){
				doneEditingDivider.setBackgroundResource(R.color.bottom_done_bar_top_divider_background_night);
				doneEditingText.setTextColor(activity.getResources().getColor(R.color.bottom_done_bar_text_color_night));
				doneEditingText.setBackgroundResource(R.color.bottom_done_bar_background_night);
			}
		}else{
			if(doneEditingView!= null){
				doneEditingView.findViewById(R.id.top_divider).setBackgroundResource(R.color.bottom_done_bar_top_divider_background_day);
				doneEditingText.setTextColor(activity.getResources().getColor(R.color.bottom_done_bar_text_color_day));
				doneEditingText.setBackgroundResource(R.color.bottom_done_bar_background_day);
			}
		}
		if(navigationView != null){
			navigationView.setProgressBarNight(nightMode);
		}
		if(isVideoPlaying()){
			currentTab.getVideoController().setNightMode(nightMode);
		}
	}
	
	public void hideDoneEditingView() {
		if(doneEditingView!= null){
			doneEditingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Expands the home fragment's panel, which covers the home content.
	 */
	public void hideHomePageContent() {
		homePageFragment.expandPanel();
	}
	
	public void refreshHomePage(){
		if(homePageFragment != null){
			homePageFragment.refreshNews();
		}
	}
	
	/**
	 * True only when the fragment exists, is added and has its panel expanded.
	 */
	@Override
	public boolean isNewsPageShowing() {
		return homePageFragment != null && homePageFragment.isAdded() ? homePageFragment.isPanelExpanded() : false;
	}

	
	/**
	 * With news showing on the home page, the panel collapses and the exit is reported unless the
	 * click repeats too fast. Otherwise the controller's current tab is told to hide its news.
	 */
	public void onBackFromNews() {
		if(isHomePageShowing() && isNewsPageShowing()){
			homePageFragment.collapsePanel();
			if(!AppUtils.isFastRepeatClick()){
				StatsReporter.report(new String[] { "news_pages_exit","news_pages_exit_navbarback" });
			}
		}else{
			controller.getCurrentTab().hideNews();
		}		
	}

	public FrameLayout getRootContainer() {
		return rootContainer;
	}
}
