/*
 * Loads one page of news for a view. When the network is usable, it makes sure an encryption key
 * exists, requests the news envelope with it, and passes at most ten items to the listener. The
 * key refresh runs first when the cached key has expired. After a response whose status is 0, it
 * runs once more per start, followed by another envelope request.
 */
package com.veltetor.shortCuts.simplenews.presenter;

import com.veltetor.homepages.dftoutiao.DfToutiaoClient;
import com.veltetor.homepages.dftoutiao.model.DfEncryptionModel;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoEnvelop;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.module.news.child.compat.NewsKeyCache;
import com.veltetor.utils.Logger;
import com.veltetor.utils.NetworkUtils2;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.callback.HttpCallback;

import java.util.List;

public class SimpleNewsTaskPresenter {

    private String channel;
    private String url;

    private NewsListView.NewsLoadListener view;
    private NewsKeyCache keyStore;
    /**
     * Limits the status-0 key refresh to one per start call; start resets it.
     */
    private boolean keyRetried;
    public SimpleNewsTaskPresenter(NewsListView.NewsLoadListener view,String url, String channel) {
        this.view = view;
        this.channel = channel;
        this.url = url;
        keyStore = NewsKeyCache.getInstance();
    }

    public void start() {
        // Without a network nothing is requested, and the listener is never called.
        if (NetworkUtils2.isNetworkAvailable(false)) {
            keyRetried = false;
            loadNewsData();
        }
    }

    private void loadNewsData() {
        if (keyStore.isExpired()) {
            fetchEncryptionKey(true);
        } else {
            fetchNewsEnvelope();
        }
    }
    private void fetchEncryptionKey(final boolean refresh) {
        DfToutiaoClient.fetchNewsKey(new HttpCallback<DfEncryptionModel>() {
            @Override
            public void onSuccess(Response<DfEncryptionModel> response) {
                super.onSuccess(response);
                DfEncryptionModel model = response.body();
                // A null body ends the chain here, so no news request follows and the view is not
                // called.
                if (model != null) {

                    NewsKeyCache.setChannelId(model.code);
                    if (refresh) {
                        fetchNewsEnvelope();
                    }
                }
            }
        });
    }

    private void fetchNewsEnvelope()  {
        DfToutiaoClient.fetchNewsItems(url, NewsKeyCache.getInstance().getSecretKey(), channel, null, null, 1, 0, new HttpCallback<DfToutiaoEnvelop>() {
            @Override
            public void onSuccess(Response<DfToutiaoEnvelop> response) {
                super.onSuccess(response);
                DfToutiaoEnvelop envelop = response.body();
                if (envelop!=null){
                    // Items are dispatched before the status check. A status-0 envelope that
                    // carries data still reaches the view, and may be followed by a second
                    // delivery after the key refresh.
                    dispatchNews(envelop);
                    refreshKeyIfExpired(envelop);
                }
            }
        });
    }


    private void refreshKeyIfExpired(DfToutiaoEnvelop envelop) {
        // 公钥过期，需要重新刷新key
        if (envelop != null && envelop.status == 0 && !keyRetried) {
            keyRetried = true;
            Logger.verbose("SimpleNewsTaskPresenter", "秘钥已过期，重新请求秘钥再请求");
            fetchEncryptionKey(true);
        }
    }
    private void dispatchNews(DfToutiaoEnvelop envelop) {
        Logger.verbose("SimpleNewsTaskPresenter", "handleResponse:" + envelop.toString());
        if (envelop!=null && envelop.data!= null && envelop.data.size()>0){
            // Caps the list at ten. For example, 25 items give the first 10 as a subList view, and
            // 4 items pass through as they are. An empty or null list calls nothing.
            if (envelop.data.size() >= 10) {
                List<DfToutiaoNewsItem> list = envelop.data.subList(0, 10);
                view.onNewsLoaded(list);
            } else {
                view.onNewsLoaded(envelop.data);
            }
        }
    }

}
