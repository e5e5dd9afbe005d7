/*
 * Asks a remote endpoint which ad-block rule sets have newer versions, then downloads each one
 * into the AdBlockApi engine. updateRules sends the app name, the channel and the three stored
 * rule versions. Its HTTP callback submits one RuleDownloadTask per returned Adrule to a shared
 * single-thread executor, so downloads run one after another. Each task opens the rule URL and
 * hands the stream and the rule to engine.updateRule. The engine field is set by updateRules and
 * read by loadRule, so loadRule depends on updateRules having run first.
 */
package com.veltetor.js.adblock;

import android.content.Context;
import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.js.model.Adrule;
import com.veltetor.js.model.AdrulesResult;
import com.veltetor.utils.Logger;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.utils.PackageUtil;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.HttpManager;
import com.okhttp.manager.callback.HttpCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdRuleUpdater {
    private static AdRuleUpdater instance;
    /**
     * With a single worker thread, rule files are downloaded and applied strictly in submission
     * order, never in parallel.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    private AdBlockApi engine;

    /**
     * Creates the shared instance lazily on the first call; later calls return that same object.
     */
    public static AdRuleUpdater getInstance() {
        if (instance == null) {
            instance = new AdRuleUpdater();
        }

        return instance;
    }

    public void updateRules(AdBlockApi engine) {
        // When the network check refuses, the whole update is skipped, including storing the
        // engine.
        if (!NetworkUtils2.isNetworkAllowed(false)) {
            return;
        }

        this.engine = engine;
        String channel = "";
        try {
            // If the channel meta-data cannot be read, the error is logged and the request goes
            // out with an empty channel.
            channel = PackageUtil.getMetaDataString(AppContext.getApplication(), "UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpParams p = new HttpParams();
        p.put("appname", "androidbrowser");
        p.put("channel", channel);
        // The versions sent are the ones last stored in AdblockPrefs, or its fixed default string
        // before any has been stored.
        p.put("abprules_version", AdblockPrefs.getAbpVersion());
        p.put("exrules_version", AdblockPrefs.getExVersion());
        p.put("whitelist_version", AdblockPrefs.getWhitelistVersion());
        Logger.warn("AdRulesRequest", "request update rule url:" + p.toString());
        HttpManager.request("http://app.vendor.example/browser/api/androidWebsite6.2.php", p, new HttpCallback<AdrulesResult>() {
            @Override
            public void onSuccess(Response<AdrulesResult> response) {
                super.onSuccess(response);

                AdrulesResult result = response.body();
                // Anything other than a non-null body whose status is exactly "SUCCESS" ends the
                // update silently.
                if (result == null || !TextUtils.equals("SUCCESS", result.getStatus())) {
                    return;
                }

                ArrayList<Adrule> more = result.getMore();
                // A null or empty list means there is no rule set to download.
                if (more == null || more.size() <= 0) {
                    return;
                }

                for (Adrule rule : more) {
                    String version = rule.getVersion();
                    String url = rule.getUrl();
                    String name = rule.getName();
                    Logger.verbose("AdRulesRequest", "rules info: version:" + version + " url:" + url + " name:" + name);

                    executor.submit(new RuleDownloadTask(rule));
                    Logger.verbose("AdblockDebug", "AdRulesRequst submit : " + name );
                }
            }
        });
    }

    class RuleDownloadTask implements Runnable {
        private Adrule rule;
        public RuleDownloadTask(Adrule rule) {
            this.rule = rule;
        }

        @Override
        public void run() {
            Context context = AppContext.getApplication().getApplicationContext();
            loadRule(context, rule);
        }
    }

    public void loadRule(Context context, Adrule rule) {
        if (context == null || rule == null) return;

        try {
            InputStream stream = openRuleStream(rule.getUrl());
            // openRuleStream yields null for an empty URL or a non-200 reply, and that null is
            // still passed on to the engine. Only IOException is caught and logged here.
            engine.updateRule(context, stream, rule);
        } catch (IOException e) {
            Logger.warn("AdRulesRequest", "" + e.getMessage());
        }
    }

    /**
     * Opens a GET connection with 5-second connect and read timeouts and returns the body only on
     * HTTP 200. An empty URL returns null without connecting.
     */
    private InputStream openRuleStream(String url) throws IOException {
        InputStream stream = null;
        if (!TextUtils.isEmpty(url)) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            Logger.warn("AdRulesRequest", "response rules code:" + conn.getResponseCode());
            stream = conn.getResponseCode() == 200 ? conn.getInputStream() : null;
        }
        return stream;
    }

}
