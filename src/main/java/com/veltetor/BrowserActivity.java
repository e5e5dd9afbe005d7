/*
 * Hosts the browser screen and routes nearly every Android callback to a single controller.
 * onCreate picks one of two start paths. On a special launch intent it inflates a preload layout,
 * may show a cached open-screen ad and hands the handler to the startup manager; otherwise it
 * initializes settings and the controller at once. mController starts as the NoOpCallback
 * placeholder and is swapped for a Controller by initializeController or getController, so
 * `instanceof NoOpCallback` means "not created yet". Lifecycle, menu, key, touch and result
 * callbacks forward to it. News pages go to NewsPageManager, an optional video controller is
 * paused or released around navigation, and status-bar tint methods pick colors by night mode and
 * device brand.
 */
package com.veltetor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.veltetor.adhome.AdRuleManager;
import com.veltetor.callback.NoOpCallback;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.homepages.openscreen.OpenScreenAdManager;
import com.veltetor.module.news.NewsPageHost;
import com.veltetor.module.news.NewsPageManager;
import com.veltetor.module.news.customvideo.VideoPlaybackControl;
import com.veltetor.module.news.detailpage.NewsDetailFragment;
import com.veltetor.preload.PreloadDisplay;
import com.veltetor.preload.PreloadDisplayController;
import com.veltetor.push.PushManager;
import com.veltetor.share.ShareHelper;
import com.veltetor.stats.StatsReporter;
import com.veltetor.update.AppUpdateManager;
import com.veltetor.utils.LaunchSource;
import com.veltetor.utils.MainThreadBus;
import com.veltetor.utils.StatusBarHelper;
import com.veltetor.utils.SystemBarUtils;
import com.veltetor.utils.StatusBarTint;
import com.veltetor.utils.FirstLaunchHelper;
import com.veltetor.utils.eventmodel.NewsClickEvent;
import com.veltetor.webframe.BaseUi;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.webframe.Controller;
import com.veltetor.webframe.BrowserFrame;
import com.veltetor.webframe.Tab;
import com.veltetor.webframe.TabManager;
import com.veltetor.webframe.UrlUtils;
import com.veltetor.webframe.controller.TabController;
import com.veltetor.webframe.callback.WebFrameCallback;
import com.veltetor.webframe.controller.WebFrameListener;
import com.veltetor.widget.swipeback.SwipeBackFragment;
import com.squareup.otto.Subscribe;
import com.statistic2345.log.Statistics;
import com.quabenia.manager.TinkerManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

/**
 * BrowserActivity子类实现：浏览器Activity实现
 */
public class BrowserActivity extends BaseActivity implements ActiveDownloads,SwipeBackFragment.SwipeBackListener {

    /**
     * Intent action that makes doOnNewIntent save the controller state, finish this activity and
     * start a fresh one with that state in the "state" extra.
     */
    public static final String ACTION_RESTART   = "--restart--";
    public static final String SCHME_LIANMENG   = "examplebrowser";
    public static final String EXTRA_DISABLE_URL_OVERRIDE = "disable_url_override";
    /**
     * Message codes for activityHandler; in this class SETUP_WORK_MSG, DO_NEW_INTENT and
     * START_MONITOR_SERVICE are the ones sent.
     */
    public static final int MSG_SHOW_SET_DEFAULT_BROWSER_TIP = 1;
    public static final int SETUP_WORK_MSG = 2;
    public static final int HANDLE_BROWSER_LOGIC = 3;
    public static final int DO_NEW_INTENT= 4;
    public static final int FETCH_CITY_FOR_NEWS = 5;
    public static final int PRELOAD_NEWS = 6;
    public static final int START_MONITOR_SERVICE = 7;
    /**
     * Set when an intent comes from a shortcut or a news push; onResume reads it to skip the
     * background-start report, then clears it.
     */
    private boolean launchedFromShortcut;

    private BrowserStartupManager.BrowserActivityHandler activityHandler;

    /**
     * Created in onCreate and used without null checks by many methods; it owns the open screen,
     * the bottom bar placeholder and the URL entry page.
     */
    public PreloadDisplay mPreloadDisplay;
    private PreloadDisplayController preloadController;

    private FrameLayout contentFrame;
    private BrowserStartupManager startupHelper;  //启动组件管理
    /**
     * Set back to the placeholder in onDestroy, so any late callback after teardown goes to the
     * no-op object.
     */
    public WebFrameCallback mController = NoOpCallback.INSTANCE;
    private NewsPageManager newsPageController;     //新闻资讯页面controller
    /**
     * Set in onPause and cleared in onDestroy; together with launchedFromShortcut it decides
     * whether a resume is reported.
     */
    private boolean wasPaused;
    /**
     * Set only at the end of initializeController; until then onNewIntent defers intents while
     * mController is still the placeholder.
     */
    private boolean controllerReady;
    /**
     * Optional, injected through setVideoController; every use checks for null first.
     */
    private VideoPlaybackControl videoController;

    /**
     * Kept so initializeController, which can run after onCreate has returned, can pass the bundle
     * to mController.start and tell a fresh launch from a restore.
     */
    private Bundle savedState;

    public void close() {}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before startBrowser, because the controller may be started later from the delayed
        // startup path.
        this.savedState = savedInstanceState;

        FirstLaunchHelper.initLaunchState();
        activityHandler = new BrowserStartupManager.BrowserActivityHandler(this);
        startupHelper = BrowserStartupManager.getInstance();
        mPreloadDisplay = new PreloadDisplay(this);
        preloadController = new PreloadDisplayController(this);
        // Must come after the handler, startup manager and both preload objects exist, since both
        // start paths use them.
        startBrowser();

        // 添加蒙层
        createMask();
        // Registers for bus events so onFragmentInteraction receives NewsClickEvent; onDestroy
        // unregisters.
        MainThreadBus.getInstance().register(this);
    }

    private void startBrowser() {
        // Preload path: initializeController is not called here, so mController stays the
        // placeholder until it runs, and the handler is handed to the startup manager for its
        // delayed messages.
        if (preloadController.isSpecialIntent(getIntent())) {
            setupPreloadLayout();
            startupHelper.scheduleDelayedMessages(activityHandler);
        } else {
            // Direct path: contentFrame is assigned only in setupPreloadLayout, so here it is
            // still null when Controller.create receives it.
            setSystemBarTint(this);
            initBrowser();
            initializeController();
        }
    }
    /**
     * Reports false while mController is still the placeholder or any non-Controller callback.
     */
    public boolean isWebPageShareWindowOpen() {
        if (mController != null && mController instanceof Controller) {
            return ((Controller) mController).isWebPageShareWindowOpen();
        }
        return false;
    }
    public void closeWebPageShareWindow() {
        if (mController != null && mController instanceof Controller) {
            ((Controller) mController).closeWebPageShareWindow();
        }
    }

    private void setupPreloadLayout() {
        // 设置window属性（防止启动的时候闪屏）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
        }
        // android.R.id.content of the decor view; the custom_screen layout is inflated into it,
        // and the same frame is later passed to Controller.create and showEditNavSitesPage.
        contentFrame = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
        LayoutInflater.from(this).inflate(R.layout.custom_screen, contentFrame);
        // 加载并展示开屏
        if (OpenScreenAdManager.loadCachedAd()) {
            mPreloadDisplay.showOpenScreen(contentFrame);
        } else {
            setSystemBarTint(this);
        }
        // 下面预装底栏
        mPreloadDisplay.initBottomNavBar(contentFrame, preloadController.isReaderNightMode());
    }

    //初始化Controller
    public void initializeController() {
        // Creates the controller only if getController has not already done so; start is called
        // here in both cases.
        if (mController instanceof NoOpCallback) {
            mController = Controller.create(this,contentFrame);
        }
        mController.start(savedState);
        newsPageController = new NewsPageManager(this, (NewsPageHost) mController);

        Intent intent = null;
        // The launch intent is read only on a fresh start; on restore a null intent goes to
        // getLaunchSource, reportLaunchSource and handleStartIntent.
        if (savedState == null) {
            intent = getIntent();
        }
        int launchSource = LaunchSource.getLaunchSource(intent);
        // The update download service starts for any launch source except the two values excluded
        // here.
        if (launchSource != 4
                && launchSource != 2) {
            if (mPreloadDisplay != null && mPreloadDisplay.isOpenScreenShowing()) { // 有开屏推广，不同时检查更新
                // 有开屏推广的时候，延迟后面检查更新的时间（延迟3秒开始启动更新服务）
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppUpdateManager.startDownloadService(BrowserActivity.this);
                    }
                }, 3000);
            } else {
                AppUpdateManager.startDownloadService(BrowserActivity.this);
            }
        }
        LaunchSourceReporter.reportLaunchSource(intent);
        mController.handleStartIntent(intent);
        StatusBarHelper.setMeizuStatusBarStyle(this);
        mController.onStartupFinished();

        // Posts the remaining setup work 2000 ms after the controller reports startup finished.
        activityHandler.sendEmptyMessageDelayed(SETUP_WORK_MSG,2000);

        mPreloadDisplay.removeNavBarPlaceholder();
        //去除window的背景 减少过度态
        getWindow().setBackgroundDrawable(null);
        // Marks the controller ready after all startup steps, so onNewIntent stops deferring from
        // here on.
        controllerReady = true;
        // 获取开屏推广数据
        OpenScreenAdManager.fetchAd();
        // Monitor-service start goes through the handler instead of being called directly.
        activityHandler.sendEmptyMessage(START_MONITOR_SERVICE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //是否从新闻进入浏览器
        boolean isEnterNewsPage = newsPageController != null && newsPageController.isShowing();
        if (mController != null && mController instanceof TabController) {
            BrowserFrame webFrame = (BrowserFrame) ((TabController) mController).getUi();
            // The frame is told about the start only when it exists, the startup flag is not set,
            // and the current intent did not come from a news push.
            if(null!=webFrame && !AppContext.getStartupFlag() && !PushManager.getPushHelper().fromNewsPush(getIntent())){
                webFrame.onActivityStart(isEnterNewsPage);
            }
        }
    }

    /**
     * Creates the controller on demand without calling start, so callers always get a Controller;
     * a later initializeController then skips creation and only starts it.
     */
    public Controller getController() {
        //若controller初始化未完成，则创建新的Controller
        if(mController instanceof NoOpCallback) {
            mController = Controller.create(this, contentFrame);
        }

        return (Controller)mController;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Controller尚未初始化完成时延迟处理
        if (mController instanceof NoOpCallback && !controllerReady) {
            if (activityHandler != null) {
                Message msg = new Message();
                msg.what = DO_NEW_INTENT;
                msg.obj = intent;
                activityHandler.sendMessageDelayed(msg,300);
            }
        } else {
            doOnNewIntent(intent);
        }
    }

    /**
     * Steps run in order: release any playing video, try the shortcut link, then dispatch on the
     * intent action.
     */
    public void doOnNewIntent(final Intent intent) {
        //释放上一个视频
        if(videoController != null) {
            videoController.releasePlayer();
        }

        // Returns early only when a link is present; with the extra set but no link,
        // launchedFromShortcut stays true and the action is still handled below.
        if (intent.getBooleanExtra("navsite_from_shortcut", false)) {
            launchedFromShortcut = true;
            String recommendId = intent.getStringExtra("navsite_shortcut_link");
            if (recommendId != null) {
                getController().loadShortcutLink(recommendId);
                dismissOverlayIfShowing();
                layStatsReport(recommendId, intent);
                return;
            }
        }
        String action = intent.getAction();
        // A valid URL from the intent data opens in the news page with an empty news type; an
        // invalid one is ignored.
        if (TextUtils.equals(action, "news_collect_item")) {//收藏
            String url = UrlUtils.fromUri(intent.getData());
            if (UrlUtils.isValidUrl(url))
                showNewsPage(url, "");
        } else if (TextUtils.equals(action, "open_web_page")) {
            String url = UrlUtils.fromUri(intent.getData());
            if (UrlUtils.isValidUrl(url)) {
                loadUrl(url);
            }
        } else if (ACTION_RESTART.equals(action)) {
            Bundle outState = new Bundle();
            // The controller writes its state into a new bundle, which travels to the relaunched
            // activity under the "state" extra.
            mController.onSaveState(outState);
            finish();
            // Starting from the application context rather than an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            getApplicationContext().startActivity(new Intent(getApplicationContext(), BrowserActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("state", outState));
        } else {
            // These two actions prepare the news page for an external open and mark the launch as
            // a shortcut; every action reaching this branch then goes to the controller and closes
            // the URL page and overlay.
            if ("baidu_shortcut_news_item_action".equals(action) || "news_push".equals(action)) {
                if (newsPageController != null){
                    newsPageController.prepareForExternalOpen(false);
                }
              launchedFromShortcut = true;
            }
            mController.onNewIntent(intent);
            hideBrowserUrlPage();
            dismissOverlayIfShowing();
        }
    }

    /**
     * Casts mController to TabController and its UI to BrowserFrame, then hides the overlay only
     * if it is showing.
     */
    private void dismissOverlayIfShowing(){
        if (mController != null) {
            WebFrameListener frameListener = ((TabController) mController).getUi();
            if (frameListener != null) {
                if (((BrowserFrame) frameListener).isOverlayShowing()) {
                    ((BrowserFrame) frameListener).hideOverlay();
                }
            }
        }
    }

    /**
     * A general shortcut event is always reported, then split by source. Example: isFromRemote
     * true and recommendId "7" logs "cid10_7"; otherwise it logs "cid12_7".
     */
    private void layStatsReport(String recommendId,Intent intent) {

        StatsReporter.report(new String[]{"recommendpic_shortcut"});
        //页面打开方式统计
        if(intent.getBooleanExtra("isFromRemote",false)) {
            StatsReporter.report(new String[]{"recommendpic_houtai_shortcut"});
            //通过后台推送启动浏览器的次数
            MobclickAgent.onEvent(AppContext.getApplication(), "recommendpic");
            Statistics.onEvent(AppContext.getApplication(), "cid10_"+recommendId);
        }else{
            StatsReporter.report(new String[]{"recommendpic_user_shortcut"});
            MobclickAgent.onEvent(AppContext.getApplication(),"recommendpic_user");
            //用户添加快捷方式启动浏览器的次数
            Statistics.onEvent(AppContext.getApplication(), "cid12_"+recommendId);

        }
    }

    /**
     * Pauses any video before opening the URL entry page with empty old and current URLs.
     */
    public void showBrowserUrlPage(boolean withWebPageContent) {
        if (videoController != null) {
            videoController.pausePlayback();
        }
        showBrowserUrlPage(withWebPageContent, "", "");
    }

    public void showBrowserUrlPage(boolean withWebPageContent, String oldUrl, String currentUrl) {
        mPreloadDisplay.showUrlEnter(this, withWebPageContent, oldUrl, currentUrl);
    }

    public void setVideoPlay(boolean isVideoPlay) {
        ((Controller) mController).setVideoPlay(isVideoPlay);
    }

    /**
     * Acts only while the URL entry page is added. After hiding it, a web page gets the
     * translucent bar; the home page gets the tinted bar if the UI asks for it, else the default
     * tint.
     */
    public void hideBrowserUrlPage() {
        if (mPreloadDisplay.isUrlEnterAdded()) {
            mPreloadDisplay.hideUrlEnter(this);
            if (mController != null && ((TabController) mController).getUi() != null) {
                if (!((TabController) mController).getUi().isHomePageShowing()) {
                    setSystemBarTranslucentForWebViewFragment(this);
                } else {
                    if (((TabController) mController).getUi().needsTintedStatusBar()) {
                        changeSystemBarTint();
                    } else {
                        setSystemBarTint(this);
                    }
                }

            }
        }
    }

    public boolean isUrlEnterShowing() {
        return mPreloadDisplay.isUrlEnterAdded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mController.onResume();
        // Example: coming back from the background without a shortcut gives wasPaused true and the
        // flag false, so the event is reported; the flag is cleared so it affects one resume only.
        if (wasPaused && !launchedFromShortcut) {
            StatsReporter.report(new String[]{"event_started_by_houtai"});
        }
        launchedFromShortcut = false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Only the options panel is forwarded; true is returned for every feature, so the menu is
        // allowed to open.
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            mController.onMenuOpened(featureId, menu);
        }
        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        mController.onOptionsMenuClosed(menu);
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        mController.onContextMenuClosed(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the controller writes into the bundle; this method adds nothing of its own.
        mController.onSaveState(outState);
    }

    @Override
    protected void onPause() {
        // The controller pauses before the framework's onPause, and the flag is set afterward for
        // the next onResume.
        mController.onPause();
        super.onPause();
        wasPaused = true;
    }
    @Override
    protected void onStop(){
        mController.onStop();
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        // Teardown order: destroy the controller, install the placeholder, stop startup
        // components, reset ad rules, delete stored share auth, leave the bus, and drop all
        // pending handler messages, including a deferred DO_NEW_INTENT. The process-kill
        // scheduling comes last.
        super.onDestroy();
        wasPaused = false;
        if (mController != null) {
            mController.onDestroy();
        }
        mController = NoOpCallback.INSTANCE;

        if(startupHelper!=null){
            startupHelper.stopComponents();
        }
        AdRuleManager.reset();
        ShareHelper.deleteSinaOauth(this);
        MainThreadBus.getInstance().unregister(this);
        if (activityHandler != null) {
            activityHandler.removeCallbacksAndMessages(null);
        }
        TinkerManager.scheduleKillProcess();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While a video is visible, configuration changes are not forwarded, so the controller
        // keeps its layout.
        if (videoController == null || !videoController.isVisibleToUser()) {
            mController.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mController.onLowMemory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        mController.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return mController.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The framework default runs only when the controller does not consume the item.
        if (!mController.onOptionsItemSelected(item)) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        mController.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem) {
        return mController.onContextItemSelected(aItem);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return mController.onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode,event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Short-circuit order: a playing video consumes every key-up, then the news page, then the
        // controller, then the framework.
        return (videoController != null && videoController.isPlaying()) ||
               (newsPageController != null && newsPageController.onKeyUp(keyCode,event)) ||
               mController.onKeyUp(keyCode,event) || super.onKeyUp(keyCode,event);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        mController.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        mController.onActionModeFinished(mode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mController.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onSearchRequested() {
        return mController.onSearchRequested();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each dispatch override gives the controller the first chance and falls back to the
        // framework only when it returns false.
        return mController.onDispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return mController.onKeyShortcut (event) || super.dispatchKeyShortcutEvent(event) ;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return mController.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return mController.onTrackballEvent(ev) || super.dispatchTrackballEvent(ev);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return mController.onGenericMotionEvent(ev) || super.dispatchGenericMotionEvent(ev);
    }

    public void loadUrl(final String url) {
        // The tab is captured before any delay, so a deferred load still targets the tab that was
        // current when loadUrl was called.
        final Tab tab = getController().getCurrentTab();
        /** 选项卡动画进行中时延迟打开url */
        if (((Controller)mController).isTabAnimating()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getController().loadUrl(tab, url);
                }
            }, 500);
        } else {
            getController().loadUrl(tab, url);
        }
    }

    public void loadUrl(String url, String title) {
        Tab tab =  getController().getCurrentTab();
        getController().loadUrl(tab, url);
    }

    public void expandSlidingPanel(){
        if (mController instanceof Controller) {
            ((BaseUi)((Controller) mController).getUi()).hideHomePageContent();
        }
    }

    public void loadUrlInBackground(String url) {
        Tab tab = getController().getCurrentTab();
        // Opens the URL in a new tab under the current one without making it active; compare
        // loadUrlInNewTab, which activates it.
        getController().openTab(url, tab, false, false);
    }

    public void loadUrlInNewTab(String url, boolean useCurrent, boolean incognito) {
        TabManager tabManager = getController().getTabManager();
        // If the tab manager exists but is not ready, the URL loads in the current tab; a null
        // manager falls through to opening a new tab.
        if (tabManager != null && !tabManager.isReady()) {
            loadUrl(url);
        } else {
            Tab parent = getController().getCurrentTab();
            Tab newTab = getController().openTab(url, parent, useCurrent, incognito);
            if (newTab != null) {
                getController().setActiveTab(newTab);
            }
        }
    }

    public void loadUrlInNewTab(String url, String title) {
        loadUrlInNewTab(url, false, false);
    }

    public void openSnapshot(long snapshotId) {
    }

    /**
     * Starts the startup components with this activity and its handler.
     */
    public void handleAsynchronousStartup() {
        startupHelper.startComponents(this,activityHandler);
    }

    @Override
    public void goBack() {
        // With no current tab, goBack and goForward do nothing and the can-go checks return false.
        Tab mCurrentTab = getController().getCurrentTab();
        if (mCurrentTab != null) {
            mCurrentTab.goBack();
        }
    }

    @Override
    public void goForward() {
        Tab mCurrentTab = getController().getCurrentTab();
        if (mCurrentTab != null) {
            mCurrentTab.goForward();
        }
    }

    @Override
    public boolean canGoBack() {
        Tab mCurrentTab = getController().getCurrentTab();
        if (mCurrentTab != null) {
            return mCurrentTab.canGoBack();
        }

        return false;
    }

    @Override
    public boolean canGoForward() {
        Tab mCurrentTab = getController().getCurrentTab();
        if (mCurrentTab != null) {
            return mCurrentTab.canGoForward();
        }

        return false;
    }

    @Override
    public void dismissRestoreToolTipLayout() {
        ((Controller) mController).getUi().dismissRestoreToolTipLayout();
    }

    @Override
    public void dismissUrlClipboardLayout() {
        ((Controller) mController).getUi().dismissUrlClipboardLayout();
    }

    @Override
    public void onRecyclerTop(boolean toTop) {
        if (mController instanceof Controller) {
            ((Controller) mController).onRecyclerTop(toTop);
        }
    }



    public WebView getCurrentWebView() {
        return getController().getCurrentWebView();
    }

    @Override
    public void setSystemBarTint(Activity context) {
        // The night flag is read from the default preferences key and kept in mIsModeNight.
        mIsModeNight = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("reader_mode_night_53", false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true, context);
        }
        StatusBarTint tintManager = new StatusBarTint(this);
        // 仅是状态栏。
        tintManager.setTintEnabled(true);
        // In day mode, devices matching either brand string have the dark status bar icon mode
        // turned off, and the D01 tint is applied in every day-mode case.
        if (mIsModeNight) {
            tintManager.setTintResource(R.color.statusbar_background_night);
        } else {
            String brand = android.os.Build.BRAND;

            if("meizu".equalsIgnoreCase(brand)){
                SystemBarUtils.setFlymeDarkStatusBar(getWindow(),false);
            }else if("xiaomi".equalsIgnoreCase(brand)){
                SystemBarUtils.setMiuiDarkStatusBar(getWindow(),false);
            }

            if (mController instanceof NoOpCallback) {
                tintManager.setTintResource(R.color.D01);
            } else if (mPreloadDisplay.isUrlEnterAdded()) {
                tintManager.setTintResource(R.color.D01);
            } else if (mController != null && ((Controller) mController).getUi().isHomePageShowing()) {
               tintManager.setTintResource(R.color.D01);
            } else {
                tintManager.setTintResource(R.color.D01);
            }
        }
    }

    /**
     * If mController is not a Controller, tint is enabled but no color resource is set.
     */
    public void changeSystemBarTint(int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true, this);
        }
        StatusBarTint tintManager = new StatusBarTint(this);
        tintManager.setTintEnabled(true);
        if (mController != null && mController instanceof Controller) {
            if (((Controller) mController).isNightMode()) {
                tintManager.setTintResource(R.color.statusbar_background_night);
            } else {
                tintManager.setTintResource(colorId);
            }
        }
    }

    /**
     * In day mode, a brand match whose dark-icon call returns true gets B030; any other case, such
     * as a match whose call returns false, gets C040. Tint is enabled only after the color is
     * chosen.
     */
    public void changeSystemBarTint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true, this);
        }
        StatusBarTint tintManager = new StatusBarTint(this);

        if (mController != null && mController instanceof Controller) {
            if (((Controller) mController).isNightMode()) {
                tintManager.setTintResource(R.color.statusbar_background_night);
            } else {
                String brand = android.os.Build.BRAND;
                if("meizu".equalsIgnoreCase(brand) && SystemBarUtils.setFlymeDarkStatusBar(getWindow(),true)){
                    tintManager.setTintResource(R.color.B030);
                }else if("xiaomi".equalsIgnoreCase(brand) && SystemBarUtils.setMiuiDarkStatusBar(getWindow(),true)){
                    tintManager.setTintResource(R.color.B030);
                }else {
                    tintManager.setTintResource(R.color.C040);
                }
            }
        }
        tintManager.setTintEnabled(true);
    }

    /**
     * Same choice as changeSystemBarTint(), with colorId used in place of B030 when a brand's
     * dark-icon call succeeds.
     */
    public void changeMeizuSystemBarTint(int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true, this);
        }
        StatusBarTint tintManager = new StatusBarTint(this);

        if (mController != null && mController instanceof Controller) {
            if (((Controller) mController).isNightMode()) {
                tintManager.setTintResource(R.color.statusbar_background_night);
            } else {
                String brand = android.os.Build.BRAND;
                if("meizu".equalsIgnoreCase(brand) && SystemBarUtils.setFlymeDarkStatusBar(getWindow(),true)){
                    tintManager.setTintResource(colorId);
                }else if("xiaomi".equalsIgnoreCase(brand) && SystemBarUtils.setMiuiDarkStatusBar(getWindow(),true)){
                    tintManager.setTintResource(colorId);
                }else {
                    tintManager.setTintResource(R.color.C040);
                }
            }
        }
        tintManager.setTintEnabled(true);
    }

    public void shareDetailNews(String title, String url, String from) {
        if (mController instanceof Controller) {
            ((Controller) mController).shareDetailNews(title,url,from);
        }
    }

    /**
     * Pauses any video first so it does not keep playing behind the news page.
     */
    public void showNewsPage(String url, String newsType) {
        if (videoController != null) {
            videoController.pausePlayback();
        }

        if (newsPageController != null) {
            newsPageController.showNewsPage(url, newsType);
        }
    }

    public void showNewsPage(DfToutiaoNewsItem newsItem, String newsType, boolean isShowComment) {
        if (newsPageController != null) {
            newsPageController.showNewsPage(newsItem, newsType, isShowComment);
        }
    }

    public void hideNewsPage(boolean pop) {
        newsPageController.hideNewsPage(pop);
        dismissUrlClipboardLayout();
    }

    public boolean isNewsPageShowing() {
        return newsPageController != null && newsPageController.isShowing();
    }

    public void onNewsPageBackKey() {
        newsPageController.onBackKey();
        dismissUrlClipboardLayout();
    }

    /**
     * Browser settings and cookies are set up before the controller is created on the direct start
     * path.
     */
    public void initBrowser() {
        // Set the application object for the browser settings
        BrowserSettings.initialize(this);
        AppContext.initCookies(getApplication());
    }
    @Subscribe
    public void onFragmentInteraction(NewsClickEvent newsClickEvent) {
       // Comments show only when the event flags them. For sources 1 to 3 the item's own
       // hasComment must also be 1; source 5 needs nothing more. Example: event flag 1, source 2,
       // item flag 0 gives false; source 5 gives true; source 4 gives false.
       if (null != newsClickEvent) {
           boolean isShowComment = false;
           if (newsClickEvent.hasComment != 0) { //新闻有评论信息
                if (newsClickEvent.newsItem.news_source == 1
                    || newsClickEvent.newsItem.news_source == 2
                    || newsClickEvent.newsItem.news_source == 3) {
                    if (newsClickEvent.newsItem.hasComment == 1) {
                        isShowComment = true;
                    }
                } else if (newsClickEvent.newsItem.news_source == 5) {
                     isShowComment = true;
                }
            }

            showNewsPage(newsClickEvent.newsItem, newsClickEvent.newsType, isShowComment);
        }
    }
    //下面是滑动返回事件监听处理
    @Override
    public void hidePreFragment() {
        newsPageController.hidePreFragment();
    }

    @Override
    public void onSwipeStart() {
        newsPageController.onSwipeStart();
    }

    @Override
    public void onSwipeEnd(Fragment fragment) {
        // Only a NewsDetailFragment ends a swipe on the news page controller; other fragments are
        // ignored.
        if(fragment instanceof NewsDetailFragment){
            newsPageController.onSwipeEnd((NewsDetailFragment)fragment);
        }
    }

    @Override
    public int getViewHorizontalDragRange() {
        return newsPageController.getViewHorizontalDragRange();
    }

    /**
     * 显示导航站编辑页面
     */
    public void showEditNavSitesPage(){
        // Passes contentFrame, the frame set on the preload path, to the nav-site editor.
        if(mController!=null){
            ((Controller) mController).showEditNavSitesPage(contentFrame);
        }
    }

    /**
     * Lets the video module register its playback control; key-up, configuration, navigation and
     * news-page handling consult it.
     */
    public void setVideoController(VideoPlaybackControl videoController) {
        this.videoController = videoController;
    }
}
