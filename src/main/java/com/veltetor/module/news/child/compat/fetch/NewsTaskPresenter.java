/*
 * Drives loading of one channel's news list for a view by combining two HTTP requests run in
 * parallel. requestByUrl fetches the channel page using startKey, newKey and the page and offset
 * counters. fetchPage runs only for loadType 0 or 1 and fetches an extra list whose non-ad items
 * go in front. loadPage checks the network, and dispatchRequest then rejects the call while busy,
 * refreshes an expired secret key first, or starts both requests. Each callback moves pageState or
 * fetchState to 1, and whichever request answers second calls onPageLoaded, which merges, caches
 * on a background thread, inserts ads and hands the result to NewsView. The idle flag blocks
 * overlapping loads until notifyComplete sees the needed requests done.
 */
package com.veltetor.module.news.child.compat.fetch;

import android.content.Context;
import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.adhome.AdHomeHelper;
import com.veltetor.adhome.AdRuleManager;
import com.veltetor.adhome.model.AdResult;
import com.veltetor.database.NewsDataCacheDao;
import com.veltetor.homepages.dftoutiao.DfToutiaoClient;
import com.veltetor.homepages.dftoutiao.model.DfEncryptionModel;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoEnvelop;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.module.news.channel.ChannelItem;
import com.veltetor.module.news.child.compat.NewsKeyCache;
import com.veltetor.utils.Logger;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.utils.PreferenceHelper;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.okhttp.manager.callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;

public class NewsTaskPresenter {
    /**
     * Progress of the requestByUrl request: -1 means not started or already consumed, 0 means in
     * flight and 1 means answered. fetchPage's callbacks read it to tell whether they finished
     * second.
     */
    private int pageState = -1;

    /**
     * Same states for the fetchPage request. fetchPage does nothing for loadType 2, so the value
     * stays -1 there, and continueLoading treats -1 as ready.
     */
    private int fetchState = -1;
    /** 列表地址数据请求是否正常完成。 */
    private boolean listRequestDone;
    /** 列表地址数据请求是否失败。 */
    private boolean listRequestFailed;
    /** 列表地址数据请求是否正常完成。 */
    private boolean pageRequestDone;
    /** 列表地址数据请求是否失败。 */
    private boolean pageRequestFailed;
    /** 列表地址的数据集合 */
    private List<DfToutiaoNewsItem> pageItems = new ArrayList<>();
    /** 新加载的列表数据集合 */
    private List<DfToutiaoNewsItem> fetchedItems = new ArrayList<>();
    /** 新加载的下页索引 */
    private int nextPage = 2;
    /** 新加载的上页索引 */
    private int prevPage = -1;
    /** mStartKey 字段不明确 */
    private String startKey;
    /** 之后的新闻列表索引 */
    private int nextIndex;
    /** 之前的新闻列表索引 */
    private int prevIndex;
    /** mNewKey 记录详情 */
    private String newKey;
    /** mEndKey 字段不明确 */
    private String endKey;
    /** mPageNewKey 支持了翻页 */
    private String pageNewKey;
    /** 上下拉方式 */
    private int loadType;
    /** 是否在执行操作 true 空闲中，false 执行中 */
    private boolean idle = true;
    private Context context;
    private NewsView view;
    private ChannelItem channel;
    /**
     * Set only after a loadType 0 result has been shown.
     */
    public long lastUpdateTime = 0L;
    private NewsKeyCache keyCache;

    public NewsTaskPresenter(Context context, NewsView view, ChannelItem channelItem) {
        this.context = context;
        this.view = view;
        this.channel = channelItem;
        keyCache = NewsKeyCache.getInstance();
    }

    public void loadPage(int loadType) {
        if (!NetworkUtils2.isNetworkAvailable(false)) {
            view.onNetworkUnavailable();
            return;
        }
        view.onLoadStart();
        this.loadType = loadType;
        // With no keys from an earlier response there is nothing to continue from, so any
        // requested mode becomes a full load of page 1 at offset 0.
        if (startKey == null && endKey == null) {
            this.loadType = 0;
        }
        dispatchRequest();
    }

    public boolean isRecentlyRequested() {
        long requestTime = getRequestTime(channel.type) / 1000;
        long nowTime = System.currentTimeMillis() / 1000;
        long distance = nowTime - requestTime;
        // The saved time is in milliseconds and is compared in seconds. For example, a save 5400 s
        // ago gives 1.5 hours, so the result is true. With nothing saved the time is 0, the gap is
        // huge and the result is false.
        return distance / 3600f <= 2;
    }
    /** 拉取新闻列表数据 */
    private void dispatchRequest() {
        // A load already running is not queued; the view is only told that loading finished.
        if (!idle) {
            view.onLoadFinished2();
        } else if (keyCache.isExpired()){
            // When fetchSecretKey(true) succeeds, it starts the same two requests itself.
            fetchSecretKey(true);
        } else {
            // Both requests run at once, and their callbacks coordinate through pageState and
            // fetchState.
            fetchPage();
            requestByUrl();
        }
    }

    private void onPageLoaded(int loadType, int page) {
        // Resetting both states to -1 marks this pair of answers as consumed.
        pageState = -1;
        fetchState = -1;
        List<DfToutiaoNewsItem> list = pageItems;
        // For loadType 0 and 1, the extra list's non-ad items are put in front of pageItems, which
        // is changed in place. loadType 2 shows pageItems alone.
        if (loadType == 0 || loadType == 1) {
            list = mergeNewsItems(fetchedItems, pageItems);
        }

        saveToCache(list, page);

        // copy holds the merged items before ad insertion, and its size is the count that
        // showUpdateStatus reports.
        List<DfToutiaoNewsItem> copy = new ArrayList<>();
        copy.addAll(list);

        // Ad positions come from AdRuleManager for this channel type, and the view is shown this
        // result rather than the plain list.
        List<DfToutiaoNewsItem> newsItems = AdHomeHelper.insertAdItems(list, 0, page, AdRuleManager.getInstance().getChannelAdPos(channel.type));
        view.showItems(newsItems, this.loadType);
        showUpdateStatus(copy.size(), loadType);

        // Only a full load updates the saved time that isRecentlyRequested reads.
        if (loadType == 0) {
            saveRequestTime(channel.type);
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    public void addAdItem(int pos, List<DfToutiaoNewsItem> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        DfToutiaoNewsItem ad = new DfToutiaoNewsItem();
        ad.isReadSign = true;
        list.add(ad);

    }



    private boolean isFirstLoad() {
        return loadType == 0 || loadType == 1;
    }
    private void fetchPage() {
        // loadType 2 skips this request entirely, which leaves fetchState at -1.
        if (isFirstLoad()) {
            final int pageIndex = getPageIndex();
            // Local channels are keyed by city and the rest by type. endKey and pageNewKey come
            // from this request's previous response.
            DfToutiaoClient.fetchOperNews(channel.isLocalChannel() ? channel.city : channel.type, pageIndex, NewsKeyCache.getInstance().getSecretKey(), endKey, pageNewKey, new HttpCallback<DfToutiaoEnvelop>() {
                @Override
                public void onStart(Request<DfToutiaoEnvelop, ? extends Request> request) {
                    super.onStart(request);
                    idle = false;
                    listRequestDone = false;
                    listRequestFailed = false;
                    fetchState = 0;
                    // The list is cleared at start, so a failed request leaves an empty extra list
                    // for the merge.
                    fetchedItems.clear();
                }

                @Override
                public void onSuccess(Response<DfToutiaoEnvelop> response) {
                    super.onSuccess(response);
                    DfToutiaoEnvelop envelop = response.body();
                    if (envelop != null) {
                        endKey = envelop.endkey;
                        pageNewKey = envelop.newkey;
                    }
                    if (envelop != null && envelop.data != null) {
                        fetchedItems.addAll(envelop.data);
                    }

                    // Ad rules are loaded only while AdRuleManager.state is not positive: with the
                    // response's ad data, with 0 and null when there is none, or with -1 on error.
                    if(AdRuleManager.state<=0){
                        if (envelop != null && envelop.newsAds != null) {
                            AdRuleManager.getInstance().load(1, new AdResult.AdRuleResult(envelop.newsAds));
                        } else {
                            AdRuleManager.getInstance().load(0, null);
                        }

                    }

                    fetchState = 1;
                    // If the page request has already answered, this callback is the second to
                    // finish and builds the list. Otherwise requestByUrl's continueLoading will.
                    notifyPageLoaded(pageIndex);
                }
                @Override
                public void onError(Response<DfToutiaoEnvelop> response) {
                    super.onError(response);
                    listRequestFailed = true;
                    if (AdRuleManager.state <= 0) {
                        AdRuleManager.getInstance().load(-1, null);
                    }
                    // The handoff runs even on failure, so a page already received is still shown,
                    // merged with an empty extra list.
                    notifyPageLoaded(pageIndex);
                    notifyError();
                }
                @Override
                public void onFinish() {
                    super.onFinish();
                    listRequestDone = true;
                    fetchState = 1;
                    notifyComplete();
                }

                private void notifyPageLoaded(int index) {
                    if (pageState > 0) {
                        onPageLoaded(loadType, index);
                    }
                }
            });
        }
    }
    private int getPageIndex() {
        // loadType 0 and any unknown value give page 1, while 1 and 2 use their moving counters.
        int i = 1;
        if (loadType == 1) {
            i = prevPage;
        } else if (loadType == 2) {
            i = nextPage;
        } else if (loadType == 0) {
            i = 1;
        }
        return i;
    }

    private int getOffset() {
        // Item offset sent with the page request: 0 for a full load, otherwise the running index
        // for that direction.
        int i = 0;
        if (loadType == 1) {
            i = prevIndex;
        } else if (loadType == 2) {
            i = nextIndex;
        } else if (loadType == 0) {
            i = 0;
        }
        return i;
    }

    private void showUpdateStatus(int size, int loadType) {
        // When both requests failed no message is shown, and reporting is left to notifyError.
        if (pageRequestFailed && listRequestFailed) {
        } else {
            // A size of 0 shows the isnewest string. Otherwise the count is formatted into
            // ss_pattern_update, for example 12.
            if (size == 0) {
                view.showMessage(loadType, context.getString(R.string.isnewest));
            } else {
                view.showMessage(loadType, String.format(context.getString(R.string.ss_pattern_update), size));
            }
        }
    }
    private void advancePage() {
        if (loadType == 2) {
            nextPage += 1;
        } else if (loadType == 1) {
            prevPage -= 1;
        }
    }

    /**
     * Example: a full load of 20 items sets prevIndex to 0 and nextIndex to 20. A later loadType 2
     * with 15 items makes nextIndex 35, and a loadType 1 with 10 items makes prevIndex -10.
     */
    private void recordOffset(int size) {
        if (loadType == 2) {
            nextIndex += size;
        } else if (loadType == 1) {
            prevIndex -= size;
        } else {
            prevIndex = 0;
            nextIndex = size;
        }
    }

    private void continueLoading(int pageIndex) {
        // -1 covers loadType 2, where no second request runs, and 1 means fetchPage has already
        // answered. At 0 fetchPage is still in flight and will do the handoff itself.
        if (fetchState == -1 || fetchState > 0) {
            onPageLoaded(loadType, pageIndex);
        }
    }

    private void handleEnvelop(DfToutiaoEnvelop envelop, int pageIndex) {
        if (envelop != null) {
            // Counters advance for any non-null envelope, even one with no data, so the next call
            // asks for the following page.
            advancePage();
            if (envelop.data != null && envelop.data.size() > 0) {
                for (DfToutiaoNewsItem item : envelop.data) {
                    // Source 5 keeps these items out of the source 2 and source 4 ad buckets in
                    // mergeNewsItems.
                    item.news_source = 5;
                }
                recordOffset(envelop.data.size());
                pageItems.addAll(envelop.data);
            }

            continueLoading(pageIndex);

        }
    }


    private void requestByUrl() {
        final int pageIndex = getPageIndex();
        final int idx = getOffset();
        Logger.verbose("NewsTaskPresenter", "执行手势操作当前页 page:" + pageIndex + " \t mStartKey:" + startKey + "\t mNewKey:" + newKey + " idx:" + idx + " url:" + channel.getUrl());
        // 执行网络请求
        DfToutiaoClient.fetchNewsItems(channel.getUrl(), NewsKeyCache.getInstance().getSecretKey(), channel.isLocalChannel() ? channel.city : channel.type, startKey, newKey, pageIndex, idx, new HttpCallback<DfToutiaoEnvelop>() {
            @Override
            public void onStart(Request<DfToutiaoEnvelop, ? extends Request> request) {
                super.onStart(request);
                idle = false;
                pageRequestDone = false;
                pageRequestFailed = false;
                pageState = 0;
                // pageItems holds only this response's items, and the view receives the batch
                // together with loadType to place it.
                pageItems.clear();
            }
            @Override
            public void onSuccess(Response<DfToutiaoEnvelop> response) {
                super.onSuccess(response);
                DfToutiaoEnvelop envelop = response.body();
                pageState = 1;
                // A null body is handled as an empty answer: the handoff still runs, and startKey
                // and newKey stay unchanged.
                if (envelop==null){
                    continueLoading(pageIndex);
                    return;
                }

                // The list is handed off before the status check, so items from a status 0
                // response are still shown.
                handleEnvelop(envelop, pageIndex);
                // status=0 时候，密钥过期
                if (envelop.status == 0) {
                    if (envelop.data != null && envelop.data.size() > 0) {
                        startKey = envelop.endkey;
                        newKey = envelop.newkey;
                    } else {
                        pageState = 0;
                    }
                    Logger.verbose("NewsTaskPresenter", "秘钥已过期，重新请求秘钥再请求");
                    // false only refreshes the stored key for the next load and does not repeat
                    // these requests.
                    fetchSecretKey(false);

                } else {
                    startKey = envelop.endkey;
                    newKey = envelop.newkey;
                }
            }
            @Override
            public void onError(Response<DfToutiaoEnvelop> response) {
                super.onError(response);
                Logger.verbose("NewsTaskPresenter", "onError : dftoutiao - " + channel.type + " ================");
                pageRequestFailed = true;
                // continueLoading runs before notifyError, so an extra list already received is
                // still shown.
                continueLoading(pageIndex);
                notifyError();
            }
            @Override
            public void onFinish() {
                super.onFinish();
                pageRequestDone = true;
                // onFinish marks the request answered whatever the outcome, and notifyComplete
                // relies on that.
                pageState = 1;
                Logger.debug("NewsTaskPresenter", "onAfter : dftoutiao - " + channel.type);
                notifyComplete();
            }
        });
    }

    /** 通知请求错误 */
    private void notifyError() {
        // loadType 2 sends only the page request, so that failure alone is reported. In the other
        // modes both requests must fail.
        if ((pageRequestFailed && listRequestFailed) || (loadType == 2 && pageRequestFailed)) {
            view.onNetworkUnavailable();
        }

    }
    /** 通知请求完成 */
    private void notifyComplete() {
        // Same rule for completion. This is the only place where a normal load restores idle and
        // lets the next dispatchRequest through.
        if ((pageRequestDone && listRequestDone) || (loadType == 2 && pageRequestDone)) {
            idle = true;
            view.onLoadFinished2();
        }
    }

    /**
     * With true, the caller is dispatchRequest, and this method starts the loads after success or
     * resets idle itself on failure. With false, it is a key refresh after a status 0 response,
     * and idle is left to the page request's completion.
     */
    private void fetchSecretKey(final boolean continueRequest) {
        DfToutiaoClient.fetchNewsKey(new HttpCallback<DfEncryptionModel>() {
            @Override
            public void onStart(Request<DfEncryptionModel, ? extends Request> request) {
                super.onStart(request);
                idle = false;
            }


            @Override
            public void onSuccess(Response<DfEncryptionModel> response) {
                super.onSuccess(response);
                DfEncryptionModel data = response.body();
                if (data != null && !TextUtils.isEmpty(data.code)) {
                    // Stores the code as the channel id, derives the secret key and stamps the
                    // time, so isExpired turns false.
                    NewsKeyCache.setChannelId(data.code);
                    if (continueRequest) {
                        fetchPage();
                        requestByUrl();
                    }
                } else if (continueRequest) {
                    idle = true;
                    view.onLoadFinished2();
                }
            }

            @Override
            public void onError(Response<DfEncryptionModel> response) {
                super.onError(response);
                if (continueRequest) {
                    idle = true;
                    view.onLoadFinished2();
                }
            }
        });
    }

    /**
     * 把请求回来的新闻中的广告项交给广告管理，其余新闻插入到目标列表开头
     *
     * @param newNewsList    请求回来的新闻数据
     * @param targetNewsList 要插入的目标列表
     */
    private List<DfToutiaoNewsItem> mergeNewsItems(List<DfToutiaoNewsItem> newNewsList, List<DfToutiaoNewsItem> targetNewsList) {

        if(targetNewsList==null){
            targetNewsList = new ArrayList<>();
        }

        if (newNewsList!=null && newNewsList.size() > 0) {

            List<DfToutiaoNewsItem> type2List = new ArrayList<>();
            List<DfToutiaoNewsItem> type4List = new ArrayList<>();
            List<DfToutiaoNewsItem> newsList = new ArrayList<>();

            // Example: new [a(source 0), b(source 2), c(source 4)] and target [x, y] give [a, x,
            // y], with b and c passed to AdRuleManager. addAll at index 0 keeps the new items in
            // their order.
            for (DfToutiaoNewsItem item : newNewsList) {
                if (item.news_source == 2) {
                    type2List.add(item);
                } else if (item.news_source == 4) {
                    type4List.add(item);
                } else {
                    newsList.add(item);
                }
            }

            AdRuleManager.getInstance().loadFetchedAds(channel.type, type2List, type4List);

            targetNewsList.addAll(0, newsList);

        }
        return targetNewsList;
    }
    private void saveToCache(final List<DfToutiaoNewsItem> newsItems, final int start) {
        // Empty lists are not cached, so a load with no items leaves the channel cache untouched,
        // even for a full load.
        if (newsItems != null && newsItems.size() >= 1) {
            // The thread writes a snapshot, so later changes to pageItems cannot reach it.
            final List<DfToutiaoNewsItem> newsItems2 = new ArrayList<>();
            newsItems2.addAll(newsItems);
            final int savedLoadType = loadType;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // 刷新时先清除该频道已有的缓存
                    if (savedLoadType == 0) {
                        // The loadType checked here is the value when the save was requested.
                        NewsDataCacheDao.getInstance(AppContext.getApplication()).clearNews(channel.type);
                    }
                    // start is the page index passed from the handoff.
                    NewsDataCacheDao.getInstance(AppContext.getApplication()).insertNewsList(newsItems2, channel.type, start);
                }
            }.start();
        }
    }

    public void saveRequestTime(String channel) {
        long second = System.currentTimeMillis();
        // Stored in milliseconds under a key made of newsRequestFlag followed by the channel type.
        PreferenceHelper.putLong2("newsRequestFlag" + channel, second);
    }

    public long getRequestTime(String channel) {
        return PreferenceHelper.getLong2("newsRequestFlag" + channel, 0l);
    }
    /**
     * Callbacks the presenter drives. onLoadStart fires per loadPage that passes the network
     * check, and showItems and showMessage fire per built list. onNetworkUnavailable fires when
     * offline or through notifyError. onLoadFinished2 fires when requests settle or a busy call is
     * rejected.
     */
    public interface NewsView {
        void showItems(List<DfToutiaoNewsItem> itemList, int loadType);

        void showMessage(int loadType, String string);

        void onNetworkUnavailable();

        void onLoadStart();

        void onLoadFinished2();
    }

    /**
     * Separate callback that only stores a received code. Unlike fetchSecretKey, it touches no
     * presenter state and starts no request.
     */
    public static class KeyRequestCallback extends HttpCallback<DfEncryptionModel>{
        @Override
        public void onSuccess(Response<DfEncryptionModel> response) {
            super.onSuccess(response);
            DfEncryptionModel data = response.body();
            if (data != null && !TextUtils.isEmpty(data.code)) {
                NewsKeyCache.setChannelId(data.code);
            }
        }
    }

}
