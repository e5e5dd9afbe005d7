/*
 * Keeps a local queue of ads fetched through SnsAdRequest and hands them out one at a time. load
 * and fallbackShow start a request only when none is outstanding and the queue is empty. A
 * successful response appends its ads and moves on to the next slot index. invoke removes the next
 * ad that has creative data and reports the remaining queue size to the listener, while tryShow
 * only says whether anything is queued.
 */
package com.veltetor.adhome.snsad;

import com.veltetor.adhome.AdManager;
import com.veltetor.adhome.AdRuleManager;
import com.veltetor.adhome.model.AdResult;
import com.veltetor.adhome.model.AdRuleModel;
import com.veltetor.adhome.snsad.model.SnsAdBean;
import com.veltetor.adhome.snsad.model.SnsAdModel;
import com.veltetor.utils.Logger;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.okhttp.manager.callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;

public class SnsAdManager implements AdManager {

    private AdRuleModel adRuleModel;
    private AdRuleManager.AdListener listener;

    private List<SnsAdModel> ads = new ArrayList<>();
    /**
     * Raised in onStart and lowered in onFinish, so it stays above zero while a request is
     * outstanding and blocks a second request.
     */
    private int loadingCount = 0;

    /**
     * Slot index passed to the request. After each accepted response it goes 2 → 0 → 1 → 2,
     * because 2 + 1 = 3 wraps to 0.
     */
    private int pageIndex = 2;//加载位置 默认第三加载位

    public SnsAdManager(AdRuleModel adRule, AdRuleManager.AdListener listener) {
        this.adRuleModel = adRule;
        this.listener = listener;
    }

    @Override
    public void load(int count, AdResult curResult) {
        fallbackShow(null,0);
    }

    @Override
    public void fallbackShow(String channelId, int position) {
        if (loadingCount <= 0 && ads.isEmpty() ) {
            SnsAdRequest.requestAds(pageIndex ,new HttpCallback<SnsAdBean>() {
                @Override
                public void onStart(Request<SnsAdBean, ? extends Request> request) {
                    super.onStart(request);
                    loadingCount++;

                }

                @Override
                public void onSuccess(Response<SnsAdBean> response) {
                    super.onSuccess(response);
                        SnsAdBean adBean = response.body();
                        // Only a non-null body with status_code 20000 adds ads and rotates the
                        // slot. Any other response leaves both the queue and the slot unchanged.
                        if (adBean != null
                                && adBean.status_code == 20000) {
                            if (adBean.ads != null && adBean.ads.size() > 0) {
                                ads.addAll(adBean.ads);
                            }
                            //轮换下次的加载位
                            pageIndex ++ ;
                            if(pageIndex > 2) pageIndex = 0;

                        }
                }


                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingCount--;
                }

            });
        }
    }

    @Override
    public Object invoke(String channelId, int position, Object... data) {
        SnsAdModel ad = pollAd();
        if (listener != null) {
            listener.onManagerError(this, channelId, 0, ads.size());
        }
        Logger.warn("SnsAdManager","SnsAdManager - getOneAd : "+(ad != null ? ad.getTitle() : "null"));
        return ad;
    }

    @Override
    public boolean tryShow(String channelId, int position) {
        return ads != null && !ads.isEmpty();
    }


    @Override
    public AdRuleModel getRule() {
        return adRuleModel;
    }


    /**
     * Removes and returns the head of the queue, recursing past entries that are null or have no
     * creative. It returns null once the queue runs out, so the result is either null or has
     * creative set.
     */
    private SnsAdModel pollAd() {
        SnsAdModel ad = null;
        if (ads.size() > 0) {
            ad = ads.get(0);
            ads.remove(ad);
            if (ad == null || ad.creative == null) {
                ad = pollAd();
            }
        }
        return ad;
    }

}
