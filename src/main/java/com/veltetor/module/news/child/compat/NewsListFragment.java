/*
 * Shows one news channel in a pull-to-refresh RecyclerView, filled from three sources: the
 * presenter's page loads, the callback's cache, and a Loader over NewsDataCacheDao. Each source
 * edits the single newsItems list in place and then has the adapter redraw. onCreate resolves the
 * channel and builds the presenter and adapter, onCreateView inflates once and wires the list, and
 * visibility changes and onResume decide when to request pages. The presenter answers through
 * showItems, where loadType 2 appends, 1 prepends and any other value replaces the list. Item
 * views come from one pool shared by every instance.
 */
package com.veltetor.module.news.child.compat;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.AppContext;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.stats.StatsReporter;
import com.veltetor.adhome.AdHomeHelper;
import com.veltetor.database.NewsDataCacheDao;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.module.news.NewsHomeFragment;
import com.veltetor.module.news.channel.ChannelActivity;
import com.veltetor.module.news.channel.ChannelItem;
import com.veltetor.module.news.child.ReadTagStore;
import com.veltetor.module.news.child.compat.fetch.NewsTaskPresenter;
import com.veltetor.module.news.customvideo.BaseListFragment;
import com.veltetor.module.news.customvideo.ListItemHolderBehavior;
import com.veltetor.module.news.detailpage.NewsUi;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.Logger;
import com.veltetor.utils.MainThreadBus;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.utils.eventmodel.NewsClickEvent;
import com.veltetor.widget.CustomToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.statistic2345.log.Statistics;

import java.util.ArrayList;
import java.util.List;

/**
 * LoaderCallbacks is used with raw types, so onLoadFinished casts the loaded object to a List
 * itself.
 */
public class NewsListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks, NewsTaskPresenter.NewsView, ListItemHolderBehavior.ListItemClickListener, PullToRefreshBase.b, PullToRefreshBase.d<RecyclerView> {

    /**
     * Static, so every instance of this fragment recycles item views through the same pool; it is
     * created once by the instance initializer and emptied only by clearSharedViewPool.
     */
    private static RecyclerView.RecycledViewPool sharedViewPool;
    private static final String TAG = "NewsListFragment";
    /**
     * The bound fields are package-private so the ViewBinder in this package can assign them
     * directly.
     */
    @Bind(R.id.notify_view_text)
    TextView mNotifyTextView;
    @Bind(R.id.notify_view)
    FrameLayout mNotifyView;
    @Bind(R.id.news_pulltorefreshview)
    PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    private View rootView;
    /**
     * Built once in onCreate; every edit to newsItems below is followed by refreshItems or
     * notifyDataSetChanged so the adapter redraws.
     */
    private NewsItemAdapter adapter;
    /**
     * Created in the initializer and never reassigned, so it is only cleared and refilled in
     * place; index 0 may hold the city row for the "local" channel or a refresh-hint row.
     */
    private List<DfToutiaoNewsItem> newsItems;
    private NewsTaskPresenter presenter;
    private Context context;
    /**
     * Created lazily by getCityChannelItem and then reused, so the contains and remove calls in
     * showItems find the same object that was inserted earlier.
     */
    private DfToutiaoNewsItem cityChannelItem;
    /**
     * Set by setupRecyclerView; setUserVisibleHint checks it to wire the list if that has not
     * happened yet.
     */
    private boolean listInitialized;
    /**
     * Set when the read-marker row is clicked; the pull-refresh callback a(...) then skips its
     * stats report once and clears the flag.
     */
    private boolean refreshFromButton;
    private LinearLayoutManager layoutManager;
    private ChannelItem channelItem;
    /**
     * Recomputed on every vertical scroll from whether the list can still scroll up.
     */
    boolean atTop;
    /**
     * True until the end of the first onResume, where it selects the auto-refresh branch.
     */
    private boolean firstResume;
    //Flag indicate if a refresh operation is in progress.
    private boolean refreshInProgress;

    /**
     * Safe to call when no instance has been created yet, because the pool is still null then.
     */
    public static void clearSharedViewPool() {
        if (sharedViewPool != null) {
            sharedViewPool.clear();
        }
    }

    {
        // The pool is created only once, by the first instance; each call caps how many views of
        // one view type id the pool keeps, for example up to 6 views each for types 2 and 3 but
        // only 1 for types 1, -1 and 6.
        if (sharedViewPool == null) {
            sharedViewPool = new RecyclerView.RecycledViewPool();
            sharedViewPool.setMaxRecycledViews(2, 6);
            sharedViewPool.setMaxRecycledViews(3, 6);
            sharedViewPool.setMaxRecycledViews(4, 5);
            sharedViewPool.setMaxRecycledViews(5, 5);
            sharedViewPool.setMaxRecycledViews(7, 4);
            sharedViewPool.setMaxRecycledViews(1, 1);
            sharedViewPool.setMaxRecycledViews(-1, 1);
            sharedViewPool.setMaxRecycledViews(6, 1);
        }
        // These defaults are set before any lifecycle callback runs.
        newsItems = new ArrayList<>();
        listInitialized = false;
        refreshFromButton = false;
        atTop = true;
        firstResume = true;
        refreshInProgress = false;
    }

    /**
     * 新闻频道，通过ChannelItem识别新闻类型
     *
     * @param channelItem 新闻column，分类
     */
    public static NewsListFragment newInstance(ChannelItem channelItem) {
        // Only the channel's type string goes into the arguments; onCreate turns it back into a
        // ChannelItem through callback.findChannel.
        NewsListFragment fragment = new NewsListFragment();
        if (channelItem != null) {
            Bundle args = new Bundle();
            args.putString("channelType", channelItem.getType());
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only once the view exists and a channel has been resolved. With items already
        // present it just redraws; with an empty list it shows cached items first and then
        // requests loadType 0.
        if (isVisibleToUser && rootView != null && channelItem != null) {
            if (!listInitialized) {
                setupRecyclerView();
            }
            if (newsItems.size() > 0) {
                adapter.notifyDataSetChanged();
            } else {
                loadCachedNewsItems();
                presenter.loadPage(0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String channelType = arguments.getString("channelType");
            // callback is dereferenced without a check, so it has to be available by the time
            // onCreate runs.
            channelItem = callback.findChannel(channelType);
        }
        // The null checks keep one presenter and one adapter per instance across repeated onCreate
        // calls.
        if (presenter == null) {
            presenter = new NewsTaskPresenter(getContext(), this, channelItem);
        }
        if (adapter == null) {
            // context comes from onAttach, which runs before onCreate; channelItem has to be
            // non-null here because getType() is called on it.
            adapter = new NewsItemAdapter(context, newsItems, this, nightMode, channelItem.getType());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across onCreateView calls, so inflation, binding and list setup happen
        // once and later views reuse the same list state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_news_list_new, container, false);
            ButterKnife.bind(this, rootView);
            setupRecyclerView();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows cached items only while the page is visible, the view exists and the list is still
        // empty.
        if (getUserVisibleHint() && rootView != null && newsItems.size() < 1 && channelItem.getType() != null) {
            loadCachedNewsItems();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The loaded flag asks for a jump to the top; the scroll listener clears it on the next
        // scroll state change.
        if (NewsHomeFragment.loaded) {
            recyclerView.scrollToPosition(0);
        }

        // The local channel is looked up again on every resume. When its beChangeCity flag is set,
        // a new presenter for that channel is built, page 0 is requested, the list is emptied
        // behind the placeholder, and the flag is cleared so this runs once per change.
        if (channelItem.isLocalChannel() && getArguments() != null) {
            String channelType = getArguments().getString("channelType");
            channelItem = callback.findChannel(channelType);

            if (channelItem.beChangeCity) {
                presenter = new NewsTaskPresenter(getContext(), this, channelItem);
                Logger.debug("jdoe", "NewsListFragment - onResume : mPresenter.start 1 @ " + channelItem.getType());
                presenter.loadPage(0);
                newsItems.clear();
                adapter.refreshItems(newsItems);
                rootView.setBackgroundResource(nightMode ? R.drawable.news_list_placeholder_night : R.drawable.news_list_placeholder);
                channelItem.beChangeCity = false;
            }
        }

        // Only a visible page refreshes here.
        if (getUserVisibleHint()) {
            //自动刷新
            if (firstResume) {
                // on a mobile network, skip when a request was made recently
                if (!NetworkUtils2.isMobileNetwork() || !presenter.isRecentlyRequested()) {
                    //Auto refresh.
                    presenter.loadPage(0);
                }

            } else if (!presenter.isRecentlyRequested()) {
                // On a later resume with no recent request, a mobile network gets a refresh-hint
                // row at the top instead of a load; any other network reloads only when more than
                // 60 s have passed since presenter.lastUpdateTime.
                if (NetworkUtils2.isMobileNetwork()) {
                    // Checking index 0 keeps the hint row from being added twice when several
                    // resumes happen in a row.
                    if (newsItems.size() > 0 && newsItems.get(0) != null && newsItems.get(0).modelType != DfToutiaoNewsItem.ITEM_TYPR_REFRESH_HINT) {
                        newsItems.add(0, DfToutiaoNewsItem.getRefreshModel());
                        adapter.refreshItems(newsItems);
                        StatsReporter.report(new String[]{"new_list_refresh", "new_list_refresh_4g"});
                    }
                } else {
                    // For example, with lastUpdateTime T, a resume at T + 30000 ms does nothing,
                    // while one at T + 61000 ms requests page 0.
                    if (System.currentTimeMillis() > (presenter.lastUpdateTime + 60 * 1000)) {
                        presenter.loadPage(0);

                        StatsReporter.report(new String[]{"new_list_refresh", "new_list_refresh_wifi"});
                    }
                }
            }
        }
        // Cleared even when the page is not visible, so a fragment first resumed while hidden
        // never takes the auto-refresh branch.
        firstResume = false;
    }

    @Override
    public ChannelItem getChannelItem() {
        return channelItem;
    }

    @Override
    public void setChannelItem(ChannelItem channelItem) {
        // A null channel is ignored. With a presenter already built, the page switches to the new
        // channel at once; otherwise the item is only flagged with beChangeCity for the check in
        // onResume.
        if (channelItem != null) {
            this.channelItem = channelItem;
            if (presenter != null) {
                presenter = new NewsTaskPresenter(getContext(), this, this.channelItem);
                presenter.loadPage(0);
                newsItems.clear();
                adapter.refreshItems(newsItems);
                rootView.setBackgroundResource(nightMode ? R.drawable.news_list_placeholder_night : R.drawable.news_list_placeholder);
            } else {
                channelItem.beChangeCity = true;
            }
        }
    }

    @Override
    public void setUserVisible(boolean visible) {
        // Only toggles whether list rows react to clicks; the list content stays as it is.
        if (adapter != null) {
            adapter.setItemClickable(visible);
        }
    }

    private void updatePlaceholder() {
        // The placeholder drawable shows only while the list is empty; otherwise the background is
        // transparent.
        if (newsItems.isEmpty()) {
            rootView.setBackgroundResource(nightMode ? R.drawable.news_list_placeholder_night : R.drawable.news_list_placeholder);
        } else {
            rootView.setBackgroundResource(R.color.transparent);
        }
        mPullToRefreshRecyclerView.setNight(nightMode);
    }

    private void setupRecyclerView() {
        // This fragment becomes both the refresh listener and the pull-event listener, which the
        // a(...) methods below handle.
        mPullToRefreshRecyclerView.setOnRefreshListener(this);
        mPullToRefreshRecyclerView.setScrollingWhileRefreshingEnabled(true);
        mPullToRefreshRecyclerView.setOnPullEventListener(this);

        // These base-class fields are set only here, and the rest of this class dereferences
        // recyclerView, so the list must be wired before onResume or onPageHidden run.
        refreshView = mPullToRefreshRecyclerView;
        recyclerView = mPullToRefreshRecyclerView.getRefreshableView();
        recyclerView.setId(R.id.news_recycleview);
        layoutManager = new LinearLayoutManager(context);
        // When the list is detached, its children go back to the pool, which the instances share.
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRecycledViewPool(sharedViewPool);
        // Watches layouts until the content proves shorter than the list; see layoutListener.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll state change clears the home page's loaded flag, setting needRefresh
                // first if the flag was still on.
                if (NewsHomeFragment.loaded) {
                    needRefresh = true;
                }
                NewsHomeFragment.loaded = false;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Events without vertical movement change nothing.
                if (dy == 0) {
                    return;
                }

                // canScrollVertically(-1) is false only when the list cannot move up, so the
                // callback hears loading true on reaching the top and loading false once on
                // leaving it, because needRefresh is cleared at that point.
                atTop = !recyclerView.canScrollVertically(-1);
                Logger.debug("NewsListFragment" , " onScrolled =  " + atTop + "    & "+  getChannelName());
                if (atTop && callback != null) {
                    callback.setLoading(true);
                    needRefresh = true;
                }else if(needRefresh && callback != null){
                    callback.setLoading(false);
                    needRefresh = false;
                }

                // More is loaded when the last laid-out child is the adapter's final item and its
                // bottom sits exactly on the list's bottom edge minus padding; for example bottom
                // 1920, padding 0, child bottom 1920 and position itemCount - 1 triggers loadMore.
                View lastChild = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                if (lastChild != null) {
                    int lastChildBottom = lastChild.getBottom();
                    int recyclerBottom = recyclerView.getBottom() - recyclerView.getPaddingBottom();
                    int lastPosition = recyclerView.getLayoutManager().getPosition(lastChild);
                    if (lastChildBottom == recyclerBottom && lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        loadMore();
                        //加载到底部的统计
                        Statistics.onEvent(AppContext.getApplication().getApplicationContext(), "newschild_loadmore");
                        StatsReporter.report(new String[]{"newschild_loadmore", getChannelName()});
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        listInitialized = true;
        updatePlaceholder();
    }

    /**
     * Used by showItems for every loadType other than 1 and 2; for the "local" channel the city
     * row is put back at index 0.
     */
    private void replaceNewsList(List<DfToutiaoNewsItem> newsList) {
        newsItems.clear();
        newsItems.addAll(newsList);
        if (TextUtils.equals(channelItem.getType(), "local")) {
            newsItems.add(0, getCityChannelItem());
        }
        adapter.refreshItems(newsItems);

        if (newsItems.isEmpty()) {
            rootView.setBackgroundResource(nightMode ? R.drawable.news_list_placeholder_night : R.drawable.news_list_placeholder);
        } else {
            rootView.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * Fires on each layout until content is found shorter than the list. Zero heights mean nothing
     * has been laid out yet and are skipped.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (!isAdded()) {
                return;
            }

            int recyclerH = recyclerView.getMeasuredHeight();
            int contentH = getContentHeight();

            int footerHeight = getResources().getDimensionPixelSize(R.dimen.list_footer_height);

            // For example, a list 1600 px tall with children summing to 1200 px and a 100 px
            // footer gives 1100 < 1600, so the footer is hidden after 200 ms while connected, and
            // the listener removes itself.
            if (contentH != 0 && recyclerH != 0 && (contentH - footerHeight) < recyclerH) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(NetworkUtils2.isConnected()){
                            dismissLoadMoreFooter();
                        }
                        // removeOnGlobalLayoutListener exists from API 16; older releases only
                        // have removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                        } else {
                            recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                        }
                    }
                }, 200);

            }
        }
    };

    /**
     * Sums only the children currently attached to the layout manager, not every adapter item.
     */
    private int getContentHeight() {
        int height = 0;
        for (int i = 0; i < recyclerView.getLayoutManager().getChildCount(); i++) {
            height += recyclerView.getLayoutManager().getChildAt(i).getHeight();
        }
        return height;
    }

    private void loadMore() {
        // Without a network the refresh view switches to Mode.BOTH and the adapter stops loading;
        // showItems sets PULL_FROM_START again after the next result.
        if (!NetworkUtils2.isNetworkAvailable(false)) {
            setRefreshMode(PullToRefreshBase.Mode.BOTH);
            adapter.setLoadEnabled(false);
        } else {
            adapter.setLoadEnabled(true);
            // loadType 2 makes showItems append the returned page.
            presenter.loadPage(2);
        }
    }

    public void setRefreshMode(PullToRefreshBase.Mode mode) {
        mPullToRefreshRecyclerView.setMode(mode);
    }

    public void postNewsClick(DfToutiaoNewsItem newsItem, String from) {
        // Without a channel, the click event carries 0 for the comment setting.
        int enableComment = channelItem == null ? 0 : channelItem.hasComment;
        MainThreadBus.getInstance().post(new NewsClickEvent(newsItem, from, enableComment));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same id, the channel type's hashCode, that loadCachedNewsItems passes to
        // initLoader.
        getLoaderManager().destroyLoader(channelItem.getType().hashCode());
    }

    @Override
    public void a(PullToRefreshBase<RecyclerView> refreshView) {
        requestRefresh2();
        if(!refreshFromButton) {
            StatsReporter.report(new String[]{"newschild_refresh", getChannelName()});
        } else {
            refreshFromButton = false;
        }
    }

    private void requestRefresh2() {
        presenter.loadPage(1);
    }

    @Override
    public void b(PullToRefreshBase<RecyclerView> refreshView) {
        if (NetworkUtils2.isNetworkAvailable(false) && adapter != null) {
            presenter.loadPage(2);
            adapter.notifyDataSetChanged();
        } else {
            onLoadFinished2();
        }
    }

    @Override
    public void onLoadFinished2() {
        if (mPullToRefreshRecyclerView != null) {
            mPullToRefreshRecyclerView.i();
        }
    }

    @Override
    public void showItems(List<DfToutiaoNewsItem> data, int loadType) {
        if (data == null) {
            data = new ArrayList<>();
        }
        needRefresh = true;
        mPullToRefreshRecyclerView.i();
        setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
        if (data.size() < 1) {
            if (loadType == 2) {
                dismissLoadMoreFooter();
            }
            return;
        } else {
            // resetNewsList empties the list only for loadType 0, and prepareRefreshedNews acts
            // only for loadType 1, so the branches below see the list in the right state.
            resetNewsList(loadType);
            prepareRefreshedNews(data, loadType);
            if (loadType == 2) {
                newsItems.addAll(data);
                adapter.refreshItems(newsItems);
                Logger.verbose(TAG, "onShowSuccessfully：分页 " + newsItems.size());

            } else if (loadType == 1) {
                if (newsItems.size() > 0) {
                    // A first row tagged "置顶" keeps its place: new rows go in after it at index 1.
                    // When the new batch also starts with such a row, the old row loses its tag
                    // and the batch goes on top. For example, [P, a] plus [x, y] gives [P, x, y,
                    // a], while [P, a] plus [Q, x] gives [Q, x, P, a] with P untagged.
                    String flag = newsItems.get(0) == null ? "" : newsItems.get(0).newstag;
                    if (flag != null && flag.equals("置顶")) {
                        String dataFlag = data.get(0) == null ? "" : data.get(0).newstag;
                        if (dataFlag != null && dataFlag.equals("置顶")) {
                            newsItems.get(0).newstag = "";
                            newsItems.addAll(0, data);
                        } else {
                            newsItems.addAll(1, data);
                        }
                    } else {
                        newsItems.addAll(0, data);
                    }
                } else {
                    newsItems.addAll(0, data);
                }
                // For the "local" channel, the city row is moved back to index 0 after a prepend,
                // or added if it is missing.
                if (TextUtils.equals(channelItem.getType(), "local")) {
                    if (newsItems.contains(getCityChannelItem())) {
                        newsItems.remove(getCityChannelItem());
                        newsItems.add(0, getCityChannelItem());
                    } else {
                        newsItems.add(0, getCityChannelItem());
                    }
                }
                adapter.refreshItems(newsItems);

            } else {
                replaceNewsList(data);
            }
        }
    }

    /**
     * 下拉刷新时去掉已读标记项，并交给presenter处理新数据中的广告
     */
    private void prepareRefreshedNews(List<DfToutiaoNewsItem> data, int loadType) {
        // Only a non-empty result of loadType 1 is prepared.
        if (loadType != 1 || data == null || data.isEmpty()) {
            return;
        }
        // Removes only the first read-marker row. The break is needed because continuing a
        // for-each loop after remove would throw ConcurrentModificationException.
        for (DfToutiaoNewsItem item : newsItems) {
            if (item.isReadSign) {
                newsItems.remove(item);
                break;
            }
        }
        // data goes to the presenter before showItems inserts it into the list.
        presenter.addAdItem(loadType, data);
    }

    @Override
    public void onNetworkUnavailable() {
        // Runs only while attached, because the toast needs the context.
        if (isAdded()) {
            CustomToast.showResource(context, R.string.base_data_error);
            dismissLoadMoreFooter();
            mPullToRefreshRecyclerView.i();
        }
    }

    @Override
    public void showMessage(int loadType, String message) {
        // Results of loadType 0 and 1 first return the list to the top.
        if (loadType == 0 || loadType == 1) {
            resetToTop();
        }
        mPullToRefreshRecyclerView.getLoadingLayoutProxy().a(message);
    }

    private void dismissLoadMoreFooter() {
        if (adapter != null) {
            adapter.removeLoadMore();
        }
    }

    public void resetNewsList(int loadType) {
        // Only loadType 0 clears the list; other loadTypes keep it so rows can be appended or
        // prepended.
        if (loadType == 0) {
            newsItems.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataReady() {
        requestRefresh2();
    }

    @Override
    public String getChannelName() {
        // Returns "" when no channel has been resolved; the stats reports use this name.
        return channelItem != null ? channelItem.getType() : "";
    }

    @Override
    public void onLoadStart() {
        //remove first refresh model when load start.
        if (!newsItems.isEmpty() && newsItems.get(0) != null && newsItems.get(0).modelType == DfToutiaoNewsItem.ITEM_TYPR_REFRESH_HINT) {
            // Only a refresh-hint row at index 0 is removed; other rows stay.
            newsItems.remove(0);
            adapter.refreshItems(newsItems);
        }
    }

    @Override
    public void onListItemClick(View view, DfToutiaoNewsItem newsItem, String position) {
        // Null items, a repeated click within 200 ms and a paused NewsUi are all ignored.
        if (newsItem == null || AppUtils.isRepeatClick(200L) || NewsUi.paused) {
            return;
        }
        if (newsItem.modelType == DfToutiaoNewsItem.ITEM_TYPR_AD) {
            // Ads go to AdHomeHelper, which requires the hosting activity to be a BrowserActivity.
            AdHomeHelper.onAdClick((BrowserActivity) context, newsItem.getItemType(), newsItem.adObject, view, 0, position);
        } else {
            if (newsItem.modelType == DfToutiaoNewsItem.ITEM_TYPR_REFRESH_HINT) {
                //刷新更新
                onLoadStart();
                // A refresh-hint click removes the hint, stops the callback's refresh when it
                // reports more, and starts the pull refresh.
                if (callback.hasMore()) {
                    callback.stopRefreshing();
                }
                mPullToRefreshRecyclerView.setRefreshing(true);
                StatsReporter.report(new String[]{"news_refreshprompt_click"});
                return;
            } else if (newsItem.isReadSign) {
                // A read-marker click flags the button source and reuses the scroll-to-top refresh
                // in onPageHidden.
                refreshFromButton = true;
                onPageHidden();
                StatsReporter.report(new String[]{"news_refreshbutton_clik"});
            } else if (newsItem.modelType == DfToutiaoNewsItem.ITEM_TYPR_CITY_CHANNEL) {
                Intent channelIntent = new Intent(getActivity(), ChannelActivity.class);
                channelIntent.putExtra("channel", "channel_cities");
                channelIntent.putExtra("channelItem", channelItem);
                // The parent fragment starts the city picker and receives its result under request
                // code 3002; without a parent nothing is started.
                if (getParentFragment() != null)
                    getParentFragment().startActivityForResult(channelIntent, 3002);
            } else {
                // The callback gets the first chance to handle the click; a true result stops the
                // list's own handling and its stats.
                if (callback.handleNewsClick(newsItem, position)) {
                    return;
                }
                onNewsItemClick(newsItem, position);
                StatsReporter.report(new String[]{"newschild_itemclick", getChannelName()});
                StatsReporter.report(new String[]{"news_item_click"});
            }
        }
    }

    @Override
    public void onNewsItemClick(DfToutiaoNewsItem newsItem, String position) {
        // Requires the host activity to be a BrowserActivity; a detached fragment or a null item
        // ends the method.
        BrowserActivity context = (BrowserActivity) this.context;
        if (context == null || newsItem == null) {
            return;
        }

        // The rowkey is turned into a string before it is marked as read.
        ReadTagStore.getInstance().markRead(""+newsItem.rowkey);
        postNewsClick(newsItem, position);

        // 以下统计新闻类型热点、推荐、大图的点击数
        reportNewsTypeClick(newsItem);
        // Read tags are saved off the UI thread, then the adapter redraws on the UI thread so the
        // row shows as read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReadTagStore.getInstance().save(AppContext.getApplication().getApplicationContext());
                ((BrowserActivity) NewsListFragment.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Reports one event per matching tag string and another for item type 0; an item can trigger
     * both kinds.
     */
    private void reportNewsTypeClick(DfToutiaoNewsItem newsItem) {
        if (newsItem != null) {
            String flag = newsItem.newstag;
            if ("热点".equals(flag)) {
                StatsReporter.report(new String[]{"news_redian_click"});
            } else if ("推荐".equals(flag)) {
                StatsReporter.report(new String[]{"news_tuijian_click"});
            } else if ("视频".equals(flag)) {
                StatsReporter.report(new String[]{"news_shipin_click"});
            }
            int type = newsItem.getItemType();
            if (type == 0) {
                StatsReporter.report(new String[]{"news_datu_click"});
            }
        }
    }

    @Override
    public void a(PullToRefreshBase refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        refreshInProgress = true;
        if (NetworkUtils2.isNetworkAvailable(false) && state == PullToRefreshBase.State.PULL_TO_REFRESH && direction == PullToRefreshBase.Mode.PULL_FROM_END) {
            adapter.setLoadEnabled(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void a(PullToRefreshBase.State state) {
        // Only the RESET state clears the flag, which allows onPageHidden to start another
        // refresh.
        if (state == PullToRefreshBase.State.RESET) {
            refreshInProgress = false;
        }
    }

    @Override
    public Loader<List<DfToutiaoNewsItem>> onCreateLoader(int id, Bundle args) {
        return new NewsDataCacheDao.NewsCacheLoader(context, channelItem.getType());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCacheLoaded(loader, (List) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public void onCacheLoaded(Loader<List<DfToutiaoNewsItem>> loader, List<DfToutiaoNewsItem> data) {
        // Cached rows apply only while the view exists and the list is still empty, so a result
        // shown earlier is not overwritten.
        if (data != null && data.size() > 0 && rootView != null) {
            if (newsItems.size() < 1) {
                if (TextUtils.equals(channelItem.getType(), "local")) {
                    data.add(0, getCityChannelItem());
                }
                // The refresh-hint row is added only for the "toutiao" channel on a mobile network
                // with a recent request.
                if ("toutiao".equals(channelItem.getType()) && NetworkUtils2.isMobileNetwork() && presenter.isRecentlyRequested()) {
                    data.add(0, DfToutiaoNewsItem.getRefreshModel());
                }
                newsItems.addAll(data);
                adapter.refreshItems(newsItems);
            }
        }
    }

    private DfToutiaoNewsItem getCityChannelItem() {
        // Created on first use; later calls return the same object.
        if (cityChannelItem == null) {
            cityChannelItem = DfToutiaoNewsItem.getCityChannelModel();
        }
        return cityChannelItem;
    }

    private void loadCachedNewsItems() {
        // Needs a channel type and an attached fragment, since getLoaderManager is used below.
        if (channelItem.getType() == null || !isAdded()) {
            return;
        }
        List<DfToutiaoNewsItem> data = new ArrayList<>();
        if (callback != null) {
            // The callback's cache is tried first; only when it yields nothing is the database
            // loader started.
            List<DfToutiaoNewsItem> cache = callback.loadCachedNews(channelItem.getType());
            if (cache != null && cache.size() > 0) {
                data.addAll(cache);
            }
        }
        if (data != null && !data.isEmpty()) {
            if (TextUtils.equals(channelItem.getType(), "local")) {
                data.add(0, getCityChannelItem());
            }
            if ("toutiao".equals(channelItem.getType()) && NetworkUtils2.isMobileNetwork() && presenter.isRecentlyRequested()) {
                data.add(0, DfToutiaoNewsItem.getRefreshModel());
            }
            newsItems.addAll(data);
            // The adapter update is posted to run on the view's message queue rather than inside
            // the current callback.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.refreshItems(newsItems);
                }
            });

        } else {
            // The loader id is the channel type's hashCode, matching onDestroy; forceLoad starts
            // reading right away, and onCacheLoaded receives the result.
            getLoaderManager().initLoader(channelItem.getType().hashCode(), null, this).forceLoad();
        }
    }

    @Override
    public void applyNightMode(Boolean dayOrNight) {
        // Each view is checked for null because night mode can change before the view is created.
        super.applyNightMode(dayOrNight);
        nightMode = dayOrNight;
        if (rootView != null) {
            if (newsItems != null && newsItems.isEmpty()) {
                rootView.setBackgroundResource(nightMode ? R.drawable.news_list_placeholder_night : R.drawable.news_list_placeholder);
            } else {
                rootView.setBackgroundResource(R.color.transparent);
            }
        }
        if (mPullToRefreshRecyclerView != null) {
            mPullToRefreshRecyclerView.setNight(nightMode);
        }

        if (adapter != null) {
            adapter.setNightMode(dayOrNight);
        }
    }

    @Override
    public void onPageHidden() {
        //Scroll to top and then refresh.
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            // Runs only when rows exist and no refresh is marked in progress; refreshInProgress is
            // set at once so a second call is ignored.
            if (!refreshInProgress && !mPullToRefreshRecyclerView.h()) {
                refreshInProgress = true;
                recyclerView.smoothScrollToPosition(0);
                // After 200 ms the hint row is dropped, the list jumps to the top if needed, the
                // callback is told loading is on, and the pull refresh starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLoadStart();
                        // jump to the top if the smooth scroll has not reached it
                        int lastPosition = layoutManager.findFirstVisibleItemPosition();
                        if (lastPosition > 0) {
                            recyclerView.scrollToPosition(0);
                        }
                        if(callback != null){
                            callback.setLoading(true);
                        }
                        if (mPullToRefreshRecyclerView != null) {
                            mPullToRefreshRecyclerView.setRefreshing(true);
                        }
                    }
                }, 200);
                StatsReporter.report(new String[]{"news_click_newstitle"});
            }

        }
    }
}
