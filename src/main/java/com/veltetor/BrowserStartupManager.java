/*
 * Drives the startup and teardown of app components for the browser activity. A lazily created
 * single instance queues timed messages on a Handler and starts components in a set order.
 * stopComponents resets the shared instances those components use. The nested
 * BrowserActivityHandler receives the messages and acts on a weakly held BrowserActivity, dropping
 * any message once that activity is gone, finishing or destroyed.
 */
package com.veltetor;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.veltetor.account.session.AutoLoginTask;
import com.veltetor.account.session.LoginSession;
import com.veltetor.blacklist.BlackListHelper;
import com.veltetor.clipboard.MonitorService;
import com.veltetor.homepages.NavScreenshotManager;
import com.veltetor.homepages.dftoutiao.DfToutiaoClient;
import com.veltetor.js.adblock.AdBlockApi;
import com.veltetor.js.adblock.AdblockManager;
import com.veltetor.js.script.ScriptLoader;
import com.veltetor.push.WakeUpManager;
import com.veltetor.seachidfetchonline.SearchIdFetchOnlineManager;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.shortCuts.ShortcutManager;
import com.veltetor.soload.SoLoadManager;
import com.veltetor.stats.StatsReporter;
import com.veltetor.update.FeedbackReplyNotifier;
import com.veltetor.update.HotUpdateManager;
import com.veltetor.update.UpdateHintNotifier;
import com.veltetor.utils.DefaultBrowserHelper;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.videosupport.VideoSupportManager;
import com.veltetor.webframe.Controller;
import com.google.zxinglib.FileUtils;
import com.google.zxinglib.PluginManager;

import java.lang.ref.WeakReference;

public class BrowserStartupManager {

    private static BrowserStartupManager instance;

    private BrowserStartupManager() {
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static BrowserStartupManager getInstance() {
        if (instance == null) {
            instance = new BrowserStartupManager();
        }
        return instance;
    }

    public void scheduleDelayedMessages(Handler handler) {
        // Messages with equal delays are delivered in the order they were sent. City lookup and
        // the news preload, both at 100 ms, are therefore handled before HANDLE_BROWSER_LOGIC
        // builds the browser at 300 ms.
        handler.sendEmptyMessageDelayed(BrowserActivity.FETCH_CITY_FOR_NEWS, 100);
        handler.sendEmptyMessageDelayed(BrowserActivity.PRELOAD_NEWS, 100);
        handler.sendEmptyMessageDelayed(BrowserActivity.HANDLE_BROWSER_LOGIC, 300);
    }

    /**
     * The context must be a BrowserActivity, because it is cast to read the launch intent for the
     * default-browser tooltip; any other Context throws ClassCastException there.
     */
    public void startComponents(Context context, Handler handler) {

        ShortcutManager.setupShortcuts(context);

        AdblockManager.updateAdblockRules();

        ScriptLoader.load();

        SearchIdFetchOnlineManager.start();

        DefaultBrowserHelper.showDefaultBrowserTooltipIfNeeded(((BrowserActivity) context).getIntent(), handler);

        VideoSupportManager.init();

        SoLoadManager.getInstance().startSoInit();

        BlackListHelper.getInstance().loadWhiteList(context);

        SearchEngineManager.loadEngines();

        // Only a logged-in session reports the login open event and runs the auto-login check for
        // an expired session.
        if (LoginSession.getInstance().isLoggedIn()) {
            StatsReporter.reportEvents(new String[]{"login_open_app"});
            new AutoLoginTask().autoLoginIfExpired();
        }

        FeedbackReplyNotifier.getInstance().checkUnreadReply();

        // Plugin metadata is requested only when no plugin file is stored yet and the network is
        // available.
        if (!FileUtils.isPluginFileExist(context) && NetworkUtils2.isNetworkAvailable()) {
            PluginManager pluginManager = new PluginManager(context);
            //启动后台下载插件数据
            pluginManager.requestPluginMetaData(0);
        }

        WakeUpManager.startWakeUpCheck();

        HotUpdateManager.checkHotUpdate();
    }

    /**
     * Resets the shared instances used by the components that startComponents starts.
     */
    public void stopComponents() {
        LoginSession.clearInstance();
        AdBlockApi.reset();
        BlackListHelper.reset();
        UpdateHintNotifier.reset();
        NavScreenshotManager.clearInstance();
        FeedbackReplyNotifier.reset();
    }

    public static class BrowserActivityHandler extends Handler {

        /**
         * Held weakly so that queued messages do not keep a closed activity in memory.
         */
        private WeakReference<BrowserActivity> activityRef;

        public BrowserActivityHandler(BrowserActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BrowserActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices rely on the
            // finishing check alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return;
                }
            }
            switch (msg.what) {
                // Applies the activity's current night-mode setting to the browser frame, but only
                // when both the controller and its frame exist.
                case 1: // night mode
                    Controller mController = activity.getController();
                    if (mController != null && mController.getBrowserFrame() != null) {
                        mController.getBrowserFrame().setNightMode(activity.mIsModeNight);
                    }
                    break;

                case BrowserActivity.SETUP_WORK_MSG: // asynchronous startup
                    activity.handleAsynchronousStartup();
                    break;

                case BrowserActivity.HANDLE_BROWSER_LOGIC: // start browser
                    // The order matters: the browser and controller are set up before
                    // mController.start uses them.
                    activity.initBrowser();
                    activity.initializeController();
                    activity.mController.start();
                    break;

                case BrowserActivity.DO_NEW_INTENT: // new intent
                    activity.doOnNewIntent((Intent) msg.obj);
                    break;

                case BrowserActivity.FETCH_CITY_FOR_NEWS: // city info
                    DfToutiaoClient.fetchCityInfo();
                    break;

                case BrowserActivity.PRELOAD_NEWS: // preload display
                    activity.mPreloadDisplay.show();
                    break;
                // Started from the application context; an exception from startService is caught,
                // so a failed start leaves the browser running without the clipboard service.
                case BrowserActivity.START_MONITOR_SERVICE: // clipboard monitor service
                    Intent intent = new Intent(AppContext.getApplication(), MonitorService.class);
                    try {
                        AppContext.getApplication().startService(intent);
                    } catch (Exception e) {

                    }
                    break;
                default:
                    break;
            }
        }
    }

}
