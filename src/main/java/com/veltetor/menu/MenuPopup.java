/*
 * Drives the browser's pop-up menu: it attaches an OftenMenuView to the activity's popup
 * container, animates it open and shut with a rebound spring, and routes the view's button
 * callbacks to browser actions, preference writes and stats events. The spring value runs from 1,
 * which is closed (content pushed down by menuHeight, shadow transparent), to 0, which is open.
 * show targets 0, hide targets 1, and handler message 0 finishes a close by detaching the view.
 * Each show rebinds account info, the menu ad banner, toolbar enabled states, night theme and the
 * active download count. Night-mode preference changes and Otto bus wifi events feed back into the
 * view while registered.
 */
package com.veltetor.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.account.UserCenterActivity;
import com.veltetor.account.session.LoginSession;
import com.veltetor.browser.BrowserContract;
import com.veltetor.browser.bookmark.HistoryAndFavoriteActivity;
import com.veltetor.database.UrlEnterInputDatabase;
import com.veltetor.download.ui.DownLoadPagerActivity;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.homepages.weather.WeatherADNetData;
import com.veltetor.setting.SettingsActivity;
import com.veltetor.stats.StatsReporter;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.BackgroundExecutor;
import com.veltetor.utils.BooleanCallback;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.GifLoader;
import com.veltetor.utils.ImageLoadUtil;
import com.veltetor.utils.Logger;
import com.veltetor.utils.MainThreadBus;
import com.veltetor.utils.NightModeUtil;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.utils.RecentUrls;
import com.veltetor.webframe.BaseUi;
import com.veltetor.webframe.BrowserFrame;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.webframe.Controller;
import com.veltetor.widget.CheckableImageView;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.DialogWipeDataView;
import com.veltetor.wifi.WifiAdHelper;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;

import java.io.File;

@SuppressLint("NewApi")
public class MenuPopup implements BrowserFrame.WebFrameListener {

	private final Activity activity;
	private final BaseUi baseUi;

	// UI
	private FrameLayout popupContainer;
	private final OftenMenuView menuView;

	// Animation
	private final Spring spring;
	/**
	 * Given in dp here and scaled to pixels once in the constructor. The spring maps value 1 to a
	 * translation of menuHeight and value 0 to minOffset, so the open menu still sits minOffset
	 * below its resting top.
	 */
	private float menuHeight = 250f;
	private float minOffset = 30f;
	private boolean menuOpening = false;

	/**
	 * Bound to the looper of the thread that builds this popup. Its callback only sees plain
	 * message 0, sent by hide and onSpringAtRest. The Runnables that show posts run directly and
	 * never reach handleMessage.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message 0 finishes a close. It hides and detaches the root view and sets the end
			// value back to 1 so the next show passes its guard. It runs after the spring rests
			// or 150 ms after hide, whichever comes first.
			if (menuView.getRootView() != null
					&& menuView.getRootView().getVisibility() == View.VISIBLE) {
				menuView.getRootView().setVisibility(View.INVISIBLE);
				popupContainer.removeAllViews();
				spring.setEndValue(1.0d);
			}
			return false;
		}
	});

	// Night mode
	private boolean nightMode;

	// Preferences
	private final SharedPreferences prefs;
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly. A listener
	 * reachable only through the registration could be collected and stop firing.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener prefListener;

	// Account
	private final LoginSession accountManager;

	// Top bar
	private int topBarHeight = 0;

	// Weather ads
	private WeatherADNetData weatherAd;

	// Dialog
	private Dialog dialog;

	// Event bus
	private boolean registered;

	/**
	 * Callback handed to the controller's toggleNightMode. A true result enables night mode on the
	 * activity's night view and a false result disables it. The activity must be a BrowserActivity
	 * for the casts to succeed.
	 */
	private final BooleanCallback nightListener = new BooleanCallback() {

		public void onResult(boolean nightMode) {
			if (nightMode) {
				NightModeUtil.enableNightMode((BrowserActivity) activity,
						false, ((BrowserActivity) activity).getNightView(),
						((BrowserActivity) activity).getController());
			} else {
				NightModeUtil.disableNightMode(activity,
						false, ((BrowserActivity) activity).getNightView(),
						((BrowserActivity) activity).getController());
			}
		}
	};

	/**
	 * Ad-supplied login prompt saved by bindLoginInfo. bindAccountInfo shows it to logged-out
	 * users in place of the default string.
	 */
	private String loginTitle;
	/**
	 * Only ever set to true in this class, by bindDuibaAd. onLoginClick passes it to
	 * UserCenterActivity as the "isNeedGenerateUrl" extra.
	 */
	private boolean hasDuibaAd;

	public MenuPopup(Activity act, BaseUi ui) {
		activity = act;
		baseUi = ui;
		accountManager = LoginSession.getInstance();
		menuView = new OftenMenuView(activity, this);

		Resources res = activity.getResources();
		// Shadow top margin used by show when a web page, not the home page, is under the menu.
		topBarHeight = res.getDimensionPixelSize(R.dimen.top_title_bar_hight);

		// Find the containers and views
		findPopupContainer();

		// Watch the night mode preference
		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {
				// Only this key changes the menu theme; every other preference change is ignored.
				if ("reader_mode_night_53".equals(key))
					setNightMode(prefs.getBoolean(key, false));
			}
		};

		// prefs is assigned after the listener is built, which is fine because the listener reads
		// prefs only when it fires, and that can happen only after the registration below.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		setNightMode(BrowserSettings.getInstance().isNightMode());

		// Example: at density 3, menuHeight becomes 750 px and minOffset becomes 90 px.
		float density = DeviceInfo.getDensity(activity);
		menuHeight *= density;
		minOffset *= density;

		spring = SpringSystem.create().createSpring();
		SpringHandler springHandler = new SpringHandler();

		// Setting both end and current value to 1 starts the spring at rest in the closed state,
		// so show's guard (end value 0 means already open) passes on the first call.
		spring.setEndValue(1.0d);
		spring.setCurrentValue(1.0d);
		spring.addListener(springHandler);

		// Places the content and shadow at their closed positions by hand, because the spring
		// emits no update until it first moves.
		if (menuView.getContentView() != null)
			menuView.getContentView().setTranslationY(menuHeight);

		if (menuView.getShadowView() != null)
			menuView.getShadowView().setAlpha(0f);

		// Execute start operations
		loadWeatherAd();

		// Subscribes to the bus so onWifiInited can rebind the ad. unregister must be called to
		// drop this object from the bus.
		register();
	}

	/**
	 * Recursively deletes every file and directory last modified before expireDay, given in epoch
	 * milliseconds, and returns how many deletes succeeded. Example: a directory holding old a.txt
	 * and old sub/b.txt gives 1 for b.txt, 1 for sub once it is empty, and 1 for a.txt, so 3.
	 */
	private static int deleteOldFiles(File dir, long expireDay) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				// If listFiles returns null, the resulting exception is caught here. The loop then
				// stops and the count so far is returned.
				for (File child : dir.listFiles()) {
					// Children are cleared first so that the directory itself can be deleted in
					// the check below. A directory that still holds newer files fails to delete
					// and is not counted.
					if (child.isDirectory()) {
						deletedFiles += deleteOldFiles(child, expireDay);
					}
					if (child.lastModified() < expireDay) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}

	/**
	 * A true argument targets 0, which opens the menu; false targets 1, which closes it. show
	 * passes true.
	 */
	private void setSpringTarget(boolean hiding) {
		if (hiding) {
			spring.setEndValue(0d);
		} else {
			spring.setEndValue(1d);
		}
	}

	/**
	 * True while the root view is visible, which covers the 150 ms close animation before message
	 * 0 hides it.
	 */
	public boolean isShowing() {
		return menuOpening
				|| (menuView.getRootView() != null && menuView.getRootView()
				.getVisibility() == View.VISIBLE);
	}

	public void show() {
		// A tap arriving within 150 ms of the last one, by AppUtils.isRepeatClick, is dropped.
		if (AppUtils.isRepeatClick(150L)) {
			return;
		}

		// End value 0 means the menu is already opening or open, so a second show would only
		// rebind everything.
		if (spring.getEndValue() == 0.0)
			return;

		// Cancels a close still pending from a recent hide, so it cannot detach the view being
		// reopened.
		handler.removeMessages(0);

		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(-1,
				-1);

		if (menuView.getRootView() != null)
			menuView.getRootView().setVisibility(View.VISIBLE);

		// The root view may have been detached by a finished close or by refresh, so it is
		// re-added to a cleared container.
		if (menuView.getRootView() != null
				&& menuView.getRootView().getParent() == null) {
			popupContainer.removeAllViews();
			popupContainer.addView(menuView.getRootView());
		}

		// On the home page the shadow covers the whole container. Elsewhere it starts below the
		// top title bar.
		if (baseUi.isHomePageShowing()) {
			layout.setMargins(0, 0, 0, 0);
		} else {
			layout.setMargins(0, topBarHeight, 0, 0);
		}

		if (menuView.getShadowView() != null)
			menuView.getShadowView().setLayoutParams(layout);

		setSpringTarget(true);
		bindAccountInfo();
		refreshAd();
		updateToolbarState();
		applyNightState();

		baseUi.getBottomNavBar().onMenuShown();
		menuView.updateIndicator();

		Logger.verbose("mxz",
				"MenuPopupControl show - OptimizedFixedThreadPool submit : ");

		// The active download count is read off the main thread, then posted back through the
		// handler because the view may only be touched on its own thread.
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (activity == null || activity.isFinishing())
					return;

				if (handler != null) {
					final int downloadCount = DownloadHelpers.getActiveDownloadCount();
					handler.post(new Runnable() {
						@Override
						public void run() {
							menuView.setDownloadCount(downloadCount);
						}
					});
				}

			}
		});
	}

	private void applyNightState() {
		menuView.setBackgroundTheme(nightMode);
	}


	/**
	 * Startup path: uses only the cached ad JSON and, unlike onWeatherAdUpdated, does not set the
	 * Duiba flag.
	 */
	private void loadWeatherAd() {
		WeatherADNetData ad = loadCachedWeatherAd();
		weatherAd = ad;
		bindMenuAd(ad);
		bindLoginInfo(ad);
	}

	public void onWeatherAdUpdated(WeatherADNetData ad) {
		weatherAd = ad;
		bindMenuAd(ad);
		bindLoginInfo(ad);
		bindDuibaAd(ad);
	}

	/**
	 * Does nothing unless the ad carries a non-empty login title. A logged-in user with a
	 * nickname, or else a user name, sees that name. Otherwise the ad title is shown, and it is
	 * saved for bindAccountInfo.
	 */
	public void bindLoginInfo(WeatherADNetData ad) {
		if (menuView.getLoginText() == null
				|| ad == null
				|| ad.login == null
				|| ad.login.data == null
				|| TextUtils.isEmpty(ad.login.data.title)) {
			return;
		}

		String name = accountManager.getNickname();
		if (TextUtils.isEmpty(name)) {
			name = accountManager.getUser();
		}

		if (accountManager.isLoggedIn() && !TextUtils.isEmpty(name)) {
			menuView.getLoginText().setText(name);
		} else {
			menuView.getLoginText().setText(ad.login.data.title);
		}

		loginTitle = ad.login.data.title;
	}

	/**
	 * Starts with the ad not clickable, then loads the image. The ad becomes clickable only when
	 * loading succeeds; on failure, or when there is no usable ad, the default view is restored.
	 */
	public void bindMenuAd(final WeatherADNetData ad) {
		setAdVisible(false);

		if (!hasMenuAd(ad) || menuView.getAdView() == null) {
			showDefaultAd();
			return;
		}
		final String url = ad.menuAd.data.url;
		showAdLoading();

		// The loader is chosen by a case-sensitive ".gif" suffix on the image URL; any other image
		// goes through ImageLoadUtil.
		if (!ad.menuAd.data.img.endsWith(".gif")) {
			ImageLoadUtil.getInstance(activity).displayWithCallback(
					ad.menuAd.data.img, menuView.getAdView(),
					new Callback() {
						@Override
						public void onSuccess() {
							setAdVisible(true);
							// Tells WifiAdHelper whether the banner now on screen is the wifi
							// entry, matched by its exact URL.
							if (TextUtils.equals(url, "http://wifi.example")) {
								WifiAdHelper.onWifiAdShown();
							} else {
								WifiAdHelper.onWifiAdHidden();
							}
						}

						@Override
						public void onError() {
							showDefaultAd();
						}
					});
		} else {
			GifLoader.loadGif(ad.menuAd.data.img, menuView.getAdView(),
					new GifLoader.GifLoadCallback() {
						@Override
						public void onLoaded() {
							setAdVisible(true);
							if (TextUtils.equals(url, "http://wifi.example")) {
								WifiAdHelper.onWifiAdShown();
							} else {
								WifiAdHelper.onWifiAdHidden();
							}
						}

						@Override
						public void onFailed() {
							showDefaultAd();
						}
					});
		}
	}

	private void bindDuibaAd(WeatherADNetData ad) {
		if (ad != null && ad.duiba != null && ad.duiba.data != null) {
			hasDuibaAd = true;
		}
	}

	private void showDefaultAd() {
		menuView.hideAd();
		WifiAdHelper.onWifiAdHidden();
	}

	private void showAdLoading() {
		menuView.showAd();
	}

	private void setAdVisible(boolean show) {
		menuView.setAdClickable(show);
	}

	/**
	 * Returns null when nothing is cached or parsing fails. NoSuchFieldError is an Error, not an
	 * Exception, so it needs its own catch.
	 */
	private WeatherADNetData loadCachedWeatherAd() {
		String adJson = PreferenceHelper.getString2(
				"weather_ad_data", null);
		if (!TextUtils.isEmpty(adJson)) {
			WeatherADNetData data = null;
			try {
				data = JSON.parseObject(adJson, WeatherADNetData.class);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (NoSuchFieldError e) {
				e.printStackTrace();
			}
			return data;
		} else {
			return null;
		}
	}

	/**
	 * Builds the avatar URL from the numeric pass id. Example: uid "7500" gives 7500 / 3000 = 2 in
	 * integer division, plus 1 is 3, so ".../avatar/3/7500_big.jpg". A non-numeric uid makes
	 * parseInt throw NumberFormatException, which is not caught here.
	 */
	private void bindAccountInfo() {
		String name = accountManager.getNickname();
		if (TextUtils.isEmpty(name)) {
			name = accountManager.getUser();
		}
		String uid = accountManager.getPassId();

		if (accountManager.isLoggedIn() && !TextUtils.isEmpty(name)
				&& !TextUtils.isEmpty(uid)) {

			int i = Integer.parseInt(uid);
			int j = (int) Math.ceil(i / 3000) + 1;
			String url = "http://my.example/member/avatar/" + j + "/" + uid
					+ "_big.jpg";

			if (menuView.getPortraitImage() != null)
				ImageLoadUtil.getInstance(activity).display(url,
						menuView.getPortraitImage());

			if (menuView.getLoginText() != null)
				menuView.getLoginText().setText(name);

			if (menuView.getLoginIndicatorText() != null)
				menuView.getLoginIndicatorText().setVisibility(View.GONE);
		} else {
			if (menuView.getPortraitImage() != null)
				menuView.getPortraitImage().setImageDrawable(null);

			if (menuView.getLoginText() != null) {
				if (!TextUtils.isEmpty(loginTitle)) {
					menuView.getLoginText().setText(loginTitle);
				} else {
					menuView.getLoginText().setText(
							R.string.login_withbookmark);
				}
			}

			// The indicator defaults to shown. onLoginClick writes false under the same key
			// through PreferenceHelper.
			boolean showMenuIndicator = PreferenceManager
					.getDefaultSharedPreferences(activity).getBoolean(
							"isshowmenuindicator", true);
			if (showMenuIndicator) {
				if (menuView.getLoginIndicatorText() != null)
					menuView.getLoginIndicatorText().setVisibility(
							View.VISIBLE);
			} else {
				if (menuView.getLoginIndicatorText() != null)
					menuView.getLoginIndicatorText().setVisibility(View.GONE);
			}
		}

		menuView.setPortraitTheme(nightMode);
	}

	/**
	 * Only acts when the spring is not already headed for closed. The delayed message 0 detaches
	 * the view after 150 ms even if the spring has not reached rest.
	 */
	public void hide() {
		if (spring.getEndValue() != 1.0d) {
			setSpringTarget(false);
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 150);
			baseUi.getBottomNavBar().onMenuHidden();
			menuOpening = false;
			if (menuView != null) {
				menuView.unregisterObservers();
			}
		}
	}

	/**
	 * Detaches the view at once instead of waiting for message 0, and leaves the spring end value
	 * at 1 so the next show is allowed.
	 */
	public void hideImmediately() {
		if (menuView.getRootView() != null
				&& menuView.getRootView().getVisibility() == View.VISIBLE) {
			menuView.getRootView().setVisibility(View.INVISIBLE);
			popupContainer.removeAllViews();
			setSpringTarget(false);
			spring.setEndValue(1.0d);
		}

		baseUi.getBottomNavBar().onMenuHidden();
		menuOpening = false;
		menuView.unregisterObservers();
	}

	/**
	 * 更新Toolbar按钮状态
	 */
	private void updateToolbarState() {
		// On the home page, refresh and add-collection are disabled and share is enabled.
		// Elsewhere, refresh depends on a current web view existing and add-collection depends on
		// a usable page title.
		if (!baseUi.isHomePageShowing()) {
			setNightChecked(false);
			updateBackForward();
			updateHomeButton();
		} else {
			setNightChecked(false);
			setBackEnabled(false);
			setHomeEnabled(false);
			setForwardEnabled(true);
		}

		updateMenuStates();
	}

	/**
	 * 设置返回按钮的状态
	 */
	public void setBackEnabled(boolean enabled) {
		// Acts on the refresh button.
		if (menuView.getRefreshButton() != null)
			menuView.getRefreshButton().setEnabled(enabled);
	}

	/**
	 * 设置前进按钮的状态
	 */
	public void setForwardEnabled(boolean enabled) {
		// Acts on the share button.
		if (menuView.getShareButton() != null)
			menuView.getShareButton().setEnabled(enabled);
	}


	/**
	 * 更新无图的状态
	 */
	private void updateMenuStates() {
		menuView.updateNoImageMode();
	}


	/**
	 * 更新后退状态
	 */
	private void updateBackForward() {
		// Without a current web view, the refresh button keeps whatever state it already had.
		if (baseUi == null || baseUi.getController() == null || baseUi.getController().getCurrentWebView() == null)
			return;

		setBackEnabled(true);
	}

	/**
	 * 设置主页按钮是否可点击
	 */
	private void setHomeEnabled(boolean enabled) {
		// Acts on the add-collection toggle, the same view whose checked state setNightChecked
		// sets.
		if (menuView.getAddCollectionToggle() != null)
			menuView.getAddCollectionToggle().setEnabled(enabled);
	}

	/**
	 * 判断首页按钮是否可点击（判断当前的Url是否可为首页）
	 */
	private boolean hasHomeUrl() {
		// True when either the page title or the parent page title is non-empty and is neither
		// about:blank nor about:homepage. Example: an empty title with the parent title "News"
		// gives true.
		return (null != baseUi && null != activity)
				&& ((!TextUtils.isEmpty(baseUi.getPageTitle())
				&& !"about:blank".equals(baseUi.getPageTitle())
				&& !"about:homepage".equals(baseUi.getPageTitle())) || (!TextUtils
				.isEmpty(baseUi.getParentPageTitle())
				&& !"about:blank".equals(baseUi.getParentPageTitle())
				&& !"about:homepage".equals(baseUi.getParentPageTitle())));
	}

	/**
	 * 主页按钮跟新
	 */
	private void updateHomeButton() {
		if (hasHomeUrl()) {
			setHomeEnabled(true);
		} else {
			setHomeEnabled(false);
			// Listens on the parent tab so onPageUrlAvailable can enable the button once the
			// address arrives.
			if (null != baseUi && null != baseUi.getParentTab()) {
				baseUi.getParentTab().addWebFrameListener(this);
			}
		}
	}

	/**
	 * 设置ｔｏｏｌｂａｒ按钮的选中状态
	 */
	private void setNightChecked(boolean checked) {
		if (menuView.getAddCollectionToggle() != null)
			menuView.getAddCollectionToggle().setChecked(checked);
	}

	/**
	 * 设置夜间模式
	 */
	private void setNightMode(boolean nightMode) {
		this.nightMode = nightMode;
		menuView.applyNightTheme(nightMode);
	}

	/**
	 * Hides first so the old root view is detached before reloadViews, then looks the container up
	 * again and rebinds the cached ad and the current theme.
	 */
	public void refresh() {
		if (isShowing())
			hideImmediately();
		if (menuView != null)
			menuView.reloadViews();
		findPopupContainer();
		loadWeatherAd();
		setNightMode(nightMode);
	}

	/**
	 * 找到菜单的根容器
	 */
	private void findPopupContainer() {
		popupContainer = ((FrameLayout) activity
				.findViewById(R.id.popup_menu_container));
	}

	/**
	 * 页面地址可用时启用主页按钮并取消监听
	 */
	@Override
	public void onPageUrlAvailable() {
		// Removes itself right after enabling, so each registration made by updateHomeButton fires
		// at most once.
		setHomeEnabled(true);
		baseUi.getParentTab().removeWebFrameListener(this);
	}

	/**
	 * 登录
	 */
	void onLoginClick() {
		StatsReporter.onEvent(new String[]{"menupopwindow_login"});
		LoginSession session = LoginSession.getInstance();
		if (session.isLoggedIn())
			StatsReporter.onEvent(new String[]{"click_menupopwindow_login"});
		else {
			StatsReporter.onEvent(new String[]{"click_menupopwindow_notlogin"});
		}

		Intent intent = new Intent();
		// Carries the Duiba flag into the user center.
		intent.putExtra("isNeedGenerateUrl", hasDuibaAd);
		intent.setClass(activity, UserCenterActivity.class);
		activity.startActivityForResult(intent, 1);
		// After the first login tap, the logged-out indicator is no longer shown.
		PreferenceHelper.getSharedPreferences().edit()
				.putBoolean("isshowmenuindicator", false).commit();
	}

	/**
	 * 夜间模式
	 */
	void onNightClick(View view) {
		// The view must be a CheckableImageView and the controller must be a Controller. The
		// current checked state is handed on, and the result comes back through nightListener.
		CheckableImageView checkView = (CheckableImageView) view;
		((Controller) baseUi.getController()).toggleNightMode(nightListener, checkView.isChecked());
		StatsReporter.onEvent(new String[]{"nightTtB"});
	}

	/**
	 * 无图模式
	 */
	void onNoImageClick() {
		//是否开启无图模式
		if (BrowserSettings.isNoImageMode(activity)) {
			//正要关闭无图模式时
			PreferenceHelper.getSharedPreferences().edit().putBoolean("NoChartPatterns", false).apply();
			// Turning the mode off is only a preference write plus a toast. Turning it on goes
			// through BrowserFrame, so baseUi must be a BrowserFrame.
			CustomToast.showToast(activity, activity.getString(R.string.close_no_image_text_toast));
		} else {
			((BrowserFrame) baseUi).enableNoImageMode();
		}

		StatsReporter.onEvent(new String[]{"kbsaveTtB"});
	}

	/**
	 * 全屏模式
	 */
	void onFullScreenClick() {
		SharedPreferences sp = PreferenceHelper.getSharedPreferences();
		// Flips full_mode and records the same value in full_mode_manually, each written with its
		// own commit.
		boolean mode = sp.getBoolean("full_mode", false);
		if (mode) {
			sp.edit().putBoolean("full_mode_manually", false).commit();
			sp.edit().putBoolean("full_mode", false).commit();
			CustomToast.makeToast(activity.getApplicationContext(), activity.getApplication()
					.getString(R.string.full_model_close), Toast.LENGTH_SHORT).show();
		} else {
			sp.edit().putBoolean("full_mode_manually", true).commit();
			sp.edit().putBoolean("full_mode", true).commit();
			CustomToast.makeToast(activity.getApplicationContext(), activity.getApplication().getString(R.string.full_model_open), Toast.LENGTH_SHORT).show();
		}

		StatsReporter.onEvent(new String[]{"fullscrTtB"});
	}

	/**
	 * 无痕浏览
	 */
	void onPrivateClick(View view) {
		CheckableImageView checkView = (CheckableImageView) view;
		boolean checked = checkView.isChecked();
		// Settings change only when the checked state differs from the current private flag. The
		// stats event is sent either way.
		if (BrowserSettings.isPrivateEnabled != checked) {
			PreferenceHelper.getSharedPreferences().edit()
					.putBoolean("InPrivate", checked).commit();
			BrowserSettings.setPrivateBrowsing(checked);
			if (checked) {
				CustomToast.makeToast(activity, activity.getApplication().getString(
						R.string.no_trace_browse_open), Toast.LENGTH_SHORT).show();
				baseUi.getBottomNavBar().onPrivateModeOn();
			} else {
				CustomToast.makeToast(activity, activity.getApplication().getString(
						R.string.no_trace_browse_close), Toast.LENGTH_SHORT).show();
				baseUi.getBottomNavBar().onPrivateModeOff();
			}
		}

		StatsReporter.onEvent(new String[]{"disableTtB"});
	}

	void onAdClick() {
		// Without a menu ad URL the click does nothing. The wifi URL opens wifi setup; any other
		// URL loads in the browser and resets RecentUrls to it.
		if (hasMenuUrl(weatherAd)) {
			if (TextUtils.equals("http://wifi.example", weatherAd.menuAd.data.url)) {
				WifiAdHelper.openWifi(activity);
				StatsReporter.onEvent(new String[]{"wifi_menuclick"});
			} else {
				((BrowserActivity) activity).loadUrl(weatherAd.menuAd.data.url);
				RecentUrls.reset(weatherAd.menuAd.data.url);
				StatsReporter.onEvent(new String[]{"Menubar_adclik"});
			}
		}
	}

	/**
	 * 添加到收藏夹
	 */
	void onAddFavorite() {
		String pageTitle = baseUi.getPageTitle();
		String pageUrl = baseUi.getPageUrl();
		// When the page has no title, both title and URL come from the parent page, so the pair
		// always matches. Nothing is bookmarked without a URL.
		if (TextUtils.isEmpty(pageTitle)) {
			pageTitle = baseUi.getParentPageTitle();
			pageUrl = baseUi.getParentPageUrl();
		}

		if (!TextUtils.isEmpty(pageUrl))
			((BrowserFrame) baseUi).addBookmark(pageTitle, pageUrl);

		StatsReporter.onEvent(new String[]{"addfavoNgB"});
	}

	/**
	 * 打开收藏夹
	 */
	void onOpenFavorites() {
		Intent intent = new Intent();
		intent.setClass(activity, HistoryAndFavoriteActivity.class);
		activity.startActivityForResult(intent, 1);
		hide();

		StatsReporter.onEvent(new String[]{"openfavoNgB"});
	}

	/**
	 * 刷新/停止
	 */
	void onRefreshClick() {
		StatsReporter.onEvent(new String[]{"refreshNgB"});
		// While video plays, this button stops the video instead of reloading the page.
		if (baseUi.isVideoPlaying()) {
			baseUi.stopVideo();
		} else {
			baseUi.getController().getCurrentWebView().reload();
		}
	}

	/**
	 * 分享页面
	 */
	void onShareClick() {
		// Shares only when the parent tab and the activity's current web view both exist.
		// Otherwise no stats event is sent.
		if (baseUi != null && baseUi.getParentTab() != null && activity != null
				&& ((BrowserActivity) activity).getCurrentWebView() != null) {
			((BrowserFrame) baseUi).sharePage(baseUi.getParentTab().getTitle(),
					baseUi.getParentTab().getUrl(), null,
					((BrowserActivity) activity).getCurrentWebView());
			StatsReporter.onEvent(new String[]{"shareNgB"});
		}
	}

	void onDownloadClick() {
		StatsReporter.onEvent(new String[]{"downNgB"});
		Intent intent = new Intent(activity, DownLoadPagerActivity.class);
		intent.putExtra("nf_download_status", 1);
		activity.startActivity(intent);
	}

	void onClearDataClick() {
		// Kept in a field so dismissDialog can close it. Each click builds a new dialog that
		// replaces the reference.
		dialog = new Dialog(activity, R.style.dialog);
		DialogWipeDataView rf = new DialogWipeDataView(activity);
		rf.setDoneButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the background clear starts.
				// BrowserSettings.onClearData then runs on the main thread without waiting for the
				// task.
				MenuPopup.ClearDataTask task = new MenuPopup.ClearDataTask(activity);
				dialog.dismiss();
				task.execute();
				BrowserSettings.getInstance().onClearData();
			}
		});
		rf.setCancelButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(rf);
		dialog.setCancelable(true);
		// The back key cancels the dialog, but touches outside it do not.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		StatsReporter.onEvent(new String[]{"clearNgB"});
	}

	void onSettingsClick() {
		Intent intent = new Intent(activity, SettingsActivity.class);
		activity.startActivityForResult(intent, SettingsActivity.ACTIVITY_CODE);
		StatsReporter.onEvent(new String[]{"settingNgB"});
	}

	void onExitClick() {
		AppUtils.exitApp(activity);
		StatsReporter.onEvent(new String[]{"exitNgB"});
	}

	public void dismissDialog() {
		if ((dialog != null) && (dialog.isShowing()))
			dialog.dismiss();
	}

	public void setMenuNightMode(boolean open) {
		if (menuView != null)
			menuView.setNightMode(open);
	}

	/**
	 * An ad counts only with a non-empty image, and a wifi-entry ad counts only once WifiAdHelper
	 * reports wifi ready.
	 */
	private boolean hasMenuAd(WeatherADNetData ad) {
		return hasMenuImage(ad)
				&& (!TextUtils
				.equals(ad.menuAd.data.url, "http://wifi.example") || WifiAdHelper
				.isWifiReady());
	}

	private boolean hasMenuImage(WeatherADNetData ad) {
		return ad != null && ad.menuAd != null && ad.menuAd.data != null
				&& !TextUtils.isEmpty(ad.menuAd.data.img);
	}

	private boolean hasMenuUrl(WeatherADNetData ad) {
		return ad != null && ad.menuAd != null && ad.menuAd.data != null
				&& !TextUtils.isEmpty(ad.menuAd.data.url);
	}

	/**
	 * Only switches the ad area between loading and default; the image itself is bound by
	 * bindMenuAd.
	 */
	private void refreshAd() {
		if (hasMenuAd(weatherAd)) {
			showAdLoading();
		} else {
			showDefaultAd();
		}
	}

	/**
	 * Turns spring motion into content translation and shadow alpha, and turns rest states into
	 * open or close follow-up work.
	 */
	private class SpringHandler implements SpringListener {
		@Override
		public void onSpringEndStateChange(Spring arg0) {
		}

		@Override
		public void onSpringActivate(Spring arg0) {
		}

		@Override
		public void onSpringAtRest(Spring arg0) {
			// Resting at 0 means fully open, so the download count is refreshed. Resting anywhere
			// else finishes the close at once through message 0.
			if (spring.getCurrentValue() == 0d) {
				final int downloadCount = DownloadHelpers
						.getActiveDownloadCount();
				menuView.setDownloadCount(downloadCount);
			} else {
				handler.removeMessages(0);
				handler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onSpringUpdate(Spring spring) {
			// Example with menuHeight 500 and minOffset 60: at v = 0.5 the offset is 60 + 440 ×
			// 0.5 = 280 and the shadow alpha is 0.5. At v = 0 the offset is 60 and the shadow
			// alpha is 1.
			float v = (float) MenuPopup.this.spring.getCurrentValue();
			float range = MenuPopup.this.menuHeight - MenuPopup.this.minOffset;
			float offset = MenuPopup.this.minOffset + range * v;

			if (menuView.getContentView() != null)
				menuView.getContentView().setTranslationY(offset);

			if (menuView.getShadowView() != null)
				menuView.getShadowView().setAlpha(Math.abs(1f - v));
		}
	}

	/**
	 * Clears the data groups that BrowserSettings selects, off the main thread, then shows a
	 * toast. The context must be an Activity for showClearedToast's cast.
	 */
	private static class ClearDataTask extends
			AsyncTask<String, String, String> {
		private final Context context;

		ClearDataTask(Context context) {
			this.context = context;
		}

		protected String clearBrowsingData(String[] params) {
			if (BrowserSettings.getInstance().shouldClearCookies()) {
				CookieManager.getInstance().removeAllCookie();
			}
			if (BrowserSettings.getInstance().shouldClearCache()) {
				BrowserSettings settings = BrowserSettings
						.getInstance();
				settings.clearWebCache();
				settings.clearWebStorage();
				// Passing the current time deletes every cache file last modified before now.
				deleteOldFiles(context.getCacheDir(),
						System.currentTimeMillis());
			}
			if (BrowserSettings.getInstance().shouldClearHistory()) {
				try {
					// A null selection deletes every history row. A failure is printed and does
					// not stop the remaining steps.
					context.getContentResolver().delete(
							BrowserContract.History.CONTENT_URI, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (BrowserSettings.getInstance().shouldClearInputHistory()) {
				UrlEnterInputDatabase.getInstance().deleteAllRows();
			}
			return "";
		}

		/**
		 * Always returns an empty string; the result is only passed on to the toast method.
		 */
		protected String doInBackground(String[] params) {
			return this.clearBrowsingData(params);
		}

		protected void onPostExecute(String result) {
			this.showClearedToast(result);
		}

		protected void showClearedToast(String result) {
			// onPostExecute already runs on the main thread, so runOnUiThread runs the toast right
			// away.
			super.onPostExecute(result);
			((Activity) this.context).runOnUiThread(new Runnable() {
				public void run() {
					CustomToast.showMessage(ClearDataTask.this.context,
							ClearDataTask.this.context.getResources().getString(R.string.clear_record_text));
				}
			});
		}
	}


	/** event bus */
	@Subscribe
	public void onWifiInited(MenuWifiEvent event) {
		// Wifi readiness can change whether the wifi ad qualifies, so the stored ad is bound
		// again.
		bindMenuAd(weatherAd);
	}

	/** event bus */
	public void register() {
		MainThreadBus.getInstance().register(this);
		// The flag lets unregister skip the bus call, since Otto's unregister throws for an object
		// that is not registered.
		registered = true;
	}

	/** event bus */
	public void unregister() {
		if (registered) {
			MainThreadBus.getInstance().unregister(this);
			registered = false;
		}
	}
}
