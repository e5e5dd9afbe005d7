/*
 * Reads and writes the browser's switches in the default SharedPreferences and clears stored web
 * data through the WebView APIs. One instance must be created by initialize before getInstance
 * returns anything but null; the private-browsing flag is kept in static fields so it can be read
 * without that instance. Night-mode changes are pushed to every live registered activity. The
 * cache and storage wipes are posted to the main looper, and the bookmark-sync values are plain
 * stored numbers and strings.
 */
package com.veltetor.webframe;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.veltetor.BaseActivity;
import com.veltetor.utils.NightModeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The browser's switches in the default SharedPreferences, and the clearing of browsing data.
 */
public class BrowserSettings {

	/**
	 * Keys in the default SharedPreferences; the static isNoImageMode(Context) reads the same file
	 * without the singleton.
	 */
	private static final String PREF_NIGHT = "reader_mode_night_53";
	private static final String PREF_FULLSCREEN = "full_mode";
	private static final String PREF_NO_IMAGE = "NoChartPatterns";
	private static final String PREF_PRIVATE = "InPrivate";
	private static final String PREF_FONT_SIZE = "FontSize";
	/**
	 * Browser identification 1 (iPhone) and 2 (PC); 0 keeps the WebView's own.
	 */
	private static final String[] USER_AGENTS = {null,
			"Mozilla/5.0 (iPhone; CPU iPhone OS 10_3 like Mac OS X) AppleWebKit/603.1.30 (KHTML, like Gecko) Version/10.0 Mobile/14E277 Safari/602.1",
			"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36"};
	/**
	 * Indexed by the RotateScreenSwitch value through settingIndex; index 0 leaves the orientation
	 * unspecified.
	 */
	private static final int[] ORIENTATIONS = {ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
			ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE};
	/**
	 * Returned by getMobileFolderId until setMobileFolderId has stored an id.
	 */
	private static final String DEFAULT_SYNC_FOLDER_ID = "10000";
	private static final String DEFAULT_SYNC_FOLDER_NAME = "手机收藏";
	/**
	 * Page zoom in percent for font sizes 0 to 5; 0 is unset.
	 */
	private static final int[] TEXT_ZOOMS = {100, 85, 100, 115, 130, 150};

	/**
	 * Set once by initialize; until then getInstance returns null.
	 */
	private static BrowserSettings instance;

	/**
	 * No-trace browsing; the two names hold the same value.
	 */
	public static boolean privateMode;
	public static boolean isPrivateEnabled;

	/**
	 * Weak references let a registered activity be collected; dead or finishing ones are pruned in
	 * setNightModeEnabled.
	 */
	private static final List<WeakReference<BaseActivity>> nightModeListeners = new ArrayList<WeakReference<BaseActivity>>();

	private final Context context;
	private final SharedPreferences prefs;

	private BrowserSettings(Context context) {
		// The application context keeps the long-lived singleton from holding an activity.
		this.context = context.getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		// The persisted private flag is loaded into both static fields when the singleton is
		// built.
		privateMode = isPrivateEnabled = prefs.getBoolean(PREF_PRIVATE, false);
	}

	public static void initialize(Context context) {
		// Later calls are ignored, so the first caller's context is the one kept.
		if (instance == null) {
			instance = new BrowserSettings(context);
		}
	}

	public static BrowserSettings getInstance() {
		return instance;
	}

	// ---------------- Modes ----------------

	public boolean isNightMode() {
		return prefs.getBoolean(PREF_NIGHT, false);
	}

	public boolean isNightModeEnabled() {
		return isNightMode();
	}

	/**
	 * Also puts the night mask on or off the registered activities.
	 */
	public void setNightModeEnabled(boolean enabled) {
		// commit writes synchronously, so the value is stored before any activity is updated.
		prefs.edit().putBoolean(PREF_NIGHT, enabled).commit();
		// Iterates over a copy because dead references are removed from the list inside the loop.
		for (WeakReference<BaseActivity> ref : new ArrayList<WeakReference<BaseActivity>>(nightModeListeners)) {
			BaseActivity activity = ref.get();
			if (activity == null || activity.isFinishing()) {
				nightModeListeners.remove(ref);
			} else {
				activity.mIsModeNight = enabled;
				NightModeUtil.applyNightMask(activity, enabled, activity.getNightView());
			}
		}
	}

	public static void addNightModeListener(BaseActivity activity) {
		nightModeListeners.add(new WeakReference<BaseActivity>(activity));
	}

	public boolean isFullscreenMode() {
		return prefs.getBoolean(PREF_FULLSCREEN, false);
	}

	/**
	 * Usable before initialize, since it reads the preferences straight from the given context.
	 */
	public static boolean isNoImageMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_NO_IMAGE, false);
	}

	public boolean isNoImageMode() {
		return prefs.getBoolean(PREF_NO_IMAGE, false);
	}

	public boolean isImageLoadingEnabled() {
		return !isNoImageMode();
	}

	public static void setPrivateBrowsing(boolean enabled) {
		// The in-memory flag always changes; it is persisted only once initialize has run, and
		// apply writes asynchronously.
		privateMode = isPrivateEnabled = enabled;
		if (instance != null) {
			instance.prefs.edit().putBoolean(PREF_PRIVATE, enabled).apply();
		}
	}

	public String getHomePage() {
		return "about:homepage";
	}

	public boolean isNavSiteEditMode() {
		return false;
	}

	public boolean isNewLayoutEnabled() {
		return false;
	}

	public int getPageSetting() {
		int mode;
		try {
			// The size is stored as a string; for example "3" gives 115, "9" is clamped to index 5
			// and gives 150, and "-2" or unparsable text gives index 0 and 100.
			mode = Integer.parseInt(prefs.getString(PREF_FONT_SIZE, "0"));
		} catch (NumberFormatException e) {
			mode = 0;
		}
		return TEXT_ZOOMS[Math.max(0, Math.min(mode, TEXT_ZOOMS.length - 1))];
	}

	public String getUserAgent() {
		// An out-of-range or unparsable Browser_UA gives index 0, so null is returned.
		return USER_AGENTS[settingIndex("Browser_UA", USER_AGENTS.length)];
	}

	public int getScreenOrientation() {
		return ORIENTATIONS[settingIndex("RotateScreenSwitch", ORIENTATIONS.length)];
	}

	public boolean isVolumeKeyPaging() {
		return prefs.getBoolean("GeneralVolumeKeysBehaviour", false);
	}

	/**
	 * Returns index 0 for a negative, too large or unparsable value instead of clamping it; with
	 * count 3, "2" gives 2 but "5" gives 0.
	 */
	private int settingIndex(String key, int count) {
		try {
			int index = Integer.parseInt(prefs.getString(key, "0"));
			return index >= 0 && index < count ? index : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------- Clearing browsing data ----------------

	/**
	 * Called as the user confirms the menu's wipe: with input history chosen, the form data that
	 * pages remember goes too.
	 */
	public void onClearData() {
		// Which switch decides this is set by shouldClearInputHistory, which reads the WipeSearch
		// key.
		if (shouldClearInputHistory()) {
			WebViewDatabase.getInstance(context).clearFormData();
		}
	}

	public boolean shouldClearCookies() {
		return wipeCookiesEnabled();
	}

	public boolean shouldClearCache() {
		return wipeCacheEnabled();
	}

	public boolean shouldClearHistory() {
		return wipeHistoryEnabled();
	}

	public boolean shouldClearInputHistory() {
		return wipeSearchEnabled();
	}

	public boolean wipeCookiesEnabled() {
		// Every wipe switch defaults to true, so a category the user never touched is cleared.
		return prefs.getBoolean("WIPECookies", true);
	}

	public boolean wipeCacheEnabled() {
		return prefs.getBoolean("WIPEWebViewCache", true);
	}

	public boolean wipeHistoryEnabled() {
		return prefs.getBoolean("WipeHistory", true);
	}

	public boolean wipeSearchEnabled() {
		return prefs.getBoolean("WipeSearch", true);
	}

	public boolean wipeInputHistoryEnabled() {
		return prefs.getBoolean("WIPEInputHistory", true);
	}

	/**
	 * The settings page's counterpart of onClearData, called as its wipe task starts. The task
	 * reads the switches on its own thread, so they are left as the user chose them.
	 */
	public void resetWipeState() {
		if (wipeInputHistoryEnabled()) {
			WebViewDatabase.getInstance(context).clearFormData();
		}
	}

	/**
	 * A WebView is used on the main thread only, so this posts there.
	 */
	public void clearWebCache() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// clearCache on a throwaway WebView empties the app's shared WebView cache, disk
				// files included, and the view is destroyed right after.
				WebView webView = new WebView(context);
				webView.clearCache(true);
				webView.destroy();
			}
		});
	}

	public void clearWebViewCache() {
		clearWebCache();
	}

	public void clearWebStorage() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Deletes every origin's Web Storage data for the app.
				WebStorage.getInstance().deleteAllData();
			}
		});
	}

	// ---------------- Bookmark sync ----------------

	public long getLastSyncTime() {
		// 0 means no sync has been recorded.
		return prefs.getLong("bookmark_last_sync_time", 0);
	}

	public void setLastSyncTime(long time) {
		prefs.edit().putLong("bookmark_last_sync_time", time).apply();
	}

	/**
	 * When the local bookmarks first went into the sync folder; 0 means sync isn't set up yet.
	 */
	public long getSyncInitTime() {
		return prefs.getLong("bookmark_sync_init_time", 0);
	}

	/**
	 * Writes the init-time key that getSyncInitTime reads, not the last-sync time.
	 */
	public void setBookmarkSyncTime(long time) {
		prefs.edit().putLong("bookmark_sync_init_time", time).apply();
	}

	public String getMobileFolderId() {
		return prefs.getString("bookmark_mobile_folder_id", DEFAULT_SYNC_FOLDER_ID);
	}

	public void setMobileFolderId(String id) {
		prefs.edit().putString("bookmark_mobile_folder_id", id).apply();
	}

	public String getMobileFolderName() {
		return DEFAULT_SYNC_FOLDER_NAME;
	}

	/**
	 * The server's sync folder is the mobile bookmarks folder.
	 */
	public String getSyncFolderId() {
		// With no separate key, the sync folder always follows the stored or default mobile folder
		// id.
		return getMobileFolderId();
	}

	public String getSyncFolderName() {
		return getMobileFolderName();
	}
}
