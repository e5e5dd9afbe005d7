/*
 * Wraps one browser tab around a WebView: the constructor wires its clients, page script bridges,
 * download and long-press handlers, and the two inner client classes turn engine events into
 * Controller and UI calls. The shared pageUrl field links the pieces: loadUrl sets it and reports
 * about: pages itself, TabWebViewClient.onPageStarted skips the engine's repeat of that start, and
 * the URL getters prefer pageUrl for about: pages. setPaused keeps inForeground, which loadUrl
 * reads to hold a background home page as pending until showPendingHome runs. destroy nulls
 * webView, after which the null checks in most methods turn calls into no-ops or null, false or
 * pageUrl results.
 */
package com.veltetor.webframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltetor.videosupport.VideoBridge;
import com.veltetor.videosupport.VideoJsUtils;
import com.veltetor.BrowserActivity;
import com.veltetor.PhotoViewPagerActivity;
import com.veltetor.account.session.WebLoginHelper;
import com.veltetor.blacklist.BlackListHelper;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.homepages.model.GovInteraction;
import com.veltetor.homepages.weather.WeatherBridgeForWebView;
import com.veltetor.js.adblock.AdBlockApiForJs;
import com.veltetor.js.adblock.AdblockWebController;
import com.veltetor.utils.AboutUrls;
import com.veltetor.utils.NightModeUtil;
import com.veltetor.view.ErrorConsoleView;
import com.veltetor.view.GuideForwardOrBackView;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One tab: a WebView, the view that holds it (set by BaseUi) and the page's state. Page events
 * reach the UI through Controller.
 */
public class Tab {

	private final Controller controller;
	private final Activity activity;
	private final Tab parent;
	private final boolean incognito;
	/**
	 * Set to null by destroy; every method that touches it checks for that first, except the
	 * constructor and showPagePhotos.
	 */
	private WebView webView;
	private View contentView;
	/**
	 * The URL last asked for or started. about: pages have no content in the WebView, so this one
	 * counts for them.
	 */
	private String pageUrl;
	/**
	 * Changed only by setPaused and false until then, so a tab that loads before its first
	 * setPaused(false) counts as in the background.
	 */
	private boolean inForeground;
	private boolean homePending;
	/**
	 * Created only by getErrorConsole(true); until then onConsoleMessage drops page errors.
	 */
	private ErrorConsoleView errorConsole;
	private GuideForwardOrBackView guideView;
	private VideoController videoController;
	private WebLoginHelper webLoginHelper;
	/**
	 * Given each new page URL in onPageStarted and asked about every resource request the WebView
	 * makes.
	 */
	private final AdblockWebController adBlockFilter = new AdblockWebController();
	/**
	 * Holds no duplicates, because addWebFrameListener checks before adding.
	 */
	private final List<BrowserFrame.WebFrameListener> webFrameListeners = new ArrayList<BrowserFrame.WebFrameListener>();

	Tab(Controller controller, WebView webView, Tab parent, boolean incognito) {
		this.controller = controller;
		this.activity = controller.getActivity();
		this.parent = parent;
		this.incognito = incognito;
		this.webView = webView;
		// Created before any page loads, so getVideoController and the media script calls have an
		// object from the start.
		videoController = new VideoController();
		webView.setWebViewClient(new TabWebViewClient());
		webView.setWebChromeClient(new TabChromeClient());
		// The bridges are registered before a page can load, so page scripts find them under each
		// bridge's name.
		webView.addJavascriptInterface(new VideoBridge(activity, webView), VideoBridge.videoBridgeName);
		webView.addJavascriptInterface(new WeatherBridgeForWebView(), WeatherBridgeForWebView.weatherBridgeName);
		webView.addJavascriptInterface(new GovInteraction(webView), GovInteraction.GOV_INTERACTION_NAME);
		webView.addJavascriptInterface(new AdBlockApiForJs(), AdBlockApiForJs.ADBLOCK_NAME_INTERFACE);
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				DownloadHelpers.startDownload(activity, url, contentLength, contentDisposition, mimetype);
			}
		});
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				WebView.HitTestResult result = ((WebView) v).getHitTestResult();
				// Only an image hit with an http or https address is taken; any other press
				// returns false and the WebView handles it as usual.
				if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE
						|| result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
						&& URLUtil.isNetworkUrl(result.getExtra())) {
					showPagePhotos(result.getExtra());
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * A long press on an image opens the page's images, starting at the one pressed.
	 */
	private void showPagePhotos(final String imageUrl) {
		// The script returns the src of every image in the document, which arrives in the callback
		// as a JSON array string.
		webView.evaluateJavascript("(function(){var r=[];var imgs=document.images;"
				+ "for(var i=0;i<imgs.length;i++){if(imgs[i].src){r.push(imgs[i].src);}}return r;})()",
				new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String value) {
						ArrayList<String> urls = new ArrayList<String>();
						try {
							// If parsing fails, the list keeps whatever was read before the error
							// and the pressed image is still shown.
							JSONArray array = new JSONArray(value);
							for (int i = 0; i < array.length(); i++) {
								String url = array.getString(i);
								// Keeps only network addresses and drops repeats, so images [a, a,
								// data:x] give the list [a].
								if (URLUtil.isNetworkUrl(url) && !urls.contains(url)) {
									urls.add(url);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The pressed image may be missing from the page's list; it then goes
						// first, so with [x, y] and pressed z the list is [z, x, y] and position
						// is 0.
						if (!urls.contains(imageUrl)) {
							urls.add(0, imageUrl);
						}
						Intent intent = new Intent(activity, PhotoViewPagerActivity.class);
						intent.putStringArrayListExtra("urls", urls);
						intent.putExtra("position", urls.indexOf(imageUrl));
						intent.putExtra("isShowDownload", true);
						activity.startActivity(intent);
					}
				});
	}

	public WebView getWebView() {
		return webView;
	}

	public WebView getHistoryWebView() {
		return webView;
	}

	public View getContentView() {
		return contentView;
	}

	public void setContentView(View contentView) {
		this.contentView = contentView;
	}

	/**
	 * For an about: pageUrl, pageUrl wins even when the WebView reports a URL; otherwise the
	 * WebView's URL is used, and pageUrl only while the engine has none.
	 */
	public String getUrl() {
		String url = webView != null ? webView.getUrl() : null;
		return (url == null || AboutUrls.isAboutUrl(pageUrl)) ? pageUrl : url;
	}

	public String getOriginalUrl() {
		if (AboutUrls.isAboutUrl(pageUrl) || webView == null || webView.getOriginalUrl() == null) {
			return pageUrl;
		}
		return webView.getOriginalUrl();
	}

	/**
	 * Unlike getUrl, a non-about page gets no pageUrl fallback, so this returns null until the
	 * WebView has a URL.
	 */
	public String getPageUrl() {
		return AboutUrls.isAboutUrl(pageUrl) ? pageUrl : (webView != null ? webView.getUrl() : null);
	}

	public String getTitle() {
		return webView != null ? webView.getTitle() : null;
	}

	public Tab getParent() {
		return parent;
	}

	public boolean canGoBack() {
		return webView != null && webView.canGoBack();
	}

	public boolean canGoForward() {
		return webView != null && webView.canGoForward();
	}

	public void goBack() {
		if (canGoBack()) {
			webView.goBack();
		}
	}

	public void goForward() {
		if (canGoForward()) {
			webView.goForward();
		}
	}

	public void loadUrl(String url, Map<String, String> headers) {
		if (webView == null || url == null) {
			return;
		}
		// Set before loading so that onPageStarted can recognise the engine's start of the same
		// about: page.
		pageUrl = url;
		if (AboutUrls.isAboutUrl(url)) {
			// about: pages show the app's own views; a tab opened in the background shows them
			// once it comes to the front
			homePending = !inForeground;
			webView.loadUrl(url);
			// The controller is told here and not by the client, which returns early for this URL
			// or for about:blank.
			controller.onPageStarted(this, url);
		} else if (headers == null) {
			webView.loadUrl(url);
		} else {
			webView.loadUrl(url, headers);
		}
	}

	public boolean isValid() {
		return webView != null;
	}

	public boolean isIncognito() {
		return incognito;
	}

	public boolean isFullscreen() {
		return BrowserSettings.getInstance().isFullscreenMode();
	}

	public boolean isHomePage() {
		return AboutUrls.getAboutPageId(getOriginalUrl()) == 2 || AboutUrls.getAboutPageId(getOriginalUrl()) == 1;
	}

	public boolean isNewsPage() {
		return isHomePage() && controller.getUi().isNewsPageShowing();
	}

	public boolean isHomePending() {
		return homePending;
	}

	public void showPendingHome() {
		// Cleared before the UI redraws the tab, so the redraw sees no pending home page.
		homePending = false;
		controller.getUi().onTabSelected(this);
	}

	public boolean isBlacklisted() {
		return BlackListHelper.getInstance().isBlackUrl(getUrl());
	}

	public void hideNews() {
		if (activity instanceof BrowserActivity && ((BrowserActivity) activity).isNewsPageShowing()) {
			((BrowserActivity) activity).hideNewsPage(true);
		}
	}

	public void setPaused(boolean paused) {
		// The flag changes even after destroy, when there is no WebView left to pause or resume.
		inForeground = !paused;
		if (webView != null) {
			if (paused) {
				webView.onPause();
			} else {
				webView.onResume();
			}
		}
	}

	public boolean isInForeground() {
		return inForeground;
	}

	public View getFocusTarget() {
		return webView != null ? webView : contentView;
	}

	public ErrorConsoleView getErrorConsole(boolean create) {
		if (errorConsole == null && create) {
			errorConsole = new ErrorConsoleView(activity);
		}
		return errorConsole;
	}

	public void setGuideView(GuideForwardOrBackView guideView) {
		this.guideView = guideView;
	}

	public VideoController getVideoController() {
		// Null after destroy, though the controller object itself lives on.
		return webView != null ? videoController : null;
	}

	/**
	 * Called before the WebView moves to another parent.
	 */
	public void detachVideoView() {
		// Pauses every video element through the page script but leaves VideoController's playing
		// flag as it is, unlike stop.
		videoController.runMediaScript("pause");
	}

	public void attachVideoView() {
		// Calls play on every video element in the page, not only on those that were playing
		// before the detach.
		videoController.runMediaScript("play");
	}

	public WebLoginHelper getWebLoginHelper() {
		return webLoginHelper;
	}

	public void setWebLoginHelper(WebLoginHelper helper) {
		this.webLoginHelper = helper;
	}

	public void addWebFrameListener(BrowserFrame.WebFrameListener listener) {
		if (!webFrameListeners.contains(listener)) {
			webFrameListeners.add(listener);
		}
	}

	public void removeWebFrameListener(BrowserFrame.WebFrameListener listener) {
		webFrameListeners.remove(listener);
	}

	void destroy() {
		if (webLoginHelper != null) {
			// The login helper's callback is cleared before the WebView it works on is destroyed.
			webLoginHelper.clearCallback();
		}
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
	}

	private void notifyPageUrlAvailable() {
		// Walks over a copy, so a listener may remove itself during its callback without breaking
		// the loop.
		for (BrowserFrame.WebFrameListener listener : new ArrayList<BrowserFrame.WebFrameListener>(webFrameListeners)) {
			listener.onPageUrlAvailable();
		}
	}

	/**
	 * The page's HTML5 video: the page script reports through BrowserActivity.setVideoPlay whether
	 * it plays.
	 */
	public class VideoController {
		/**
		 * Set from outside through setPlaying when the page reports playback; only stop clears it
		 * here.
		 */
		private boolean playing;

		public boolean isPlaying() {
			return playing;
		}

		public void setPlaying(boolean playing) {
			this.playing = playing;
		}

		public void stop() {
			runMediaScript("pause");
			playing = false;
		}

		public void setNightMode(boolean nightMode) {
			NightModeUtil.setNightMode(nightMode, webView);
		}

		void runMediaScript(String action) {
			if (webView != null) {
				// The action is spliced in as a method name, so "pause" becomes v[i].pause() on
				// each video element.
				webView.loadUrl("javascript:(function(){var v=document.getElementsByTagName('video');"
						+ "for(var i=0;i<v.length;i++){v[i]." + action + "();}})()");
			}
		}
	}

	private class TabWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true for link schemes the handler sends to other apps, so the WebView loads
			// nothing for them.
			return new WebUrlHandler(activity).shouldOverrideUrlLoading(Tab.this, view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// an about: URL the engine doesn't know is the app's home page
			if (url != null && url.startsWith("about:") && AboutUrls.getAboutPageId(url) == 0) {
				url = BrowserSettings.getInstance().getHomePage();
			}
			// loadUrl has reported an about: page already; the engine's start of it (or of
			// about:blank for it) is no new page
			if (AboutUrls.isAboutUrl(pageUrl) && ("about:blank".equals(url) || pageUrl.equals(url))) {
				return;
			}
			// Only a real navigation gets here; the ad filter takes the new URL before the
			// controller reacts.
			pageUrl = url;
			adBlockFilter.setUrl(url);
			controller.onPageStarted(Tab.this, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Night mode is applied again after each finished load, since a new document does not
			// keep the styling of the last one.
			if (BrowserSettings.getInstance().isNightMode()) {
				NightModeUtil.setNightMode(true, view);
			}
			controller.onPageFinished(Tab.this);
			// Listeners hear of the URL both here and when a title arrives, so one page can notify
			// them more than once.
			notifyPageUrlAvailable();
			adBlockFilter.stopTimer(view);
			// sites the player script covers (blacklist aside) get the main script, which
			// fetches the site module through videobridge
			String host = url == null ? null : Uri.parse(url).getHost();
			if (host != null && matchesSite(host, VideoJsUtils.getJsScopeList(activity))
					&& !matchesSite(host, VideoJsUtils.getBlackList(activity))) {
				String mainJs = VideoJsUtils.getSavedJs(activity);
				if (mainJs != null && !mainJs.isEmpty()) {
					view.loadUrl("javascript:" + mainJs);
				}
			}
		}

		private boolean matchesSite(String host, List<String> sites) {
			for (String site : sites) {
				// A substring test on the trimmed entry; blank entries are skipped so that they
				// cannot match every host.
				if (!site.trim().isEmpty() && host.contains(site.trim())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// The current pageUrl is passed along, so requests are judged against the page that
			// made them.
			return adBlockFilter.shouldInterceptRequest(view, url, pageUrl, null);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			controller.getUi().onTabReceivedError(Tab.this, errorCode, failingUrl);
		}

		@Override
		public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
			// A new helper is made for each login request, which is handed the realm, account and
			// arguments from the engine.
			new WebLoginHelper(activity, view, Tab.this, controller).loginWithAccount(realm, account, args);
		}
	}

	private class TabChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Runs at every progress step, not only at the end of a load.
			adBlockFilter.onPageFinished(view);
			controller.getUi().onTabLoadProgress(Tab.this);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			controller.getUi().onTabReceivedTitle(Tab.this);
			notifyPageUrlAvailable();
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			controller.getUi().showCustomView(view, activity.getRequestedOrientation(), callback);
		}

		@Override
		public void onHideCustomView() {
			if (controller.getUi().isCustomViewShowing()) {
				controller.getUi().hideCustomView();
			}
		}

		@Override
		public View getVideoLoadingProgressView() {
			return controller.getUi().getVideoLoadingView();
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			controller.getUi().onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Only error-level messages are logged, and only once the console exists, in the form
			// "message (source:line)".
			if (errorConsole != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
				errorConsole.append(consoleMessage.message() + " (" + consoleMessage.sourceId() + ":"
						+ consoleMessage.lineNumber() + ")\n");
			}
			return super.onConsoleMessage(consoleMessage);
		}
	}
}
