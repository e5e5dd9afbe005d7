/*
 * Holds the process-wide Application and runs the one-time startup of libraries and app services.
 * It also keeps two shared flags and a lazily created Timer. init must run first, because
 * getApplication and getAppInstance return null until init stores the Application. In the
 * LeakCanary analyzer process, init returns right after storing it. In other processes the setup
 * steps run in a fixed order, and Wi-Fi setup runs only in the main process.
 */
package com.veltetor;

import android.app.Application;
import android.webkit.CookieSyncManager;

import com.appswitch.sdk.core.SwitchManager;
import com.veltetor.database.AdBlockRuleDatabase;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.push.PushManager;
import com.veltetor.share.ShareHelper;
import com.veltetor.soload.SoPathInjector;
import com.veltetor.utils.AppInitializer;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.BaseAppHelper;
import com.veltetor.utils.Logger;
import com.veltetor.webframe.CookieHelper;
import com.veltetor.wifi.WifiAdHelper;
import com.facebook.rebound.OrigamiValueConverter;
import com.facebook.rebound.SpringConfig;
import com.okhttp.manager.HttpManager;
import com.squareup.leakcanary.LeakCanary;
import com.statistic2345.log.Statistics;
import com.statsdk.core.StatisticsHelper;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppContext {
    /**
     * Null until init runs; getApplication and getAppInstance both read this same field.
     */
    private static Application application = null;
    private static Timer timer;

    public static Application getApplication() {
        return application;
    }

    public static void init(Application app) {
        application = app;
        // The heap analyzer runs in its own process, so returning here keeps that process from
        // starting HTTP, statistics, push, the databases and the other services below.
        if (LeakCanary.isInAnalyzerProcess(application)) {
            return;
        }

        // Runs before every other component is set up, so later steps that load native libraries
        // can find the added path.
        SoPathInjector.addSoPathToEnv(application);

        LeakCanary.install(application);

        HttpManager.init(application);

        initStatistics(application);

        PushManager.initPush(application);

        ShareHelper.init();

        configureSpring();

        AppInitializer.init(application);

        SwitchManager.init(application, new BaseAppHelper()).start();

        DownloadDatabase.init();
        AdBlockRuleDatabase.init();

        if (AppUtils.isMainProcess(app)) {
            Logger.debug("xyz", "# soload isMainProcess initWifi");
            WifiAdHelper.initWifi();
        }
    }

    /**
     * 配置 {@link com.facebook.rebound.Spring} 的默认运动参数。
     */
    private static void configureSpring() {
        // Changes the fields of the shared default config itself, so any spring built on
        // defaultConfig afterwards uses tension converted from Origami 200 and friction from
        // Origami 17.
        SpringConfig config = SpringConfig.defaultConfig;
        config.tension = OrigamiValueConverter.tensionFromOrigamiValue(200);
        config.friction = OrigamiValueConverter.frictionFromOrigamiValue(17);
    }

    private static void initStatistics(Application app) {
        Statistics.init(app);
        StatisticsHelper.init(app);
        // 因为这里是用于统计，当应用在10秒内启动,
        // 不管太多次，算是一次瞬间开启
        Statistics.setAppStartInterval(app, 10);
        // 因为这里是用于统计，当应用从第一个activity开始，到最后一个activity关闭，同一进程存活时间在30秒
        // 不管是切换了多个activity或是锁屏了，都视为激活了一次应用
        Statistics.setAppActivateInterval(app, 30);

        Statistics.setAPPArriveInterval(app, 2);
    }

    public static Application getAppInstance() {
        return application;
    }

    public static void initCookies(Application app){
        // An exception from createInstance is only printed, and CookieHelper.init still runs
        // afterwards.
        try{
            CookieSyncManager.createInstance(app);
        }catch(Exception e){
            e.printStackTrace();
        }
        CookieHelper.init(app);
    }

    /**
     * Both flags start true and are atomic, so a value set on one thread is seen by reads on any
     * other thread.
     */
    private static AtomicBoolean startupFlag = new AtomicBoolean(true);
    private static AtomicBoolean updateFlag = new AtomicBoolean(true);

    public static boolean getStartupFlag()
    {
        return startupFlag.get();
    }

    /**
     * @param startup boolean to modify startupFlag
     */
    public static void setStartupFlag(boolean startup)
    {
        startupFlag.set(startup);
    }

    public static boolean getUpdateFlag()
    {
        return updateFlag.get();
    }

    public static void setUpdateFlag(boolean update)
    {
        updateFlag.set(update);
    }

    public static Timer getTimer()
    {
        // Created on the first call, and the same Timer is returned on every later call.
        if(null == timer)
        {
            timer = new Timer();
        }
        return timer;
    }
}
