/*
 * Runs the news detail screen: a web view inside a pull-up container that opens comments, title
 * and bottom bars, an error page and a full-screen video holder, reacting to page-load, video and
 * preference events. The constructor builds NewsDetailWebManager first and then attaches the web
 * view and error page to it, so the controller's callbacks land in onPageStarted, onProgress,
 * onPageFinished and onReceivedError here. Load state is kept in pageStarted, mainFrameLoaded,
 * domContentLoaded and isRedirect; clearInjectedScripts resets all of these except pageStarted,
 * before a reload and on destroy. The same object is exposed to page script under two interface
 * names so pages can report DOM readiness and video state back. destroy undoes the network
 * observer and preference listener registered at construction.
 */
package com.veltetor.module.news.detailpage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.module.news.NetWorkStateReceiver;
import com.veltetor.module.news.view.NewsMoreWindow;
import com.veltetor.module.news.view.NewsNavBar;
import com.veltetor.module.news.view.NewsTitleBar;
import com.veltetor.utils.Logger;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.utils.NightModeUtil;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.TouchAreaUtil;
import com.veltetor.view.ErrorPageView;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.webview_checkmode.BrowserWebView;
import com.veltetor.webview_checkmode.BrowserWebViewFactory;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.pullover.PullFootView;
import com.veltetor.widget.pullover.PullUpOverContainer;

import java.util.ArrayList;
import java.util.List;

public class NewsUi implements VideoStateListener, NewsWebEventListener {

    /**
     * Shared by every instance; while true, resumePage skips the controller's back handling.
     * pauseLoading sets it and resumeLoading clears it.
     */
    public static boolean paused = false;

    /**
     * Shared across instances; once the user confirms the mobile-data dialog it stays false, so
     * later plays on mobile data only show a toast.
     */
    private static boolean showMobileTips = true;

    private final BrowserWebView webView;
    protected FrameLayout videoHolder;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Orientation requested before full-screen video started, restored by onHideCustomView.
     */
    private int savedOrientation;

    private FrameLayout fullScreenContainer;
    private PullUpOverContainer pullUpContainer;
    private PullFootView pullFootView;
    private NewsTitleBar titleBar;

    private NewsNavBar navBar;
    private ImageButton shareButton;

    private Activity activity;
    private View rootView;
    private NewsDetailFragment detailFragment;
    private NewsDetailWebManager detailController;
    private boolean nightMode;
    private String source;

    /**
     * Copy of the show_news_swipe_back_count preference: 0 means the swipe-back hint was never
     * shown. onPageFinished writes 1 to the preference but not to this field, which is reread in
     * reloadPage.
     */
    private int swipeBackCount = 0;
    private final View swipeBackView;
    private RelativeLayout rootLayout;
    private ErrorPageView errorPage;
    /**
     * Set when a finished URL matches the view's own or no error is showing; while false, a
     * NoChartPatterns or NoImageMode preference change reloads the page.
     */
    private boolean mainFrameLoaded = false;
    private FrameLayout moreContainer;
    private NewsMoreWindow moreWindow;
    /**
     * Scroll threshold in pixels for hiding the swipe-back hint; a 1920-pixel-tall display gives
     * 960.
     */
    private int halfScreenHeight;
    private boolean pageStarted = false;
    private boolean domContentLoaded = false;
    private boolean isRedirect = false;
    /**
     * Names of DOMContentLoaded listener functions injected by onProgress, kept so
     * clearInjectedScripts can remove each one.
     */
    private List<String> scriptNames = new ArrayList<>(20);
    /**
     * Suffix for the next listener name: 0 yields _2345listener0, then _2345listener1, and so on
     * until reset.
     */
    private int scriptCounter = 0;

    /**
     * Returned by reference from getCommentIds, so callers read and fill this same list.
     */
    private ArrayList<String> commentIds = new ArrayList<>(4);
    /**
     * Set by setHasComment; the pull-up listener allows opening comments only while it is true.
     */
    private boolean hasComment = false;

    NewsUi(Activity activity, View root, NewsDetailFragment detailFragment, String source) {
        this.activity = activity;
        rootView = root;
        this.detailFragment = detailFragment;
        // Captured once here; resume and onNightToggle later update it through applyNightMode.
        nightMode = BrowserSettings.getInstance().isNightMode();
        this.source = source;

        // The controller must exist before initWebView, attachWebView and the error page, which all
        // use it.
        detailController = new NewsDetailWebManager(activity, this);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.detail_root);
        webView = (BrowserWebView) rootView.findViewById(R.id.detail_web_view);
        pullUpContainer = (PullUpOverContainer) rootView.findViewById(R.id.web_view_wrapper);
        initWebView();

        fullScreenContainer = (FrameLayout) rootView.findViewById(R.id.video_full_screen);

        navBar = (NewsNavBar) rootView.findViewById(R.id.news_bottom_bar);
        navBar.setNewsUi(this);
        shareButton = (ImageButton) navBar.findViewById(R.id.btn_share);

        titleBar = (NewsTitleBar) rootView.findViewById(R.id.news_title_bar);
        detailController.attachWebView(webView, this);

        errorPage = new ErrorPageView(this.activity, this, this.source);
        // The error page takes the controller's web view, so this must follow attachWebView.
        errorPage.init(this.activity, detailController.getWebView(), false);

        swipeBackView = root.findViewById(R.id.swipe_back_parent);
        swipeBackCount = PreferenceHelper.getInt2("show_news_swipe_back_count", 0);

        moreContainer = (FrameLayout) root.findViewById(R.id.news_more_container);

        applyTheme();

        halfScreenHeight = this.activity.getResources().getDisplayMetrics().heightPixels / 2;

        webView.setOnCreateContextMenuListener(this.activity);
        this.activity.onCreateContextMenu(null, webView, null);

        NetWorkStateReceiver.addNetChangeObserver(this);

        // Paired with destroy, which unregisters the listener this adds.
        registerPrefListener(this.activity);
    }
    /**
     * Colours the nav bar and root layout from the captured nightMode; applyNightMode makes the
     * same choice and also swaps the share icon.
     */
    public void applyTheme() {
        if (nightMode) {
            navBar.setBackgroundColor(activity.getResources().getColor(R.color.bottom_nav_bar_background_night));
            rootLayout.setBackgroundResource(R.color.news_title_night_background_color);
        } else {
            navBar.setBackgroundColor(activity.getResources().getColor(R.color.B010));
            rootLayout.setBackgroundResource(R.color.B040);
        }
    }

    /**
     * Enters full-screen video. If a custom view is already showing, the new one is refused by
     * telling its callback it was hidden. Otherwise the view is wrapped in a VideoViewHolder
     * inside fullScreenContainer, the web view is hidden, and the current orientation is saved
     * before switching to the requested one.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            if (callback != null) {
                callback.onCustomViewHidden();
            }
        } else {
            fullScreenContainer.setVisibility(View.VISIBLE);
            savedOrientation = activity.getRequestedOrientation();

            videoHolder = new VideoViewHolder(activity);
            videoHolder.setVisibility(View.VISIBLE);
            videoHolder.bringToFront();
            videoHolder.addView(view, TouchAreaUtil.MATCH_PARENT_PARAMS);
            fullScreenContainer.addView(videoHolder, TouchAreaUtil.MATCH_PARENT_PARAMS);
            customView = view;
            webView.setVisibility(View.INVISIBLE);
            customViewCallback = callback;
            activity.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * The web view is made visible on every call, but removal, the callback notice and orientation
     * restore run only while a custom view is active, so a repeated call does nothing more.
     */
    @Override
    public void onHideCustomView() {
        webView.setVisibility(View.VISIBLE);

        if (customView != null) {

            if (fullScreenContainer != null && videoHolder != null) {
                fullScreenContainer.removeView(videoHolder);
            }

            if (fullScreenContainer != null) {
                fullScreenContainer.setVisibility(View.GONE);
            }
            videoHolder = null;
            customView = null;
            customViewCallback.onCustomViewHidden();
            activity.setRequestedOrientation(savedOrientation);
        }
    }

    /**
     * Black frame for full-screen video that claims every touch event its child leaves unhandled,
     * so those touches do not reach views behind it.
     */
    static class VideoViewHolder extends FrameLayout {
        public VideoViewHolder(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    /**
     * Configures the web view through the factory, exposes this object to page script under two
     * names, and wires scroll and pull-up handling; pullUpContainer must already be found, as the
     * constructor does before calling this.
     */
    private void initWebView() {
        BrowserWebViewFactory factory = new BrowserWebViewFactory(activity);
        factory.setupWebView(activity.getApplicationContext(), webView);
        webView.addJavascriptInterface(this, "check2345domcontentloaded");
        webView.addJavascriptInterface(this, "video2345control");
        webView.setScrollChanged(new BrowserWebView.ScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, final int oldt) {
                // oldt is the previous vertical scroll offset; once it passes half the screen
                // height the hint is hidden. Every scroll also clears the pull state.
                if (oldt > halfScreenHeight && swipeBackView.getVisibility() == View.VISIBLE) {
                    swipeBackView.setVisibility(View.GONE);
                }
                if (pullUpContainer != null) {
                    pullUpContainer.resetPullState();
                }
            }
        });
        pullUpContainer.setPullUpListener(new PullUpOverContainer.PullUpListener() {
            @Override
            public boolean canPullUp() {
                // Opening comments by pulling needs both the comment flag and the page scrolled to
                // its end.
                return hasComment && isAtBottom();
            }

            @Override
            public void onPullUp() {
                startTopAnimation(true);
                refreshFragment();
                updateBackIcon(true);
                // If the comment fragment did not become visible, the container is reset so the
                // page is not left pulled.
                if (!isFragmentVisible() && pullUpContainer != null) {
                    pullUpContainer.resetPullState();
                }
                StatsReporter.onEvent(new String[]{"news_comment_entercomment"});
            }
        });
        pullUpContainer.setFootView(createFootView());
        pullUpContainer.setRatioOfFootHeightToOver(1);
    }

    /**
     * Chooses among four drawables: the stop icon while comments show and the back icon otherwise,
     * each in its day or night form.
     */
    public void updateBackIcon(boolean showComments) {
        if (navBar != null) {
            navBar.setBackResource(showComments ? (nightMode ? R.drawable.navbar_btn_stop_normal_night : R.drawable.navbar_btn_stop_normal)
                    : (nightMode ? R.drawable.navbar_btn_back_night : R.drawable.navbar_btn_back));
        }
    }

    /**
     * Counts the page as at its end only after onPageStarted, while the fragment is active and
     * progress is above 75. Content height is scaled to pixels and compared with view height plus
     * scroll offset; a gap of 0 counts, and so does a gap of 1 when the content is taller than the
     * screen. Example: content 3000, view 1200, scrollY 1799 gives a gap of 1, which counts on a
     * screen under 3000 pixels tall.
     */
    private boolean isAtBottom() {
        boolean bottom = false;
        if (pageStarted && detailFragment.isActive()) {
            if (webView.getProgress() > 75) {
                int webViewContentHeight = (int) (webView.getContentHeight() * webView.getScale());
                int webViewCurrentHeight = webView.getHeight() + webView.getScrollY();
                if (((webViewContentHeight - webViewCurrentHeight) == 0) || (webViewContentHeight > DeviceInfo.getScreenHeight() && (webViewContentHeight - webViewCurrentHeight) == 1)) {
                    bottom = true;
                }
            }
        }
        return bottom;
    }

    /**
     * Kept in pullFootView so applyNightMode can restyle it later.
     */
    private View createFootView() {
        pullFootView = new PullFootView(activity);
        pullFootView.setNightMode(nightMode);
        return pullFootView.getView();
    }

    public void refreshFragment() {
        if (detailFragment != null)
            detailFragment.showCommentFragment();
    }

    public void resumePage() {
        if (!paused)
            detailController.onBackPressed(detailFragment);
    }

    /**
     * An error page on screen is retried instead of reloaded; otherwise injected listeners and
     * load flags are cleared first so onProgress injects fresh ones. The swipe-back count is
     * reread so a hint shown since construction is not shown again.
     */
    public void reloadPage() {
        if (errorPage.isShowingError()) {
            errorPage.retry();
        } else {
            clearInjectedScripts();
            detailController.reload();
        }
        swipeBackCount = PreferenceHelper.getInt2("show_news_swipe_back_count", 0);
        updateFragment();
    }

    public void updateFragment(){
        if(detailFragment != null){
            detailFragment.onDataRefresh();
        }
    }

    /**
     * Asks the page to remove each recorded listener by name, then resets the list, counter and
     * load flags so the next load starts injection from _2345listener0.
     */
    private void clearInjectedScripts() {
        for (String name : scriptNames) {
            webView.loadUrl("javascript:document.removeEventListener(\"DOMContentLoaded\", " + name + ");");
        }
        domContentLoaded = false;
        isRedirect = false;
        scriptNames.clear();
        scriptCounter = 0;
        mainFrameLoaded = false;
    }

    /**
     * Goes through the BrowserActivity's UI, so the activity must be a BrowserActivity; the share
     * is then recorded in the fragment's statistics.
     */
    public void shareCurrentPage() {
        ((BrowserActivity) activity).getController().getUi().share(webView.getTitle(), webView.getUrl(), detailFragment.imageUrl, webView);
        if (detailFragment != null) {
            detailFragment.getStatistics().shared = true;
        }
    }

    public void handleLoadUrl(String url) {
        detailController.loadUrl(url);
        // Pages opened from a push or an in-page click skip handleAdUrl.
        if (!(TextUtils.equals(source, "news_push") || TextUtils.equals(source, "click_webview_inner"))) {
            handleAdUrl(url);
        }
    }

    /**
     * Resets mainFrameLoaded and sets pageStarted, which isAtBottom needs; progress starts only
     * once the controller, its web view and the title bar exist.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.error("onPageStarted", "onPageStarted..");
        mainFrameLoaded = false;
        pageStarted = true;
        if (detailController == null || null == detailController.getWebView() || titleBar == null) {
            return;
        }

        titleBar.startProgress(detailController);
    }

    @Override
    public void onProgress(int progress) {
        Logger.error("onProgressChanged", "onProgressChanged");
        // Progress is drawn only while no error page is showing.
        if (null != titleBar && !errorPage.isShowingError()) {
            titleBar.updateProgress(detailController);
        }
        // Keep injecting a DOMContentLoaded listener until the page reports back
        if (webView != null && !domContentLoaded) {
            // Each progress event adds another uniquely named listener, so a page can hold several
            // at once; every name is recorded for later removal.
            String name = "_2345listener" + scriptCounter++;
            webView.loadUrl("javascript:document.addEventListener('DOMContentLoaded',\n function  " + name + "(){window.check2345domcontentloaded.checkDomCallback()}, true);");
            scriptNames.add(name);
        }
    }

    /**
     * A null title or any title other than the two error titles dismisses an attached error page
     * and re-enables favourites in the more window. The title is always stored in fragment
     * statistics, as empty when null.
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        if ((title == null) || (!title.equals("找不到网页") && !title.equals("网页无法打开"))) {
            if (errorPage != null && errorPage.getParent() != null) {
                errorPage.setShowingError(false);
                errorPage.dismiss();
            }
            if (moreWindow != null) {
                moreWindow.setFavoriteEnabled(true);
            }
        }
        if (detailFragment != null) {
            detailFragment.getStatistics().title = (title == null ? "" : title);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (view != null) {
            // A finish whose URL differs from the view's own is taken as a subframe and only
            // logged.
            if (TextUtils.equals(view.getUrl(), url)) {
                mainFrameLoaded = true;
            } else {
                Logger.error("qxmcheckMainframe_mainUrl:", view.getUrl() + " iframeUrl:" + url);
            }

            // The hint shows once: with a count of 0 and comments hidden it appears and 1 is
            // saved, so later pages skip it.
            if (swipeBackCount == 0 && !isFragmentVisible()) {
                swipeBackView.setVisibility(View.VISIBLE);
                PreferenceHelper.putInt2("show_news_swipe_back_count", 1);
            } else {
                swipeBackView.setVisibility(View.GONE);
            }
            if (nightMode) {
                shareButton.setImageResource(R.drawable.navbar_share_normal_night);
            } else {
                shareButton.setImageResource(R.drawable.navbar_share_normal);
            }
            if (!errorPage.isShowingError()) {
                // With no error showing, the main frame counts as loaded even when the URL check
                // above did not match.
                mainFrameLoaded = true;
                if (errorPage != null && errorPage.getParent() != null) {
                    // View removal must run on the main thread, so a call from another thread
                    // posts the same steps to the web view.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        errorPage.reset();
                        FrameLayout errorPagePlace = (FrameLayout) rootView.findViewById(R.id.error_place);
                        if (errorPagePlace != null) {
                            errorPagePlace.removeView(errorPage);
                        }
                    } else {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                errorPage.reset();
                                FrameLayout errorPagePlace = (FrameLayout) rootView.findViewById(R.id.error_place);
                                if (errorPagePlace != null) {
                                    errorPagePlace.removeView(errorPage);
                                }
                            }
                        });
                    }
                }
            }

            if (detailController == null || null == detailController.getWebView() || titleBar == null || errorPage.isShowingError()) {
                return;
            }

            titleBar.finishProgress(detailController);
            // Resource 0 removes the title bar's background.
            titleBar.setBackgroundResource(0);
        }
    }

    /**
     * Shows the error page for a valid failing URL judged to be the main frame: on API 19 and up
     * every error counts, below that only one matching the view's URL. The view's current URL is
     * preferred as the failing URL. An unattached error page is added to error_place, an attached
     * one is reset, and progress is hidden.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        boolean isMainFrame;
        // Below API 19 only an error for the main page URL counts as a page error
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Logger.verbose("tab onReceivedError", "mainUrl:" + webView.getUrl() + " failingUrl:" + failingUrl);
            isMainFrame = TextUtils.equals(webView.getUrl(), failingUrl);
        } else {
            isMainFrame = true;
        }
        if (URLUtil.isValidUrl(failingUrl) && isMainFrame) {
            if (webView.getUrl() != null) {
                errorPage.setFailingUrl(webView.getUrl());
            } else {
                errorPage.setFailingUrl(failingUrl);
            }
            if (errorPage.getParent() == null) {
                FrameLayout errorPagePlace = (FrameLayout) rootView.findViewById(R.id.error_place);
                if (errorPagePlace != null) {
                    errorPagePlace.addView(errorPage);
                }
                errorPage.setShowingError(true);
            } else {
                errorPage.reset();
                errorPage.setShowingError(true);
            }
            if (titleBar != null) {
                titleBar.hideProgress();
            }
        }
    }

    public void handleAdUrl(String url) {
        if (!TextUtils.isEmpty(url) && TextUtils.equals(source, "click_ad_from_newslist")) {
        }
    }

    /**
     * Any non-empty override marks a redirect; checkDomCallback then ignores reports, so
     * onProgress keeps injecting until clearInjectedScripts clears the flag.
     */
    @Override
    public void onUrlOverride(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            isRedirect = true;
        }
    }

    /**
     * Rereads the global night setting, so a change made elsewhere while this page was paused is
     * applied.
     */
    public void resume() {
        detailController.onResume();
        applyNightMode(BrowserSettings.getInstance().isNightMode());
    }

    public void pause() {
        detailController.onPause();
    }

    /**
     * Removes injected listeners, detaches the web view, unregisters the network observer and
     * preference listener, then destroys the controller.
     */
    public void destroy() {
        clearInjectedScripts();
        pullUpContainer.removeView(webView);
        webView.removeAllViews();
        NetWorkStateReceiver.removeNetChangeObserver(this);
        if (prefs != null && prefChangeListener != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
        }
        detailController.destroy();
    }

    public void hideSwipeBack() {
        if (swipeBackView != null && swipeBackView.getVisibility() == View.VISIBLE) {
            swipeBackView.setVisibility(View.GONE);
        }
    }

    /**
     * The flag is static, so pausing affects resumePage in every instance.
     */
    public void pauseLoading() {
        paused = true;
    }

    public void resumeLoading() {
        paused = false;
    }

    /**
     * Called by page script through check2345domcontentloaded, off the UI thread as bridge calls
     * are; a report after a redirect is ignored.
     */
    @JavascriptInterface
    public void checkDomCallback() {
        if (isRedirect) {
            Logger.error("qxmcheck", "checkDomCallback is redirect");
        } else {
            domContentLoaded = true;
        }
    }

    /**
     * Acts only when NetworkUtils2 reports a network. A non-mobile network plays at once; on
     * mobile data the dialog is shown until it has been confirmed once, after which playback
     * starts with a toast.
     */
    @JavascriptInterface
    public void tryToPlay() {
        Logger.warn("qxmvideo", "tryToPlay...");
        if (NetworkUtils2.isNetworkAvailable(true)) {
            if (NetworkUtils2.isMobileNetwork()) {
                if (!showMobileTips) {
                    playVideoOnUi();
                    CustomToast.createToast(activity,
                            activity.getResources().getString(R.string.news_video_play_mobile_tips),
                            Toast.LENGTH_SHORT).show();
                } else {
                    showMobileDataDialog();
                }
            } else {
                playVideoOnUi();
            }
        }
    }

    /**
     * Bridge calls arrive off the UI thread, so the script call is posted to it; any exception
     * from loading it is only printed.
     */
    private void playVideoOnUi() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    try {
                        webView.loadUrl("javascript:playVideo2345()");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void pauseVideo() {
        Logger.warn("qxmvideo", "pause");
        pauseVideoOnUi();
    }

    private void pauseVideoOnUi() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.loadUrl("javascript:pauseVideo2345();");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void checkVideoOnUi() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.loadUrl("javascript:isVideoPlaying();");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Answer to the script sent by checkVideoOnUi: a playing video is paused and passed through
     * tryToPlay again, so the mobile-data rules apply; a stopped video is left alone.
     */
    @JavascriptInterface
    public void isVideoPlaying(boolean isPlaying) {
        if (isPlaying) {
            pauseVideoOnUi();
            tryToPlay();
        }
    }

    /**
     * The answer arrives later through isVideoPlaying, not as a return value.
     */
    @Override
    public void checkVideoPlaying() {
        checkVideoOnUi();
    }

    /**
     * Cancel only dismisses. Confirm clears showMobileTips for all instances, plays, shows the
     * toast and dismisses. Back cancels the dialog but outside taps do not.
     */
    private void showMobileDataDialog() {
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        View mobileDataView = LayoutInflater.from(activity).inflate(
                R.layout.dialog_video_mobile_data_confirm, null);
        dialog.setContentView(mobileDataView);
        TextView cancel = (TextView) mobileDataView.findViewById(R.id.news_video_play_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView confirm = (TextView) mobileDataView
                .findViewById(R.id.news_video_play_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMobileTips = false;
                playVideoOnUi();
                CustomToast.createToast(activity,
                        activity.getResources().getString(R.string.news_video_play_mobile_tips),
                        Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public ArrayList<String> getCommentIds() {
        return commentIds;
    }

    /**
     * Keeps pull-up gating and the nav bar's comment state in step.
     */
    public void setHasComment(boolean hasComment) {
        this.hasComment = hasComment;
        if (navBar != null) {
            navBar.setHasComment(hasComment);
        }
    }

    public void openComments() {
        if (detailFragment != null) {
            detailFragment.showReportDialog();
            detailFragment.getStatistics().commentsOpened = true;
        }
    }

    public void setCommentCount(int count) {
        if (navBar != null) {
            navBar.setCommentCount(count);
        }
    }

    public boolean isFragmentVisible() {
        return detailFragment != null && detailFragment.isCommentVisible();
    }

    public void pauseFragment() {
        if (detailFragment != null) {
            detailFragment.hideCommentFragment();
        }
    }

    /**
     * The more window is built once and reused; favourites are enabled only when canShare finds a
     * title and URL and no attached error page.
     */
    public void showMoreWindow() {
        if (moreWindow == null) {
            moreWindow = new NewsMoreWindow(moreContainer, this, activity, rootView);
        }
        moreWindow.show();
        moreWindow.setFavoriteEnabled(canShare());
    }

    private boolean canShare() {
        return webView != null && !isErrorShown() && !TextUtils.isEmpty(webView.getTitle()) && !TextUtils.isEmpty(webView.getUrl());
    }

    /**
     * Records the toggle state as a statistics event and then applies it; a null button is
     * ignored.
     */
    public void onNightToggle(ToggleButton btn) {
        if (btn != null) {
            if (btn.isChecked()) {
                StatsReporter.onEvent(new String[]{"news_detailpage_night", "true"});
            } else {
                StatsReporter.onEvent(new String[]{"news_detailpage_night", "false"});
            }
            applyNightMode(btn.isChecked());
        }
    }

    /**
     * Pushes the mode to the web view, the error page if attached, the browser UI, nav bar, foot
     * view, backgrounds, share icon and fragment, then resets the back icon for whether comments
     * show.
     */
    private void applyNightMode(boolean night) {
        nightMode = night;
        NightModeUtil.setNightMode(nightMode, webView);
        if (isErrorShown()) {
            errorPage.setNightMode(night);
        }
        ((BrowserActivity) activity).getController().getUi().setNightMode(nightMode);
        if (navBar != null)
            navBar.setNightMode(nightMode);
        if (pullFootView != null)
            pullFootView.setNightMode(nightMode);
        if (night) {
            navBar.setBackgroundColor(activity.getResources().getColor(R.color.bottom_nav_bar_background_night));
            rootLayout.setBackgroundResource(R.color.news_title_night_background_color);
            shareButton.setImageResource(R.drawable.navbar_share_normal_night);
        } else {
            navBar.setBackgroundColor(activity.getResources().getColor(R.color.B010));
            rootLayout.setBackgroundResource(R.color.B040);
            shareButton.setImageResource(R.drawable.navbar_share_normal);
        }
        if (detailFragment != null) {
            detailFragment.setNightMode((Boolean) night);
        }
        updateBackIcon(detailFragment != null && detailFragment.isCommentVisible());
    }

    public String getPageTitle() {
        return webView == null ? null : webView.getTitle();
    }

    public String getPageUrl() {
        return webView == null ? null : webView.getUrl();
    }

    /**
     * Plays the out animation when up is true and the in animation otherwise, then clears the pull
     * state 100 ms later.
     */
    public void startTopAnimation(boolean up) {
        if (pullUpContainer != null) {
            Animation anim_out = AnimationUtils.loadAnimation(activity, R.anim.anim_top_out);
            Animation anim_in = AnimationUtils.loadAnimation(activity, R.anim.anim_top_in);
            pullUpContainer.startAnimation(up ? anim_out : anim_in);
            pullUpContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullUpContainer.resetPullState();
                }
            }, 100);
        }
    }

    private SharedPreferences prefs;

    private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener;

    /**
     * Reloads when NoChartPatterns or NoImageMode changes before the main frame has loaded. The
     * listener is held in a field so destroy can unregister it, and because SharedPreferences does
     * not keep a strong reference to it.
     */
    public void registerPrefListener(Context context) {
        prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if ((TextUtils.equals(key, "NoChartPatterns") || TextUtils.equals(key, "NoImageMode")) && !mainFrameLoaded) {
                    reloadPage();
                }
            }
        };
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(prefChangeListener);
    }

    /**
     * Being attached to a parent is what counts as shown here, regardless of the error page's
     * showing flag.
     */
    public boolean isErrorShown() {
        return errorPage != null && errorPage.getParent() != null;
    }

    public NewsMoreWindow getMoreWindow() {
        return moreWindow;
    }
}
