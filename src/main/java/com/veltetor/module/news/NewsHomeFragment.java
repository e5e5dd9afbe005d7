/*
 * Hosts a tabbed pager of news and video list fragments, one per channel, inside a sliding-up
 * panel, and caches one list fragment per channel type. On creation a loader reads cached news
 * into cachedNewsByType. Once the activity exists, a background thread loads channels from
 * ChannelManager, posts them onto the main looper and then sends message 8193, whose handler
 * rebuilds every fragment and the pager adapter. Later channel changes, from a ChannelActivity
 * result or the manager's listener, are applied by applyChannelsTask after a 300 ms delay, reusing
 * fragments whose channel is unchanged. Panel state decides pager locking, divider width and
 * whether a news click is held until the panel is fully expanded.
 */
package com.veltetor.module.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.AppContext;
import com.veltetor.BaseFragment;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.database.NewsDataCacheDao;
import com.veltetor.homepages.HomePageFragment;
import com.veltetor.homepages.NavSitesCallback;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.module.news.channel.ChannelActivity;
import com.veltetor.module.news.channel.ChannelItem;
import com.veltetor.module.news.channel.ChannelManager;
import com.veltetor.module.news.channel.city.model.CityNode;
import com.veltetor.module.news.child.ReadTagStore;
import com.veltetor.module.news.child.compat.NewsListContract;
import com.veltetor.module.news.child.compat.NewsListFragment;
import com.veltetor.module.news.customvideo.BaseListFragment;
import com.veltetor.module.news.customvideo.VideoListFragment;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.Logger;
import com.veltetor.view.NavigationBarHome;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.widget.HomeViewPager;
import com.veltetor.widget.PagerSlidingTabStrip;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsHomeFragment extends BaseFragment implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, ChannelManager.ChannelChangeListener, NewsListContract {
    private ImageView addButton;

    private ImageView shadeLeft;

    private ImageView shadeRight;

    private ImageView shadeRightCover;

    private PagerSlidingTabStrip tabStrip;

    private View titleBarLayout;

    private View tabsBarView;

    @Bind(R.id.pager)
    HomeViewPager mHomeViewPager;

    private NewsFragmentAdapter pagerAdapter;

    private View bottomDivider;

    private NavigationBarHome addressBar;

    private LinearLayout contentLayout;

    @Bind(R.id.divider)
    View mDivider;

    /**
     * Cached news lists keyed by channel type, replaced by the loader only when its result is
     * non-empty and read by loadCachedNews.
     */
    Map<String, List<DfToutiaoNewsItem>> cachedNewsByType;

    private NavSitesCallback homeCallback;

    /**
     * Channels shown as tabs, in pager order; the adapter reads positions from it directly, and
     * both replacements in this class run on the main looper just before the adapter is rebuilt or
     * reset.
     */
    private List<ChannelItem> channelItems = new ArrayList<ChannelItem>();

    /**
     * Channel selection waiting to be applied, set by onActivityResult or onChannelChanged and
     * consumed by applyChannelsTask.
     */
    private List<ChannelItem> selectedChannels;

    /**
     * One list fragment per channel type, so two channels with the same type share one entry; a
     * null value is stored when createFragment rejects a channel.
     */
    private Map<String, BaseListFragment> fragmentsByType = new HashMap<>();

    private ChannelLoadThread channelLoadThread;

    private FragmentRefreshHandler refreshHandler;

    private BaseListFragment currentFragment;

    /**
     * Type of the selected tab, used to restore the selection after channels change; indexOfType
     * falls back to position 0 when no channel has it.
     */
    private String currentType = "toutiao";

    private SlidingUpPanelLayout slidingPanel;

    /**
     * Set by handleNewsClick when a click is held back; onPanelSlide(1) delivers pendingItem and
     * pendingItemId and then clears it.
     */
    private boolean hasPendingItem = false;

    private DfToutiaoNewsItem pendingItem;

    private String pendingItemId;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Unchecked cast: the loader from onCreateLoader yields a map from channel type to cached
        // news items.
        onNewsDataLoaded(loader, (Map<String, List<DfToutiaoNewsItem>>) data);
    }

    public class NewsFragmentAdapter extends FragmentStatePagerAdapter {
        public NewsFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentAt(position);
        }

        /**
         * Returns the cached fragment for the channel type at index, creating and caching one on
         * first use, so a page survives adapter rebuilds while its type stays in the map; because
         * containsKey is checked, a stored null is returned rather than recreated.
         */
        public BaseListFragment getFragmentAt(int index) {
            String type = getTypeAt(index);
            BaseListFragment fragment;
            if (fragmentsByType.containsKey(type)) {
                fragment = fragmentsByType.get(type);
            } else {
                fragment = createFragment(channelItems.get(index));
                fragmentsByType.put(type, fragment);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channelItems.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return channelItems.size();
        }

        public String getTypeAt(int index) {
            return channelItems.get(index).getType();
        }

        /**
         * Linear scan for the first channel of the given type, returning 0 when absent; for
         * example a currentType of "local" after the local channel is removed selects the first
         * tab.
         */
        public int indexOfType(String type) {
            for (int i = 0; i < channelItems.size(); i++) {
                if (TextUtils.equals(type, channelItems.get(i).getType())) {
                    return i;
                }
            }
            return 0;
        }

        public boolean isNewChannelAt(int position) {
            ChannelItem item = channelItems.get(position);
            return item != null && item.isNewChannel;
        }
    }

    public static boolean loaded = false;

    private static class ChannelLoadThread extends Thread {
        private WeakReference<NewsHomeFragment> fragmentRef;

        public ChannelLoadThread(NewsHomeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Runs on its own thread; if the fragment has already been collected through the weak
         * reference, nothing happens.
         */
        @Override
        public void run() {
            NewsHomeFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.reloadChannels();
                // loadChannelsFromManager queues the list swap on refreshHandler before this
                // message is sent, so the handler sees the new channel list when it handles 8193.
                fragment.refreshHandler.sendEmptyMessage(8193);
            }
        }
    }

    private static class FragmentRefreshHandler extends Handler {
        private SoftReference<NewsHomeFragment> fragmentRef;

        public FragmentRefreshHandler(NewsHomeFragment fragment) {
            // Bound to the main looper so the view and adapter work below runs on the UI thread
            // whichever thread sends the message.
            super(Looper.getMainLooper());
            this.fragmentRef = new SoftReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsHomeFragment fragment = fragmentRef.get();
            if (msg.what == 8193 && fragment != null) {
                // Starts from an empty map, so every channel gets a fresh fragment here, unlike
                // applyChannelsTask which reuses unchanged ones.
                fragment.fragmentsByType.clear();
                for (int index = 0; index < fragment.channelItems.size(); ++index) {
                    BaseListFragment newListFragment = fragment.createFragment(fragment.channelItems.get(index));
                    fragment.fragmentsByType.put(fragment.channelItems.get(index).getType(), newListFragment);
                }
                if (fragment.contentLayout != null && fragment.contentLayout.getVisibility() != View.VISIBLE) {
                    fragment.contentLayout.setVisibility(View.VISIBLE);
                }
                // With restore off this builds a new adapter, unlocks the pager, attaches the
                // strip and selects tab 0.
                fragment.resetAdapter(false);
                if (fragment.mHomeViewPager != null) {
                    // Relocks the pager that resetAdapter just unlocked.
                    fragment.mHomeViewPager.setLocked(true);
                }
                // Null when currentType is not among the channels, for example the default
                // "toutiao" missing from the loaded list.
                fragment.currentFragment = fragment.fragmentsByType.get(fragment.currentType);
            }
        }
    }

    /**
     * Runs on the main looper after the 300 ms delay scheduled by onActivityResult or
     * onChannelChanged, and does nothing until the pager and strip exist and at least one channel
     * is selected.
     */
    private Runnable applyChannelsTask = new Runnable() {
        @Override
        public void run() {
            if (mHomeViewPager != null && tabStrip != null && selectedChannels != null && selectedChannels.size() >= 1) {
                channelItems.clear();
                channelItems.addAll(selectedChannels);

                // Built separately and swapped in at once, so fragments of channels that were
                // removed drop out of the map.
                Map<String, BaseListFragment> ready = new HashMap<String, BaseListFragment>();
                for (int i = 0; i < channelItems.size(); ++i) {
                    ChannelItem channelItem = channelItems.get(i);
                    if (!fragmentsByType.containsKey(channelItem.getType())) {
                        BaseListFragment newListFragment = createFragment(channelItem);
                        ready.put(channelItem.getType(), newListFragment);
                        continue;
                    }
                    // reuse the existing fragment only when its channel url and comment flag are unchanged
                    BaseListFragment fragment = fragmentsByType.get(channelItem.getType());
                    ChannelItem channel = fragment != null ? fragment.getChannelItem() : null;

                    if (channel == null || !TextUtils.equals(channelItem.getUrl(), channel.getUrl())
                            || channelItem.hasComment != channel.hasComment) {
                        BaseListFragment newListFragment = createFragment(channelItem);
                        ready.put(channelItem.getType(), newListFragment);
                    } else {
                        ready.put(channelItem.getType(), fragmentsByType.get(channelItem.getType()));
                    }
                }
                fragmentsByType.clear();
                fragmentsByType.putAll(ready);
                // An existing adapter is kept; setting it again makes the pager reread its count
                // and pages from the new channelItems.
                if (pagerAdapter == null) {
                    pagerAdapter = new NewsFragmentAdapter(getChildFragmentManager());
                }
                mHomeViewPager.setAdapter(pagerAdapter);
                tabStrip.notifyTabsChanged();
                tabStrip.setNightModel(nightMode);
                // Example: old tabs toutiao, local, tech with "tech" current, and a new selection
                // local, tech: index becomes 1, so the pager stays on the same channel.
                int index = pagerAdapter.indexOfType(currentType);
                mHomeViewPager.setCurrentItem(index);
                tabStrip.setCurrentTab(index, true);
                markChannelRead(index);
                currentFragment = pagerAdapter.getFragmentAt(index);
            }
        }
    };

    private boolean isLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(NewsHomeFragment.class.getSimpleName());

        loadNewsData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_home, container, false);
        ButterKnife.bind(this, view);

        // Starts with inset margins, the same state onPanelSlide(0) sets for a collapsed panel.
        setDividerFullWidth(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Also clears the view pool that NewsListFragment instances share, once this view
        // hierarchy is gone.
        NewsListFragment.clearSharedViewPool();
    }

    public void setSlidingPanel(SlidingUpPanelLayout panel) {
        this.slidingPanel = panel;
    }

    @Override
    public void onResume() {
        setPageName(NewsHomeFragment.class.getSimpleName());
        super.onResume();
    }

    private void initNewsData() {
        // Runs from onActivityCreated, after onCreateView has bound the pager; slidingPanel is
        // whatever setSlidingPanel supplied by then.
        mHomeViewPager.setSlidingPanel(slidingPanel);
        setNightMode(BrowserSettings.getInstance().isNightMode());

        // Channels load off the main thread and come back through refreshHandler, so
        // refreshHandler must exist before this start.
        channelLoadThread = new ChannelLoadThread(this);
        channelLoadThread.start();

        // Read tags load on a separate thread that nothing here waits for.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReadTagStore.getInstance().load(AppContext.getApplication().getApplicationContext());
            }
        }).start();
    }

    public void setHomeCallback(NavSitesCallback homeCallback) {
        this.homeCallback = homeCallback;
    }

    /**
     * Takes the surrounding layout holding the tab strip, title bar and add button; a null layout
     * leaves all of those references null, which the theme code tolerates, and the page listener
     * below needs pagerAdapter and homeCallback set before a page is selected or swiped.
     */
    public void bindViews(LinearLayout contentLayout) {
        if (contentLayout == null) return;

        tabsBarView = contentLayout.findViewById(R.id.tabsBar);
        titleBarLayout = contentLayout.findViewById(R.id.news_title_bar_layout);
        addressBar = (NavigationBarHome) titleBarLayout.findViewById(R.id.news_list_top_address_bar);
        this.contentLayout = contentLayout;
        bottomDivider = contentLayout.findViewById(R.id.news_bottom_divider);

        tabStrip = (PagerSlidingTabStrip) contentLayout.findViewById(R.id.pager_sliding_tab);
        tabStrip.setCallBack(this);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private int scrollState = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabStrip.setCurrentTab(position, true);
                // The adapter hands back the cached fragment, so switching tabs does not recreate
                // pages already built.
                currentFragment = pagerAdapter.getFragmentAt(position);
                currentType = pagerAdapter.getTypeAt(position);
                if (currentFragment != null) {
                    StatsReporter.report(new String[]{"news_select_category", currentFragment.getChannelName()});
                    // Selecting a tab reports its channel name and asks that list to refresh.
                    currentFragment.requestRefresh();
                }
                markChannelRead(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                // Passes true to homeCallback while the pager is dragging or settling and false
                // once idle.
                if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                    homeCallback.onNightModeChanged(false);
                } else {
                    homeCallback.onNightModeChanged(true);
                }
            }
        });

        shadeLeft = (ImageView) contentLayout.findViewById(R.id.shade_left);
        shadeRight = (ImageView) contentLayout.findViewById(R.id.shade_right);
        shadeRightCover = (ImageView) contentLayout.findViewById(R.id.shade_right_cover);
        addButton = (ImageView) contentLayout.findViewById(R.id.add_iv);
        addButton.setOnClickListener(this);
        // Registering a click listener makes a view clickable, so clickability is switched off
        // after it and the button starts inert.
        addButton.setClickable(false);

    }

    /**
     * Clears the channel's new flag, hides the strip's per-tab marker at that position and
     * persists the flag; skipped while detached from the activity.
     */
    private void markChannelRead(int position) {
        if (getActivity() == null || channelItems == null
                || channelItems.get(position) == null) {
            return;
        }
        ChannelItem item = channelItems.get(position);
        item.isNewChannel = false;
        tabStrip.setTabVisibility(position, View.GONE);

        NewsDataCacheDao.getInstance(getActivity()).updateChannelNewFlag(item);
    }

    /**
     * Gives the address bar's left icon and its url text the same left padding, taken from
     * news_address_bar.
     */
    private void updateAddressBarPadding() {
        ((ImageView)addressBar.findViewById(R.id.urlbar_left)).setPadding(AppContext.getApplication().getResources().
                getDimensionPixelSize(R.dimen.news_address_bar), 0, 0, 0);
        ((TextView)addressBar.findViewById(R.id.urlbar_urltext)).setPadding(AppContext.getApplication().getResources().
                getDimensionPixelSize(R.dimen.news_address_bar), 0, 0, 0);
    }

    @Override
    public void clearNews() {
        // Only acts while the panel is expanded, and needs slidingPanel and currentFragment to be
        // set.
        if (SlidingUpPanelLayout.PanelState.EXPANDED.equals(slidingPanel.getPanelState())) {
            currentFragment.onPageHidden();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before initNewsData because the channel thread sends to it.
        refreshHandler = new FragmentRefreshHandler(this);
        initNewsData();
    }

    private void loadChannelsFromManager() {
        ChannelManager channelManager = ChannelManager.getInstance();
        // Copied into a new list on the background thread, so the runnable below works on its own
        // list rather than the manager's.
        final List<ChannelItem> loadedChannels = new ArrayList<ChannelItem>(channelManager.loadUserChannels());
        // Applied on the main looper, ahead of the refresh message sent after this returns.
        refreshHandler.post(new Runnable() {
            @Override
            public void run() {
                channelItems.clear();
                channelItems.addAll(loadedChannels);
            }
        });
        // Later changes arrive through onChannelChanged; onDestroy unregisters.
        channelManager.setChangeListener(this);
    }

    private void reloadChannels() {
        loadChannelsFromManager();
    }

    @Override
    public void onDestroy() {
        // Stops channel updates and removes any applyChannelsTask still queued, so it cannot run
        // after destruction.
        ChannelManager.getInstance().setChangeListener(null);
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(applyChannelsTask);
        }
        super.onDestroy();
    }

    /**
     * Type "360video" gets a VideoListFragment built without the channel item, and any other
     * non-empty type gets a NewsListFragment built from it. A null channel or an empty type
     * returns null. Each created fragment reports back here through setCallback.
     */
    private BaseListFragment createFragment(ChannelItem channelItem) {
        BaseListFragment fragment = null;
        if (channelItem != null && !TextUtils.isEmpty(channelItem.getType())) {
            if (TextUtils.equals(channelItem.type, "360video")) {
                fragment = VideoListFragment.newInstance();
            } else {
                fragment = NewsListFragment.newInstance(channelItem);
            }
            fragment.setCallback(this);
        }
        return fragment;
    }

    /**
     * Always builds a fresh adapter. With needRestorePosition and an existing adapter it reselects
     * the tab of currentType and marks it read; otherwise it unlocks the pager, reattaches the
     * strip and selects tab 0. It returns early while detached.
     */
    private void resetAdapter(boolean needRestorePosition) {
        if (getActivity() == null) {
            return;
        }
        if (needRestorePosition && pagerAdapter != null) {
            pagerAdapter = new NewsFragmentAdapter(getChildFragmentManager());
            mHomeViewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            tabStrip.setCurrentTab(pagerAdapter.indexOfType(currentType), true);
            markChannelRead(pagerAdapter.indexOfType(currentType));
        } else {
            pagerAdapter = new NewsFragmentAdapter(getChildFragmentManager());
            mHomeViewPager.setAdapter(pagerAdapter);

            mHomeViewPager.setSlidingPanel(slidingPanel);
            mHomeViewPager.setLocked(false);

            tabStrip.setViewPager(mHomeViewPager);
            tabStrip.setCurrentTab(0, true);
        }
        tabStrip.setNightModel(nightMode);
        Logger.debug("NewsHomeFragment", "setAdapter : " + pagerAdapter.getCount());
    }

    @Override
    public boolean handleNewsClick(DfToutiaoNewsItem newsItem, String newsType) {
        // A click is held only while the panel is collapsed: the panel is expanded, the item
        // stored and true returned to say the click was taken. Example: in a collapsed panel a
        // click stores the item, and onPanelSlide(1) later passes it to the first page.
        hasPendingItem = hasMore();
        if (hasPendingItem) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            pendingItem = newsItem;
            pendingItemId = newsType;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hasMore() {
        // True only when a panel is set and collapsed.
        return slidingPanel != null && SlidingUpPanelLayout.PanelState.COLLAPSED.equals(slidingPanel.getPanelState());
    }

    @Override
    public void stopRefreshing() {
        // Requires slidingPanel, and expands only from the collapsed state.
        if (SlidingUpPanelLayout.PanelState.COLLAPSED == slidingPanel.getPanelState()) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    @Override
    public List<DfToutiaoNewsItem> loadCachedNews(String channelType) {
        // Null when the loader has not produced a non-empty map or has nothing for this type.
        if (cachedNewsByType != null && cachedNewsByType.containsKey(channelType)) {
            return cachedNewsByType.get(channelType);
        }
        return null;
    }

    @Override
    public ChannelItem findChannel(String type) {
        for (ChannelItem channel : channelItems) {
            if (TextUtils.equals(type, channel.type)) {
                return channel;
            }
        }
        // An unknown type falls back to the first channel.
        return channelItems.get(0);
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Loading state reaches homeCallback only while the panel is expanded.
        if (SlidingUpPanelLayout.PanelState.EXPANDED.equals(slidingPanel.getPanelState())) {
            homeCallback.onVisibilityChanged(isLoading);
        }
    }

    public void setOffscreenLimit() {
        if (mHomeViewPager != null) {
            // Keeps two pages on each side of the current one alive.
            mHomeViewPager.setOffscreenPageLimit(2);
            Logger.debug("NewsHomeFragment", "showRefreshBtnAnim : ");
        }
    }

    public void hideRefresh() {
       if (currentFragment!=null) currentFragment.setUserVisible(false);
    }

    public void showRefresh() {
       if (currentFragment!=null) currentFragment.setUserVisible(true);
    }

    public void onPanelSlide(float slidePercentage) {
        if (mHomeViewPager != null) {
            // These are exact comparisons. A fully expanded panel (1) unlocks the pager and widens
            // the divider, and a fully collapsed one (0) locks it and insets the divider. Any
            // fraction in between only locks it.
            if (slidePercentage == 1) {
                // A held click goes to the fragment at position 0, not the current tab. Stats are
                // then reported and the flag cleared, so it fires once.
                if (hasPendingItem && pagerAdapter != null && pagerAdapter.getFragmentAt(0) != null) {
                    pagerAdapter.getFragmentAt(0).onNewsItemClick(pendingItem, pendingItemId);
                    StatsReporter.report(new String[]{"newschild_itemclick", pendingItemId});
                    StatsReporter.report(new String[]{"news_item_click"});
                    hasPendingItem = false;
                }
                setPagerLocked(false);
                setDividerFullWidth(true);
            } else if (slidePercentage == 0) {
                setPagerLocked(true);
                setDividerFullWidth(false);
            } else {
                setPagerLocked(true);
            }
        }

    }

    public void onPanelExpanded() {
        onPanelSlide(1);
    }

    /**
     * The parent fragment must be a HomePageFragment, or the cast fails.
     */
    public void exitNews() {
        ((HomePageFragment) getParentFragment()).collapsePanel();
    }

    public void setPagerLocked(boolean locked) {
        if (mHomeViewPager != null) {
            mHomeViewPager.setLocked(locked);
        }
    }

    public void refreshCurrentPage() {
        // The pager is unlocked while the other lists are reset, then locked again.
        setPagerLocked(false);
        pauseOtherFragments();
        setPagerLocked(true);

        if (mHomeViewPager != null && pagerAdapter != null) {
            // The index is read before switching, so the list reset is the one that was showing.
            // Example: on tab 3 the pager jumps to tab 0 without animation, and the tab 3 list
            // scrolls back to the top.
            int index = mHomeViewPager.getCurrentItem();
            if (index != 0) {
                selectTab(0);
                BaseListFragment newsListFragment = pagerAdapter.getFragmentAt(index);
                newsListFragment.resetToTop();
            } else {
                BaseListFragment newsListFragment = pagerAdapter.getFragmentAt(index);
                newsListFragment.resetToTop();
            }
        }

    }

    public void resumeCurrentList() {
        if (currentFragment != null) {
            currentFragment.onDataReady();
        }
    }

    /**
     * Resets every attached fragment except the one the adapter gives for the pager's current
     * item; needs pagerAdapter and mHomeViewPager set.
     */
    private void pauseOtherFragments() {
        BaseListFragment fragment;
        for (String type : fragmentsByType.keySet()) {
            fragment = fragmentsByType.get(type);
            if (fragment != null && fragment.isAdded() && fragment != pagerAdapter.getFragmentAt(mHomeViewPager.getCurrentItem())) {
                fragment.resetToTop();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_iv:
                // Clicks within 2000 ms of the previous one are ignored.
                if (AppUtils.isRepeatClick(2000)) {
                    break;
                }
                Intent intent = new Intent(getActivity(), ChannelActivity.class);
                intent.putExtra("channel", "channel_list");
                if (getParentFragment() != null) {
                    // Started from the parent fragment with request code 3001, the code
                    // onActivityResult handles; without a parent nothing opens and nothing is
                    // reported.
                    getParentFragment().startActivityForResult(intent, 3001);
                    StatsReporter.report(new String[]{"news_add_category"});
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setNightMode(Boolean nightMode) {
        // The divider, title views and cached list fragments are themed only while attached to an
        // activity; the address bar theme is updated either way.
        super.setNightMode(nightMode);
        this.nightMode = nightMode;
        if (getActivity() != null) {
            mDivider.setBackgroundResource(nightMode ? R.color.news_item_line_n_color : R.color.color_e8e8e8);
            applyNightTheme(nightMode);
            for (BaseListFragment fragment : fragmentsByType.values()) {
                if (fragment != null) {
                    fragment.setNightMode(nightMode);
                }
            }
        }
        updateTitleBarTheme();
    }

    /**
     * Each view is null-checked because bindViews may not have supplied it; the tabs bar branch
     * also reads resources through the attached activity.
     */
    private void applyNightTheme(boolean pNightModel) {
        if (titleBarLayout != null) {
            titleBarLayout.setBackgroundResource(pNightModel ? R.color.news_title_night_background_color :
                    R.drawable.home_page_yebg);
        }

        if (tabsBarView != null) {
            tabsBarView.setBackgroundColor(pNightModel ?
                    getActivity().getResources().getColor(R.color.news_tabs_night_bg) : getActivity().getResources().getColor(R.color.B030));
        }

        if (tabStrip != null) {
            tabStrip.setNightModel(pNightModel);
        }

        if (shadeLeft != null) {
            shadeLeft.setBackgroundResource(pNightModel ? R.drawable.news_tab_strip_left_shader_night :
                    R.drawable.news_tab_strip_left_shader);
        }

        if (shadeRight != null) {
            shadeRight.setBackgroundResource(pNightModel ? R.drawable.news_tab_strip_right_shader_night :
                    R.drawable.news_tab_strip_right_shader);
        }

        if (shadeRightCover != null) {
            shadeRightCover.setImageResource(pNightModel ? R.drawable.news_tabdisappear_night_btn :
                    R.drawable.news_tabdisappear_btn);
        }

        if (addButton != null) {
            addButton.setSelected(pNightModel);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3001 carries the selected channel list, applied after a 300 ms delay by
        // applyChannelsTask.
        if (requestCode == 3001 && data != null) {
            selectedChannels = (List<ChannelItem>) data.getSerializableExtra("selectedChannels");
            refreshHandler.postDelayed(applyChannelsTask, 300L);
        } else if (requestCode == 3002 && data != null) {
            CityNode city = (CityNode) data.getSerializableExtra("selectedCity");
            ChannelItem localChannel = null;
            int localIndex = -1;
            // Every "local" channel gets the new city; localIndex and localChannel end at the last
            // match, its position found through indexOf.
            for (ChannelItem channel : channelItems) {
                if ("local".equals(channel.getType())) {
                    localIndex = channelItems.indexOf(channel);
                    localChannel = channel;
                    channel.updateLocalChannelCity(city);
                }
            }
            // Only a local channel past position 0 gets its tab title and fragment updated; one at
            // position 0 keeps its old title.
            if (localIndex > 0) {
                tabStrip.setTabTitle(localIndex, city.getName());
                fragmentsByType.get("local").setChannelItem(localChannel);
            }
        }
    }

    public BaseListFragment getCurrentFragment() {
        return currentFragment;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void selectTab(int index) {
        if (mHomeViewPager != null) {
            mHomeViewPager.setCurrentItem(index, false);
        }
    }

    @Override
    public void onChannelChanged(List<ChannelItem> channels) {
        // Nothing is scheduled when the new list matches the current channels. Otherwise a copy is
        // stored and applied after 300 ms, like a ChannelActivity result.
        if (!ChannelListComparator.isSameChannels(channelItems, channels)) {
            Logger.debug("ChannelManager", "NewsHomeFragment -> onChannelChange : update");
            selectedChannels = ChannelListComparator.copyOf(channels);
            refreshHandler.postDelayed(applyChannelsTask, 300);
        }
    }

    public void setDividerFullWidth(boolean pIsFullWidth) {
        if (mDivider != null) {
            // The divider's parent must be a RelativeLayout for this cast. Full width clears both
            // margins; otherwise both take news_item_margin_dimens.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDivider.getLayoutParams();
            if (pIsFullWidth) {
                lp.leftMargin = 0;
                lp.rightMargin = 0;
            } else {
                lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.news_item_margin_dimens);
                lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.news_item_margin_dimens);
            }
            mDivider.setLayoutParams(lp);
        }
    }

    public void showDivider() {
        if (mDivider != null) {
            if (mDivider.getVisibility() != View.VISIBLE) {
                mDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    public void reloadCurrentList() {
        if (currentFragment != null) currentFragment.onPageHidden();
    }

    /**
     * The host activity must be a BrowserActivity for the system bar update.
     */
    public void onThemeChanged() {
        refreshTheme();
        if (getActivity() != null) {
            ((BrowserActivity) getActivity()).changeSystemBarTint();
        }
    }

    private void refreshTheme() {
        updateAddressBarPadding();
        updateTitleBarTheme();
    }

    private void updateTitleBarTheme() {
        // The background drawable is the same in both modes; only the selected state and the
        // divider color change, and bottomDivider is set together with addressBar in bindViews.
        if (addressBar != null) {
            addressBar.setNightMode(nightMode);
            if (nightMode) {
                addressBar.setSelected(true);
                addressBar.setBackgroundResource(R.drawable.home_topbar_news_list);
                bottomDivider.setBackgroundColor(AppContext.getApplication().getResources().getColor(R.color.searchbar_divider_color_night));
            } else {
                addressBar.setSelected(false);
                addressBar.setBackgroundResource(R.drawable.home_topbar_news_list);
                bottomDivider.setBackgroundColor(AppContext.getApplication().getResources().getColor(R.color.B070));
            }
        }
    }

    /**
     * 启动loader
     */
    private void loadNewsData() {
        // Uses loader id 0, and forceLoad asks it to load at once; the result arrives through
        // onLoadFinished.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    public Loader<Map<String, List<DfToutiaoNewsItem>>> onCreateLoader(int id, Bundle args) {
        return new NewsDataCacheDao.NewsCacheLoader2(getContext());
    }

    public void onNewsDataLoaded(Loader<Map<String, List<DfToutiaoNewsItem>>> loader, Map<String, List<DfToutiaoNewsItem>> newsCacheMap) {
        // A null or empty result leaves any earlier cache in place.
        if (newsCacheMap != null && newsCacheMap.size() > 0) {
            cachedNewsByType = newsCacheMap;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

}
