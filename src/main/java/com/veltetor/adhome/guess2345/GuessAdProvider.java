/*
 * Fetches a batch of ads over HTTP, holds them in a list, and hands them out one at a time as feed
 * items. load and fallbackShow at position 0 both go through loadAds. loadAds sends no request
 * while one is in flight or while fetched ads remain, so a new batch is fetched only after the
 * list has been drained. tryShow and invoke read and drain that same list. Each fetch outcome and
 * each take are reported to the listener with a count.
 */
package com.veltetor.adhome.guess2345;

import com.veltetor.adhome.AdManager;
import com.veltetor.adhome.AdRuleManager;
import com.veltetor.adhome.guess2345.model.GuessAdBean;
import com.veltetor.adhome.guess2345.model.GuessAdModel;
import com.veltetor.adhome.model.AdResult;
import com.veltetor.adhome.model.AdRuleModel;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.okhttp.manager.HttpManager;
import com.okhttp.manager.callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance owns its ad list and in-flight counter, which the network callbacks and the
 * UI-facing methods share without locking.
 */
public class GuessAdProvider implements AdManager {


    private AdRuleModel adRule;
    private AdRuleManager.AdListener listener;
    private final String channel;
    private List<GuessAdModel> ads;
    /**
     * Raised in onStart and lowered in onFinish, so it is above zero only while a request is
     * running.
     */
    private int loadingCount;

    public GuessAdProvider(AdRuleModel rule, AdRuleManager.AdListener listener) {
        // Sent as the "channel" query parameter of every fetch.
        channel = "YOUR_CHANNEL_ID";
        ads = new ArrayList<>();
        loadingCount = 0;
        this.adRule = rule;
        this.listener = listener;
    }

    @Override
    public void load(int loadType, AdResult result) {
        // The load type and result are ignored; this always tries a fetch under the page name
        // "default".
        loadAds("default");
    }

    @Override
    public void fallbackShow(String pageName, int position) {
        // Only position 0 is served; any other position does nothing.
        switch (position) {
            case 0:
                loadAds(pageName);
                break;
        }
    }

    @Override
    public Object invoke(String pageName, int method, Object... params) {
        DfToutiaoNewsItem item = null;
        switch (method) {
            case 0:
                // Hands out the oldest stored ad, or null when none are stored.
                item = takeAd();
                if (listener != null) {
                    // Reports the count left after the take: with 3 stored ads, one is returned
                    // and 2 is reported.
                    listener.onManagerError(this, pageName, 0, ads.size());
                }
                break;
        }
        return item;
    }

    @Override
    public boolean tryShow(String pageName, int position) {
        List<GuessAdModel> pendingAds = null;

        // Only position 0 has a list, so every other position answers false.
        switch (position) {
            case 0:
                pendingAds = ads;
                break;
        }
        return (pendingAds != null && !pendingAds.isEmpty());
    }

    @Override
    public AdRuleModel getRule() {
        return adRule;
    }


    public void loadAds(final String pageName) {
        // Skips the fetch while a request is running or any ad remains. With 2 stored ads, nothing
        // is sent until both have been taken.
        if (loadingCount > 0 || !ads.isEmpty()) {
            return;
        }
        HttpParams params = new HttpParams();
        params.put("channel", channel);
        // Each fetch asks for one request batch from the endpoint.
        params.put("req", 1);
        HttpCallback<GuessAdBean> callback = new HttpCallback<GuessAdBean>() {

            @Override
            public void onStart(Request<GuessAdBean, ? extends Request> request) {
                super.onStart(request);
                loadingCount++;
            }

            @Override
            public void onSuccess(Response<GuessAdBean> response) {
                super.onSuccess(response);
                GuessAdBean guessAdBean = response.body();
                // The body counts only when it exists, has a positive stat, and has a non-empty
                // data list; anything else is reported as zero ads.
                if (guessAdBean != null && guessAdBean.stat > 0 && (guessAdBean.data != null &&
                        !guessAdBean.data.isEmpty())) {
                    // Items are appended from getDatas(), while the count reported below comes
                    // from data.size().
                    ads.addAll(guessAdBean.getDatas());
                    if (listener != null) {
                        listener.onRuleError(adRule, pageName, 0, guessAdBean.data.size());
                    }
                } else {
                    if (listener != null) {
                        // A count of 0 means the server answered but gave no usable ads.
                        listener.onRuleError(adRule, pageName, 0, 0);
                    }
                }
            }

            @Override
            public void onError(Response<GuessAdBean> response) {
                super.onError(response);
                if (listener != null) {
                    // A count of -1 separates a failed request from an empty answer.
                    listener.onRuleError(adRule, pageName, 0, -1);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The counter drops here, after success or error, which re-enables loadAds once
                // the list is empty.
                loadingCount--;
            }
        };
        HttpManager.request("http://guess.ads.example/indexv2.php", params, callback);
    }


    /**
     * Removes and returns the head of the list, so ads leave in the order they arrived.
     */
    private DfToutiaoNewsItem takeAd() {
        DfToutiaoNewsItem item = null;
        if (ads.size() > 0) {
            item = ads.get(0);
            ads.remove(item);
        }
        return item;
    }
}
