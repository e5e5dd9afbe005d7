/*
 * Shows a pull-to-refresh feed of videos with inline playback, where videos, ads and marker rows
 * share one list of VideoResBean rows that the adapter draws by mItemModeType. Loading goes token
 * first: loadVideoData, the pull handlers and loadMoreVideos ask for an access token when the held
 * one has expired, and TokenCallback then picks the initial, load-more or refresh list request.
 * Those list callbacks parse rows, mix in ads, change videoList and notify the adapter, while
 * cached rows from a Loader fill the list only while it is empty. Playback runs through one
 * ListVideoUtil and the shared GSYVideoManager, with playingPosition marking the row whose
 * showCover and showLoading flags follow the player. Lifecycle, visibility and scroll callbacks
 * save progress, pause or release the player and restore fullscreen and lock state, and every
 * network callback holds the fragment weakly and stops once it is no longer added.
 */
package com.veltetor.module.news.customvideo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.veltetor.AppContext;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.adhome.AdHomeHelper;
import com.veltetor.adhome.AdRuleManager;
import com.veltetor.adhome.model.AdResult.AdRuleResult;
import com.veltetor.database.NewsDataCacheDao;
import com.veltetor.homepages.dftoutiao.DfToutiaoClient;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoEnvelop;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.module.news.NewsHomeFragment;
import com.veltetor.module.news.child.compat.NewsKeyCache;
import com.veltetor.module.news.customvideo.mdoel.VideoExtraBean;
import com.veltetor.module.news.customvideo.mdoel.VideoListBean;
import com.veltetor.module.news.customvideo.mdoel.VideoResBean;
import com.veltetor.module.news.customvideo.mdoel.VideoTokenBean;
import com.veltetor.module.news.customvideo.mdoel.VideoUrlBean;
import com.veltetor.stats.EventRecord;
import com.veltetor.stats.EventSender;
import com.veltetor.stats.StatsReporter;
import com.veltetor.utils.Logger;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.utils.NumberParser;
import com.veltetor.utils.WeakHandlerUtils;
import com.veltetor.webframe.UrlUtils;
import com.veltetor.widget.CustomToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.HttpManager;
import com.okhttp.manager.callback.HttpCallback;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.ListVideoUtil;
import com.norrario.player.util.VideoStatisticsListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频信息流列表Fragment
 */
public class VideoListFragment extends BaseListFragment implements SharedPreferences.OnSharedPreferenceChangeListener, LoaderManager.LoaderCallbacks<List<VideoResBean>>, ListItemHolderBehavior.VideoClickListener, VideoPlaybackControl, WeakHandlerUtils.MessageCallback, PullToRefreshBase.b, PullToRefreshBase.d, GSYVideoManager.VideoControlLogicListener {

    private static final String TAG = "VideoListFragment";
    private Context context;
    private View rootView;
    private VideoItemRecyclerViewAdapter adapter;
    /**
     * Access token for list requests; isTokenValid reads its last ten characters as an expiry in
     * epoch seconds, so a token of ten characters or fewer always counts as expired.
     */
    private String accessToken;
    /**
     * Rows for the adapter, mixing video rows (mode 100), ad rows and marker rows told apart by
     * mItemModeType; changes here are followed by adapter notify calls.
     */
    private List<VideoResBean> videoList = new ArrayList<VideoResBean>();
    /**
     * Set by any pull event and cleared only when the pull view reports RESET as the old state;
     * onPageHidden skips its scroll-to-top refresh while it is true.
     */
    private boolean isRefreshing = false; // 正在加载中
    private Dialog mobileDataDialog;
    private LinearLayoutManager layoutManager;
    private ScrollListener scrollListener;
    /**
     * Paging keys from the envelope response, sent back with the next envelope request; both start
     * null.
     */
    private String endKey;
    private String newKey;
    /**
     * Set once initVideoList has wired the list, so setUserVisibleHint only initialises when
     * onViewCreated has not already done so.
     */
    private boolean inited = false;
    private WeakHandlerUtils.WeakHandler handler;
    /**
     * Set when a refresh button row is tapped; the pull refresh handler reads and clears it,
     * skipping its statistics event once.
     */
    private boolean refreshFromButton = false;
    private ListVideoUtil videoUtil;
    /**
     * Index in videoList of the row the player belongs to, or -1 when there is none; code
     * bounds-checks it before indexing videoList.
     */
    private int playingPosition = -1;
    /**
     * Whether to ask before playing on mobile data; handleItemPlay refreshes it from the player
     * before each mobile play, and confirming the dialog clears it.
     */
    private boolean needWifiTip = true;
    /**
     * wasFullScreen and screenLocked are captured by savePlayerState and replayed in onResume,
     * which returns to landscape fullscreen and re-locks the screen.
     */
    private boolean wasFullScreen = false;
    /**
     * Kept by onFullDialogShow and onFullDialogDismiss; isVisibleToUser reports true while it is
     * set.
     */
    private boolean fullScreenDialogShowing = false;
    /**
     * True only until the end of the first onResume, which chooses between first-entry and
     * return-visit loading.
     */
    private boolean firstLoad = true;
    /**
     * Set between onPause and onResume; a play URL that arrives while it is set only clears the
     * row's loading flag instead of starting playback.
     */
    private boolean paused = false;
    private boolean screenLocked = false;
    /**
     * Time of the last successful initial load; onResume on a non-mobile network reloads once more
     * than 60000 ms have passed since it.
     */
    private long lastLoadTime;
    /**
     * Player statistics hooks handed to ListVideoUtil; pause, finish and continue also send a
     * record for the playing row, each after checking that playingPosition indexes a row.
     */
    private VideoStatisticsListener statsListener = new VideoStatisticsListener() {
        /**----------------------播放控制统计----------------------*/
        @Override
        public void onVideoPlayEvent() {
            Logger.warn(TAG, "onVideoPlayEvent"); //播放
            StatsReporter.onEvent("list_videoEventPlay");
        }

        @Override
        public void onVideoPauseEvent() {
            Logger.warn(TAG, "onVideoPauseEvent"); //暂停
            StatsReporter.onEvent("list_videoEventPause");

            // reportVideoEvent then also drops rows whose play URL was never resolved, so only
            // rows that reached PlayUrlCallback produce a stop record.
            if (videoList != null && videoList.size() > playingPosition && playingPosition >= 0) {
                reportVideoEvent("stop_video", videoList.get(playingPosition));
            }
        }

        @Override
        public void onVideoLockEvent(boolean locked) {
            Logger.warn(TAG, "onVideoLockEvent"); //锁屏
            if (locked) {
                StatsReporter.onEvent("list_videoEventLock");
            } else {
                StatsReporter.onEvent("list_videoEventunLock");
            }
        }

        @Override
        public void onShowPrompt(String prompt) {
        }

        @Override
        public void onVideoFinishEvent() {
            if (videoList != null && videoList.size() > playingPosition && playingPosition >= 0) {
                reportVideoEvent("replay_video", videoList.get(playingPosition));
            }
        }

        @Override
        public void onVideoContinueEvent() {
            if (videoList != null && videoList.size() > playingPosition && playingPosition >= 0) {
                reportVideoEvent("continue_video", videoList.get(playingPosition));
            }
        }

        @Override
        public void onVideoFullscreenEvent(boolean fullscreen) {
            if (fullscreen) {
                StatsReporter.onEvent("list_videoEventfullscreen");
            } else {
                StatsReporter.onEvent("list_videoEventcancelfullscreen");
            }
        }

        /**----------------------手势统计----------------------*/
        @Override
        public void onVideoSeekEvent() {  //拖动进度条
            Logger.warn(TAG, "onVideoSeekEvent");
            StatsReporter.onEvent("list_videoEventSeek");
        }

        @Override
        public void onGestureSeekEvent() {  //手势拖动进度
            StatsReporter.onEvent("list_videoGestureEventSeek");
        }

        @Override
        public void onGestureVoiceEvent() {  //音量
            Logger.warn(TAG, "onGestureVoiceEvent");
            StatsReporter.onEvent("list_videoGestureEventVoice");
        }

        @Override
        public void onGestureBrightEvent() { //亮度
            Logger.warn(TAG, "onGestureBrightEvent");
            StatsReporter.onEvent("list_videoGestureEventBright");
        }

    };

    /**
     * Takes no arguments; all state is built in the lifecycle callbacks.
     */
    public static VideoListFragment newInstance() {
        VideoListFragment Fragment = new VideoListFragment();
        return Fragment;
    }

    /**
     * Registers this fragment as the host's video controller; the cast means the host must be a
     * BrowserActivity, and onDetach clears the registration.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        ((BrowserActivity) this.context).setVideoController(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Delivers delayed messages to handlerMessage, such as the what 0 message posted by
        // onPageHidden.
        handler = new WeakHandlerUtils.WeakHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the pull view, recycler and layout
        // manager are set up only the first time, while initVideoList still runs for each created
        // view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_list, container, false);

            refreshView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.video_pulltorefreshview);
            recyclerView = refreshView.getRefreshableView();
            recyclerView.setId(R.id.news_recycleview);

            layoutManager = new LinearLayoutManager(context);
            // Lets the layout manager recycle its children when the recycler is detached from the
            // window.
            layoutManager.setRecycleChildrenOnDetach(true);
            recyclerView.setLayoutManager(layoutManager);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initVideoList();
    }


    /**
     * 初始化视频播放列表
     */
    private void initVideoList() {
        // 设置刷新事件和动作的回调接口
        refreshView.setOnRefreshListener(this);
        refreshView.setScrollingWhileRefreshingEnabled(true);
        refreshView.setOnPullEventListener(this);
        // This method can run more than once, so the earlier scroll listener is removed first;
        // otherwise each run would add another one and every scroll would be handled twice.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new ScrollListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        // Rows are redrawn when drawing-related preferences change; see onSharedPreferenceChanged.
        registerPrefListener(this.context);

        // GSYVideoManager.instance() is shared, so this fragment stays its control listener until
        // onDetach sets it back to null.
        GSYVideoManager.instance().setVideoSource(5);
        GSYVideoManager.instance().setVideoControlLogicListener(this);
        // One ListVideoUtil drives playback for every row and is also handed to the adapter.
        videoUtil = new ListVideoUtil(getContext());
        videoUtil.setHideStatusBar(true);
        videoUtil.setShowFullAnimation(false);  //屏蔽全屏动画
        videoUtil.setStatisticsInterface(statsListener);  //数据统计，包括播放、暂停等

        // 初始化视频列表Adapter
        adapter = new VideoItemRecyclerViewAdapter(videoList, this);
        adapter.setVideoUtil(videoUtil);
        // Only full data changes reach onChanged, not the notifyItem calls, so the empty
        // background follows notifyDataSetChanged; it is called once by hand after setAdapter so
        // the background is right before any change arrives.
        final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyBackground();
            }
        };
        adapter.registerAdapterDataObserver(observer);
        recyclerView.setAdapter(adapter);
        observer.onChanged();
        inited = true;
    }

    /**
     * Acts on the list only once the view exists; on first visibility with no rows it shows cached
     * rows at once and starts the network load, whose initial callback later replaces them.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && rootView != null) {
            if (!inited) {
                initVideoList();
            }

            if (videoList.size() > 0) { // 之前有浏览过视频内容，且之前内容已经被初始化化加载
                adapter.notifyDataSetChanged();
            } else { // 之前没浏览过视频内容
                // 先展示缓存中的数据
                loadCachedVideos();
                // 加载第一页视频列表
                loadVideoData();
            }
        }

        if (!isVisibleToUser) { // 不可见时，保存播放状态并暂停
            savePlayerState();
        } else { // 重新可见时，用户主动播放过则隐藏加载框
            // hideLoading ignores -1, so this is harmless when no row has been played yet.
            if (videoUtil != null && videoUtil.getGsyVideoPlayer() != null) {
                int userState = videoUtil.getGsyVideoPlayer().getUserOperateState();
                Logger.debug(TAG, "player2345 - userState = " + userState);
                if (userState == 1) { //用户主动点击过播放
                    hideLoading(playingPosition);
                } else {
                    Logger.debug(TAG, "player2345 what's up");
                }

            }
        }

    }

    /**
     * Restores what savePlayerState recorded, then decides whether to load: the first resume loads
     * unless on mobile data with the cache flag set, and later resumes act only when that flag is
     * clear, adding a mode-95 prompt row on mobile data or reloading on other networks after 60000
     * ms.
     */
    @Override
    public void onResume() {
        super.onResume();

        paused = false;
        //全屏播放
        if (wasFullScreen && videoUtil != null) {
            ((BrowserActivity) this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // wasFullScreen was recorded by savePlayerState, which had left fullscreen; this
            // re-enters it in landscape.
            videoUtil.resolveFullBtn();
        }

        //退到后台逻辑
        if (videoUtil != null && videoUtil.getGsyVideoPlayer() != null) {
            Logger.debug(TAG, "[player2345] onResume onFragmentResume");
            videoUtil.getGsyVideoPlayer().onFragmentResume();

            int playerState = videoUtil.getGsyVideoPlayer().getCurrentState();
            if (playerState == 9 || playerState == 1) {
                hideLoading(playingPosition);
            } // 原本在播放，退出到后台处于加载中，回到前台需要隐藏loading
        }

        // Re-applies the screen lock that savePlayerState recorded before pausing.
        if (screenLocked && videoUtil != null) {
            videoUtil.lockScreen();
        }

        // NewsHomeFragment.loaded is a static flag shared with the scroll listener, which clears
        // it on the next scroll-state change.
        if (NewsHomeFragment.loaded) {
            recyclerView.scrollToPosition(0);
        }

        // 第一次进入页面
        if (getUserVisibleHint()) {
            if (firstLoad) {
                if (NetworkUtils2.isMobileNetwork() && com.veltetor.module.news.NewsApi.isCacheFlagSet()) {
                    // 什么也不做
                } else {
                    loadVideoData();
                }
            } else { // 第二次进入页面
                if (!com.veltetor.module.news.NewsApi.isCacheFlagSet()) {
                    if (NetworkUtils2.isMobileNetwork()) { // 移动网络下回到当前页面，只插入刷新提示
                        if (videoList.size() > 0) {
                            // The prompt row is added only when the top row is not of mode -1;
                            // tapping it goes through removeRefreshPrompt and starts a pull
                            // refresh.
                            if (videoList.get(0) != null && videoList.get(0).mItemModeType != -1) {
                                VideoResBean bean = new VideoResBean();
                                bean.mItemModeType = 95;
                                videoList.add(0, bean);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else { // 非移动网络下，距上次加载时间超过一分钟加载
                        // Example: with lastLoadTime at 1000 ms, a resume at 61000 ms does not
                        // reload and one at 61001 ms does.
                        if (System.currentTimeMillis() > lastLoadTime + 60 * 1000) {
                            loadVideoData();
                        }
                    }
                }
            }
        }

        // Cleared after both branches, so only the very first resume counts as first entry.
        firstLoad = false;
    }

    /**
     * Registers on the default preferences with this fragment as listener, so changes arrive in
     * onSharedPreferenceChanged.
     */
    public void registerPrefListener(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    private void loadCachedVideos() {
        if (isAdded()) {
            // The loader id is the channel name's hashCode, so repeated calls reuse one loader;
            // forceLoad starts a load each time, and results arrive through onLoadFinished.
            getLoaderManager().initLoader(getChannelName().hashCode(), null, this).forceLoad();
        }
    }


    // 获取网络视频数据，首屏加载
    private void loadVideoData() {
        // The envelope and token requests run side by side: the envelope only updates paging keys
        // and ad rules, while the token callback goes on to request the first page.
        if (NetworkUtils2.isNetworkAvailable(false)) {
            // 获取信封和广告数据
            DfToutiaoClient.fetchOperNews("360video", 1, NewsKeyCache.getInstance().getSecretKey(), endKey, newKey, new EnvelopCallback(this));
            // 获取访问列表的token
            com.veltetor.module.news.NewsApi.requestVideoToken(new TokenCallback(this, TokenCallback.INITIAL_TOKEN));
        } else {
            showLoadError(); // 提示错误信息
        }
    }

    // 上拉 获取视频列表数据，翻页
    private void loadMoreVideos() {
        // Reached from the scroll listener at the bottom of the list; the current video is
        // released and covered before the next page is requested, with a token fetched first when
        // the held one has expired.
        stopAndRelease();
        showCoverForCurrent(); // 中断视频播放，加载更多列表

        if (NetworkUtils2.isNetworkAvailable(false)) {
            // Mode is narrowed to pull-from-start while the page loads, and finishRefresh sets the
            // same mode when the request ends; without network both directions stay open.
            refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

            if (!isTokenValid()) {
                // 获取新token加载更多列表
                com.veltetor.module.news.NewsApi.requestVideoToken(new TokenCallback(this, TokenCallback.LOAD_MORE));
            } else {
                // 加载更多列表
                com.veltetor.module.news.NewsApi.requestVideoList(accessToken, new LoadMoreCallback(this));
            }
        } else {
            if (refreshView != null) {
                refreshView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }

        if (recyclerView != null && adapter != null) {
            // Appends a footer row: mode 99 when the network is up, which LoadMoreCallback removes
            // when the request ends, or mode 98 otherwise, which the pull-from-end handler removes
            // before retrying.
            appendItemOfMode(NetworkUtils2.isNetworkAvailable(false) ? 99 : 98);
        }
    }

    // 下拉 获取视频列表数据，刷新
    @Override
    public void a(PullToRefreshBase refreshView) {
        // Pull refresh handler: stops and covers the current video, then asks for newer rows
        // through RefreshCallback, getting a token first when needed.
        stopAndRelease();
        showCoverForCurrent(); // 中断视频播放，加载最新列表

        if (NetworkUtils2.isNetworkAvailable(false)) {
            if (!isTokenValid()) {
                // 获取新token加载刷新列表
                com.veltetor.module.news.NewsApi.requestVideoToken(new TokenCallback(this, TokenCallback.REFRESH));
            } else {
                // 加载刷新列表
                com.veltetor.module.news.NewsApi.requestVideoList(accessToken, new RefreshCallback(this));
            }
        } else {
            // Without network no request is made, so the pull view is ended here rather than
            // through finishRefresh.
            CustomToast.showResource(context, R.string.base_data_error);
            if (refreshView != null) {
                refreshView.i();
            }
        }

        if (refreshFromButton) { // 直接点击按钮触发刷新，不需要统计
            refreshFromButton = false;
        } else {
            StatsReporter.onEvent("newschild_refresh", getChannelName());
        }
    }

    /**
     * 中断播放视频，清除播放状态
     */
    private void stopAndRelease() {
        // Progress is saved before the release calls so the position is read from the player about
        // to be released; callers restore the row's cover separately through showCoverForCurrent.
        if (isPlayerActive()) {
            savePlaybackProgress();
            GSYVideoManager.instance().releaseMediaPlayer();
            videoUtil.releaseVideoPlayer();
        }
    }

    private void savePlaybackProgress() {
        if (isPlayerActive()) {
            int position = videoUtil.getCurrentPositionWhenPlaying();
            Logger.warn("VideoProgress", "stopVideoPlayer process = " + position);
            // Progress is saved only in states 2, 3 and 4 with a position above 0. It goes both on the list
            // item, which playVideoUrl reads as its start position, and into VideoCacheHelper
            // keyed by the video title.
            int state = videoUtil.getGsyVideoPlayer().getCurrentState();
            if ((state == 2 || state == 3 || state == 4) && (position > 0)) {
                // 保存播放的进度
                if (videoList != null && videoList.size() > playingPosition && playingPosition >= 0 && videoList.get(playingPosition) != null) {
                    videoList.get(playingPosition).mVideoProcess = position;
                }
                //保存播放的进度到本地
                VideoCacheHelper.saveVideoPosition(videoUtil.getmVideoTitle(), position);
            }
        }
    }

    /**
     * 播放器是否可播放激活状态
     *
     * @return true:播放器是激活状态，false:播放器非激活状态
     */
    private boolean isPlayerActive() {
        // Needs the util, its player and the manager's media player, and treats player state 0 as
        // inactive; savePlaybackProgress, stopAndRelease and pausePlayerOffscreen all check this
        // before touching the player.
        return videoUtil != null && videoUtil.getGsyVideoPlayer() != null && GSYVideoManager.instance().getMediaPlayer() != null && videoUtil.getGsyVideoPlayer().getCurrentState() != 0;
    }

    // 上拉 获取视频列表数据，翻页
    @Override
    public void b(PullToRefreshBase refreshView) {
        // Pull-from-end handler: drops a mode-98 footer and loads the next page; LoadMoreCallback
        // notifies the adapter directly, so one must exist before the request starts.
        if (NetworkUtils2.isNetworkAvailable(false) && adapter != null) {
            removeLoadingFooter();

            if (!isTokenValid()) {
                // 获取新token加载更多列表
                com.veltetor.module.news.NewsApi.requestVideoToken(new TokenCallback(this, TokenCallback.LOAD_MORE));
            } else {
                // 加载更多列表
                com.veltetor.module.news.NewsApi.requestVideoList(accessToken, new LoadMoreCallback(this));
            }
        } else {
            if (refreshView != null) {
                refreshView.i();
            }
        }
    }

    /**
     * 根据类型在列表末尾添加条目
     */
    protected void appendItemOfMode(final int itemMode) {
        // Posted because it is reached from scroll callbacks, where RecyclerView does not allow
        // adapter changes; nothing is appended to an empty list or when the last row already has
        // this mode, which keeps footers from stacking.
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (videoList != null && videoList.size() > 0 && videoList.get(videoList.size() - 1).mItemModeType != itemMode) {
                        removeLoadingFooter();

                        VideoResBean bean = new VideoResBean();
                        bean.mItemModeType = itemMode;
                        videoList.add(bean);
                        if (adapter != null) {
                            adapter.notifyItemInserted(videoList.size() - 1);
                        }
                    }
                }
            });
        }
    }

    /**
     * 移除指定位置的加载更多条目
     */
    protected void removeItemOfMode(final int position) {
        // Removes the row only if it is still a mode-99 footer when the runnable runs, so a stale
        // index removes nothing; LoadMoreCallback passes the last index as read at call time.
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (videoList != null && videoList.size() > position && videoList.get(position).mItemModeType == 99) {
                        videoList.remove(position);
                        if (adapter != null) {
                            adapter.notifyItemRemoved(position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Removes the last row only when it is a mode-98 footer, the one loadMoreVideos appends
     * without network.
     */
    protected void removeLoadingFooter() {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (videoList != null && videoList.size() > 0 && videoList.get(videoList.size() - 1).mItemModeType == 98) {
                        int lastPosition = videoList.size() - 1;
                        videoList.remove(lastPosition);
                        if (adapter != null) {
                            adapter.notifyItemRemoved(lastPosition);
                        }
                    }
                }
            });
        }
    }

    // 下拉刷新状态回调
    @Override
    public void a(PullToRefreshBase refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        // Any pull marks a refresh as in progress; a pull from the end that reaches
        // PULL_TO_REFRESH with network rebinds all rows.
        isRefreshing = true;

        if (NetworkUtils2.isNetworkAvailable(false) && state == PullToRefreshBase.State.PULL_TO_REFRESH && direction == PullToRefreshBase.Mode.PULL_FROM_END) {
            adapter.notifyDataSetChanged();
        }
    }

    // 刷新状态还原回调
    @Override
    public void a(PullToRefreshBase.State oldState) {
        if (oldState == PullToRefreshBase.State.RESET) {
            isRefreshing = false;
        }
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
        // Runs only with rows present, no refresh in progress and refreshView.h() false; 200 ms
        // after the smooth scroll, message 0 reaches handlerMessage, which calls
        // scrollToTopAndRefresh. Refresh button rows also come through here.
        if (recyclerView != null && recyclerView.getChildCount() > 0 && !isRefreshing && !refreshView.h()) {
            isRefreshing = true;
            recyclerView.smoothScrollToPosition(0);
            handler.sendEmptyMessageDelayed(0, 200);
            StatsReporter.onEvent("news_click_newstitle");
        }
    }

    @Override
    public void onDataReady() {
        // Starts a refresh through a new token request without checking the held token or the
        // network.
        super.onDataReady();
        // 获取数据操作
        com.veltetor.module.news.NewsApi.requestVideoToken(new TokenCallback(this, TokenCallback.REFRESH));
    }

    @Override
    public String getChannelName() {
        // Channel name used for the cache loader id and in refresh statistics.
        return "360video";
    }

    /**
     * 缓存数据加载
     */
    @Override
    public Loader<List<VideoResBean>> onCreateLoader(int id, Bundle args) {
        // Builds the cache loader for the id from loadCachedVideos; id and args are not read.
        return new NewsDataCacheDao.VideoCacheLoader(this.context);
    }

    @Override
    public void onLoadFinished(Loader<List<VideoResBean>> loader, List<VideoResBean> data) {
        onVideosLoaded(loader, data);
    }

    public void onVideosLoaded(Loader<List<VideoResBean>> loader, List<VideoResBean> data) {
        // Results arriving after detach are dropped, and so are empty results.
        if (context == null || !isAdded()) {
            return;
        }

        if (data == null || data.size() == 0) {
            return;
        }

        if (videoList == null) {
            videoList = new ArrayList<VideoResBean>();
        }

        // Cached items are used only while the list is still empty, so they never join loaded items.
        if (!videoList.isEmpty()) {
            return;
        }
        videoList.addAll(data);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // With no adapter yet, one is built here around videoList and bound; with no recycler
            // either, the rows just wait in videoList.
            if (recyclerView != null) {
                adapter = new VideoItemRecyclerViewAdapter(videoList, this);
                adapter.setVideoUtil(videoUtil);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<VideoResBean>> loader) {

    }

    /**
     * Uses the same background rule as updateEmptyBackground, then passes the mode to the pull
     * view and the adapter.
     */
    @Override
    public void setNightMode(Boolean isNightMode) {
        super.setNightMode(isNightMode);
        nightMode = isNightMode;
        if (rootView != null && adapter != null) {
            if (adapter.getItemCount() == 0) {
                rootView.setBackgroundResource(nightMode ? R.drawable.news_list_placeholder_night : R.drawable.news_list_placeholder);
            } else {
                rootView.setBackgroundResource(R.color.transparent);
            }
        }

        if (refreshView != null) {
            refreshView.setNight(nightMode);
        }

        if (adapter != null) {
            adapter.setNightMode(isNightMode);
        }
    }

    /**
     * Placeholder background while the adapter has no rows, transparent otherwise; reached through
     * the data observer on full data changes.
     */
    private void updateEmptyBackground() {
        if (!isAdded() || rootView == null || adapter == null) return;

        if (adapter.getItemCount() == 0) {
            rootView.setBackgroundResource(nightMode ? R.drawable.news_list_placeholder_night : R.drawable.news_list_placeholder);
        } else {
            rootView.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * Example: a token ending in 1999999999 is valid while the current time in seconds is below
     * 1999999999; an empty token, or one of ten characters or fewer, is never valid.
     */
    private boolean isTokenValid() {
        if (!TextUtils.isEmpty(accessToken) && accessToken.length() > 10) {
            long expiresLong = Long.parseLong(accessToken.substring(accessToken.length() - 10, accessToken.length()));
            return expiresLong > System.currentTimeMillis() / 1000;
        }

        return false;
    }

    /**
     * Dispatches taps by row mode: 95 removes the prompt and starts a pull refresh, 96 runs the
     * scroll-to-top refresh through onPageHidden, 97 opens the ad and saves player state, and
     * mode-100 rows not showing a spinner go to handleItemPlay; other modes do nothing.
     */
    @Override
    public void onVideoClick(View view, int position, VideoResBean item) {
        if (item != null) {
            switch (item.mItemModeType) {
                case 95:
                    removeRefreshPrompt();
                    refreshView.setRefreshing(true);
                    StatsReporter.onEvent("news_refreshprompt_click");
                    break;
                case 96:
                    // Read and cleared by the pull refresh handler, which then skips its
                    // statistics event once.
                    refreshFromButton = true;
                    onPageHidden();
                    StatsReporter.onEvent("news_refreshbutton_clik");
                    break;
                case 97:
                    if (item.adBean != null) {
                        AdHomeHelper.onAdClick((BrowserActivity) this.context, item.getAdType(), item.adBean, view, 0, "360video");
                        savePlayerState();
                    }
                    break;
                default:
                    if (item.mItemModeType == 100 && !item.showLoading) {
                        handleItemPlay(position, item);
                    }
                    break;
            }
        }
    }

    /**
     * Removes the prompt only from the top of the list, where onResume inserts it.
     */
    private void removeRefreshPrompt() {
        if (!videoList.isEmpty() && videoList.get(0) != null && videoList.get(0).mItemModeType == 95) {
            videoList.remove(0);
            if (adapter != null) {
                adapter.notifyItemRemoved(0);
            }
        }
    }

    /**
     * On mobile data it plays at once with a toast when no tip is needed and otherwise stops the
     * current video and asks first; on other networks it plays directly, and with no network it
     * only stops the current video.
     */
    private void handleItemPlay(int position, VideoResBean bean) {
        if (NetworkUtils2.isNetworkAvailable(true)) {
            if (NetworkUtils2.isMobileNetwork()) {//移动网络
                if (videoUtil != null && videoUtil.getGsyVideoPlayer() != null) {
                    // The player's stored choice replaces the field before deciding whether to
                    // ask.
                    needWifiTip = videoUtil.isNeedShowWifiTip();
                }

                Logger.debug(TAG, "[player2345] isShowMobileDataUsing = " + needWifiTip);
                if (!needWifiTip) {
                    playVideoAt(position, bean);
                    CustomToast.createToast(context, context.getResources().getString(R.string.news_video_play_mobile_tips), Toast.LENGTH_SHORT).show();
                } else {
                    // 停止上一个正在播放的视频
                    if (this.playingPosition >= 0 && this.playingPosition < videoList.size()) {
                        // Only the playing row with its cover down is stopped and covered; a row
                        // already covered needs nothing.
                        VideoResBean b = videoList.get(this.playingPosition);
                        if (b != null && !b.showCover) {
                            stopAndRelease(); //停播
                            showCoverForCurrent();
                        }
                    }

                    showMobileDataDialog(position, bean);
                }
            } else {//Wifi
                playVideoAt(position, bean);
            }
        } else {
            // 停止上一个正在播放的视频
            if (this.playingPosition >= 0 && this.playingPosition < videoList.size()) {
                VideoResBean b = videoList.get(this.playingPosition);
                if (b != null && !b.showCover) {
                    stopAndRelease(); //停播
                    showCoverForCurrent();
                }
            }
        }
    }

    /**
     * Loading 消失
     */
    public void hideLoading(int position) {
        // Positions outside the list, including the -1 of no playing row, are ignored.
        if (position >= 0 && position < videoList.size()) {
            VideoResBean b = videoList.get(position);
            if (b != null) {
                b.showLoading = false;
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Loading show
     */
    public void showLoading(int position) {
        // Same bounds rule as hideLoading; playVideoAt uses it when restarting playback on the
        // current row.
        if (position >= 0 && position < videoList.size()) {
            VideoResBean b = videoList.get(position);
            if (b != null) {
                b.showLoading = true;
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }


    private void showMobileDataDialog(final int position, final VideoResBean bean) {
        // A new dialog is built only when none is showing, so repeated taps do not stack dialogs;
        // its listeners capture this call's position and row.
        if (mobileDataDialog == null || !mobileDataDialog.isShowing()) {
            mobileDataDialog = new Dialog(context, R.style.dialog);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_video_mobile_data_confirm, null);
            mobileDataDialog.setContentView(view);

            ((TextView) view.findViewById(R.id.news_video_play_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mobileDataDialog.dismiss();
                }
            });

            ((TextView) view.findViewById(R.id.news_video_play_confirm)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The choice is written to both the field and the player, where handleItemPlay
                    // reads it back before later mobile plays.
                    needWifiTip = false;
                    videoUtil.setNeedShowWifiTip(needWifiTip);
                    playVideoAt(position, bean);
                    CustomToast.createToast(context, context.getResources().getString(R.string.news_video_play_mobile_tips), Toast.LENGTH_SHORT).show();
                    mobileDataDialog.dismiss();
                }
            });

            // A back press can close the dialog but a touch outside it cannot.
            mobileDataDialog.setCancelable(true);
            mobileDataDialog.setCanceledOnTouchOutside(false);
            mobileDataDialog.show();
        }
    }

    /*通知滚屏*/
    @Override
    public void handlerMessage(Message msg) {
        // Only what 0 is handled; it comes from onPageHidden's delayed message.
        switch (msg.what) {
            case 0:
                scrollToTopAndRefresh();
                break;
        }
    }

    /**
     * Runs 200 ms after onPageHidden's smooth scroll; the jump to position 0 completes the scroll
     * if the list has not reached the top yet.
     */
    private void scrollToTopAndRefresh() {
        removeRefreshPrompt();

        if (layoutManager.findFirstVisibleItemPosition() > 0) {
            recyclerView.scrollToPosition(0);
        }

        if (callback != null) {
            callback.setLoading(true);
        }

        if (refreshView != null) {
            refreshView.j();
        }
    }

    @Override
    public boolean isPlaying() {
        // Always reports false, whatever the player is doing.
        return false;
    }

    @Override
    public boolean isVisibleToUser() {
        // Binds as (util present and fullscreen) or fullscreen dialog showing, so the dialog being
        // shown is enough on its own.
        return this.videoUtil != null && videoUtil.isFull() || this.fullScreenDialogShowing;
    }

    @Override
    public void onPlayComplete() {
        if (isAdded() && adapter != null && videoUtil != null) {
            VideoCacheHelper.saveVideoPosition(videoUtil.getmVideoTitle(), 0);// 播放完成后清除保存的进度
        }

        if (videoList != null && videoList.size() > playingPosition && playingPosition >= 0) {
            reportVideoEvent("finish_video", videoList.get(playingPosition));
        }
    }

    //播放页面toast 处理
    @Override
    public void onShowToast(String message) {
        // Toasts are dropped once the fragment has no context or is detached.
        if (this.context != null && isAdded()) {
            CustomToast.createToast(this.context, message, Toast.LENGTH_SHORT).show();
        }
    }

    //移动网络Tip对话框回调
    @Override
    public void onMobleDialogShown(boolean showTip) {
        // Copies the player's reported choice into the field and back into the util.
        needWifiTip = showTip;
        videoUtil.setNeedShowWifiTip(showTip);
    }

    @Override
    public void onNetChange(NetworkInfo networkInfo) {

    }

    @Override
    public void onFullDialogShow() {//dialog显示
        this.fullScreenDialogShowing = true;
    }

    @Override
    public void onFullDialogDismiss() { //dialog隐藏
        this.fullScreenDialogShowing = false;

        // Leaving the fullscreen dialog returns the host to portrait and refreshes its system bar
        // tint.
        if (this.context != null) {
            ((BrowserActivity) this.context).changeSystemBarTint();
            ((BrowserActivity) this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public void onClickVideoPause() {
        savePlaybackProgress();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only these two preference keys rebind rows, and only while attached.
        if ((TextUtils.equals(key, "NoChartPatterns") || TextUtils.equals(key, "NoImageMode")) && isAdded()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Posted so the layout manager reports positions after the scroll has been laid out; a playing
     * row with its cover down that lies outside the visible range is paused, not released, and
     * covered. Example: playing row 3 with rows 5 to 8 visible is paused.
     */
    private void checkPlaybackVisibility(final RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (playingPosition >= 0 && playingPosition < videoList.size()) {
                        VideoResBean b = videoList.get(playingPosition);
                        if (b != null && !b.showCover && recyclerView != null && isAdded()) {
                            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                            // Skips the check when fewer than two rows are visible, including the
                            // -1 to -1 range of an empty layout.
                            if (lastVisibleItem > firstVisibleItem) {
                                //不在可视范围
                                if (playingPosition < firstVisibleItem || playingPosition > lastVisibleItem) {
                                    pausePlayerOffscreen();
                                    showCoverForCurrent();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Unlike stopAndRelease this keeps the player, so tapping the same row again goes through
     * resumePlayback.
     */
    private void pausePlayerOffscreen() {
        if (isPlayerActive()) {
            savePlaybackProgress();
            videoUtil.pauseVideoPlayer();
            Logger.debug(TAG, "[player2345] stopMediaPlayer playstate = " + videoUtil.getGsyVideoPlayer().getCurrentState());
        }
    }


    private boolean hasLoadMoreFooter() {
        // Lets the scroll listener avoid starting a second page load while a mode-99 footer is
        // showing.
        return videoList != null && videoList.size() > 0 && videoList.get(videoList.size() - 1).mItemModeType == 99;
    }

    /**========================生命周期开始========================**/
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (videoUtil != null && videoUtil.getGsyVideoPlayer() != null) {
            videoUtil.getGsyVideoPlayer().onFragmentPause();
        }
        // Runs after onFragmentPause and records fullscreen and lock state for onResume.
        savePlayerState();
    }

    /**
     * Also runs when the fragment becomes invisible, on ad clicks and through pausePlayback;
     * fullscreen is left before the state switch, and states not listed, such as 9, are left
     * unchanged.
     */
    private void savePlayerState() {
        if (videoUtil != null && videoUtil.getGsyVideoPlayer() != null) {
            wasFullScreen = videoUtil.isFull();
            screenLocked = videoUtil.isScreenLock();
            if (wasFullScreen) {
                videoUtil.backFromFull();
            }

            int playerState = videoUtil.getGsyVideoPlayer().getCurrentState();
            // States 0, 5 and 6 only show the cover. State 1 pauses. States 2, 3 and 4 save
            // progress and then pause.
            switch (playerState) {
                case 0:
                    showCoverForCurrent();
                    break;
                case 1:
                    if (isPlayerActive()) {
                        videoUtil.pausePlay();
                    }
                    break;
                case 2: //播放中
                    if (isPlayerActive()) {
                        savePlaybackProgress();
                        videoUtil.pausePlay();
                    }
                    break;
                case 3:
                case 4:
                    if (isPlayerActive()) {
                        savePlaybackProgress();
                        videoUtil.pausePlay();
                    }
                    break;
                case 5:
                    showCoverForCurrent();
                    break;
                case 6:
                    showCoverForCurrent();
                    break;
            }
        }
    }


    /**
     * Posted, so it runs after callers such as stopAndRelease finish; covers the playing row and
     * clears its spinner, and does nothing when the row is already covered.
     */
    private void showCoverForCurrent() {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null && playingPosition >= 0 && playingPosition < videoList.size()) {
                        VideoResBean b = videoList.get(playingPosition);
                        if (b != null && !b.showCover) {
                            b.showCover = true;
                            b.showLoading = false;
                            if (adapter != null) {
                                adapter.notifyItemChanged(playingPosition);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Chooses the resume call by player state: 6 replays, 0 and 9 call resumePlay, and 5 calls
     * resumeVideoPlayer, each clearing the row's cover; other states change nothing. playVideoAt
     * calls it only when the player exists.
     */
    private void resumePlayback() {
        int playerState = videoUtil.getGsyVideoPlayer().getCurrentState();
        Logger.debug(TAG, "[player2345] resumeVideoPlayer playerState = " + playerState);
        if (playerState == 6) {
            videoUtil.clickReplayBtn();
            clearCoverAndRefresh();
        } else if (playerState == 0) {
            clearCoverAndRefresh();
            videoUtil.resumePlay();
        } else if (playerState == 9) {
            clearCoverAndRefresh();
            videoUtil.resumePlay();
        } else if (playerState == 5) {
            clearCoverAndRefresh();
            videoUtil.resumeVideoPlayer();
        } else {
            Logger.debug(TAG, "[player2345] resumeVideoPlayer playerState = " + playerState);
        }
    }

    @Override
    public void onMediaPrepared() {
        // Clears the playing row's cover and spinner once media is ready; clearCoverAndRefresh
        // rebinds all rows.
        clearCoverAndRefresh();
    }

    private void clearCoverAndRefresh() {
        if (videoList != null && videoList.size() > playingPosition && playingPosition >= 0 && videoList.get(playingPosition) != null) {
            videoList.get(playingPosition).showLoading = false;
            videoList.get(playingPosition).showCover = false;
        }

        // Rebinds every row, not only playingPosition.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        // Undoes onAttach and initVideoList: clears the host's controller, closes the mobile
        // dialog, releases an active player and removes this fragment as the shared manager's
        // listener before releasing all videos.
        super.onDetach();
        if (this.context != null) {
            ((BrowserActivity) this.context).setVideoController(null);
        }
        if (mobileDataDialog != null && mobileDataDialog.isShowing()) {
            mobileDataDialog.dismiss();
        }
        if (isPlayerActive()) {
            videoUtil.releaseVideoPlayer();
        }
        GSYVideoManager.instance().setVideoControlLogicListener(null);
        GSYVideoManager.instance().releaseAllVideo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 广告数据处理
     */
    public void reportNewsItems(List<DfToutiaoNewsItem> newsItems) {
        // Splits envelope items by news_source, 2 into sdkItems and 4 into the second list, and
        // hands both to the ad rule manager; other sources are dropped and an empty input loads
        // nothing.
        if (newsItems != null && newsItems.size() > 0) {
            List<DfToutiaoNewsItem> sdkItems = new ArrayList<DfToutiaoNewsItem>();
            List<DfToutiaoNewsItem> guangdiantongItems = new ArrayList<DfToutiaoNewsItem>();
            for (DfToutiaoNewsItem newsItem : newsItems) {
                if (newsItem.news_source == 2) {
                    sdkItems.add(newsItem);
                } else if (newsItem.news_source == 4) {
                    guangdiantongItems.add(newsItem);
                }
            }
            AdRuleManager.getInstance().loadFetchedAds("7999", sdkItems, guangdiantongItems);
        }
    }

    /**
     * Returns a new list holding the same row objects, changed in place: rows with encoded info
     * get their extra data from Base64 JSON, mode 100 and a cover, while rows without it keep
     * their mode.
     */
    private List<VideoResBean> parseVideoList(List<VideoResBean> newList) {
        List<VideoResBean> parseList = new ArrayList<VideoResBean>();

        if (newList == null || newList.isEmpty()) {
            return parseList;
        }

        parseList.addAll(newList);
        if (parseList.size() > 0) {
            for (VideoResBean item : parseList) {
                if (item != null) {
                    // 标题 时长 封面等信息
                    if (!TextUtils.isEmpty(item.mEncodedVideoInfo)) {
                        String videoInfo = new String(Base64.decode(item.mEncodedVideoInfo, Base64.DEFAULT));
                        try {
                            // A JSON failure is only logged, so the row still becomes mode 100
                            // with a null extra bean, and playVideoAt later refuses it because it
                            // needs a play link.
                            item.mVideoExtraBean = JSON.parseObject(videoInfo, VideoExtraBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        item.mItemModeType = 100;
                        item.showCover = true;// 默认显示封面
                    }
                }
            }
        }

        return parseList;
    }

    /**
     * Returns a copy of the new rows with one mode-96 row at the end, but only when current rows
     * exist, after removing the old mode-96 row from videoList. Example: current A, B, 96, C and
     * new X, Y give X, Y, 96 and current A, B, C, which RefreshCallback joins as X, Y, 96, A, B,
     * C.
     */
    private List<VideoResBean> insertRefreshButton(List<VideoResBean> newList) {
        List<VideoResBean> mixedList = new ArrayList<VideoResBean>();

        // With an empty current list the new items come back without a refresh button.
        if (newList == null || newList.isEmpty()) {
            return mixedList;
        }

        mixedList.addAll(newList);
        if (videoList == null || videoList.isEmpty()) {
            return mixedList;
        }
        // 清除重复添加的刷新按钮
        for (VideoResBean item : videoList) {
            if (item.mItemModeType == 96) {
                // The loop breaks right after the removal, so it never goes on over the changed
                // list.
                videoList.remove(item);
                break;
            }
        }

        VideoResBean refreshButtonBean = new VideoResBean();
        refreshButtonBean.mItemModeType = 96;
        mixedList.add(refreshButtonBean);

        return mixedList;
    }

    /**
     * Shared ending for list requests and load errors; restores the pull-from-start mode that
     * loadMoreVideos widens without network.
     */
    private void finishRefresh() {
        if (refreshView != null) {
            refreshView.i();
            refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    /**
     * The toast needs a context, but the pull state is ended either way.
     */
    private void showLoadError() {
        if (context != null) {
            CustomToast.showResource(context, R.string.base_data_error);
        }

        finishRefresh();
    }

    /**
     * The start position is the row's saved mVideoProcess only when the row has a title, else 0;
     * playingPosition must already point at the row being played.
     */
    private void playVideoUrl(String url, VideoResBean bean) {
        if (videoUtil != null) {
            videoUtil.setPlayPositionAndTag(playingPosition, VideoItemRecyclerViewAdapter.class.getSimpleName());
            int process = 0;
            if (bean != null && !TextUtils.isEmpty(bean.mVideoTitle)) {
                videoUtil.setVideoTitle(bean.mVideoTitle);
                process = bean.mVideoProcess;
            }
            videoUtil.startPlayByPosition(url, process);
        }
    }

    /**
     * Rows without a resolved play URL send nothing; the duration string goes through NumberParser
     * and the play type through EventRecord.
     */
    private static void reportVideoEvent(String mNewsType,VideoResBean bean){
        if (bean != null && bean.mVideoUrlBean != null && bean.mVideoUrlBean.data != null) {
            EventRecord record = new EventRecord();
            record.type = "video";
            record.title = bean.mVideoTitle;
            record.url = bean.mVideoUrlBean.data.url;
            record.playType = record.parsePlayType(bean.mPlayType);
            record.duration = NumberParser.parseInteger(bean.mVideoDuration);
            record.playCount = bean.mPlayCount;
            record.eventName=mNewsType;
            EventSender.send(AppContext.getApplication(), record);
        }
    }

    @Override
    public void pausePlayback() {
        // Treated like leaving the page: fullscreen and lock state are recorded and the player is
        // paused by state.
        savePlayerState();
    }

    @Override
    public void releasePlayer() {
        // Only forgets fullscreen, so the next onResume does not force landscape; the player
        // itself is not released here.
        wasFullScreen = false;
    }

    /**
     * Needs a row with a play link; tapping the current row with a resolved URL resumes it, while
     * any other tap releases the old player, swaps the rows' cover and spinner flags, moves
     * playingPosition and fetches the stream URL, finishing in PlayUrlCallback.
     */
    private void playVideoAt(int position, VideoResBean bean) {
        if (bean != null && bean.mVideoExtraBean != null && !TextUtils.isEmpty(bean.mVideoExtraBean.playLink) && position >= 0) {
            // 继续播放
            if (playingPosition == position && bean.mVideoUrlBean != null && bean.mVideoUrlBean.data != null && UrlUtils.isValidUrl(bean.mVideoUrlBean.data.url)) {
                if (videoUtil != null && videoUtil.getGsyVideoPlayer() != null) {
                    resumePlayback();
                    Logger.debug(TAG, "[player2345] resumeVideoPlayer();");
                } else {
                    showLoading(position);
                    // With no player left, the stored URL is played again from the row's saved
                    // position, with the spinner shown first.
                    playVideoUrl(bean.mVideoUrlBean.data.url, bean);
                }
                // Resuming and restarting both count as a play event.
                reportVideoEvent("play_video", bean);
            } else { // 切换播放
                stopAndRelease();
                Logger.debug(TAG, "player2345 -onoktoplay - mLastPosition =  " + playingPosition);
                // switchPlayingItem must see the old position, so playingPosition is updated only
                // after it.
                switchPlayingItem(this.playingPosition, position);

                this.playingPosition = position;
                // The stream URL is fetched from the play link each time a different row is
                // chosen.
                HttpManager.get(bean.mVideoExtraBean.playLink, new PlayUrlCallback(this, bean));
            }
        }
    }

    /**
     * Covers the old row and shows a spinner on the new one; each index is bounds-checked, so the
     * -1 of no previous row is skipped.
     */
    public void switchPlayingItem(int lastPosition, int newPosition) {
        if (lastPosition >= 0 && lastPosition < videoList.size()) {
            VideoResBean lastItem = videoList.get(lastPosition);
            if (lastItem != null) {
                lastItem.showLoading = false;
                lastItem.showCover = true;

                Logger.debug(TAG, "[player2345] resetProcessView lastPosition = " + lastPosition);
                if (adapter != null) {
                    adapter.notifyItemChanged(lastPosition);
                }
            }

        }

        if (newPosition >= 0 && newPosition < videoList.size()) {
            VideoResBean b = videoList.get(newPosition);
            if (b != null) {
                b.showLoading = true;
                if (adapter != null) {
                    adapter.notifyItemChanged(newPosition);
                }
            }
        }
    }
    /**========================生命周期结束========================**/

    static class TokenCallback extends HttpCallback<VideoTokenBean> {
        /**
         * Holds the fragment weakly so a pending request does not keep a detached fragment alive;
         * each callback returns early once it is gone or not added.
         */
        private WeakReference<VideoListFragment> fragmentRef;
        //0:首屏加载
        //1:load more
        //2:刷新数据
        int loadMode = 0;

        static final int INITIAL_TOKEN = 0;
        static final int LOAD_MORE = 1;
        static final int REFRESH = 2;

        TokenCallback(VideoListFragment f, int mode) {
            fragmentRef = new WeakReference<VideoListFragment>(f);
            loadMode = mode;
        }

        @Override
        public void onSuccess(Response<VideoTokenBean> response) {
            super.onSuccess(response);

            VideoTokenBean token = response.body();
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                // A response without a token leaves the old accessToken in place and shows the
                // load error.
                if(token != null && token.data != null && !TextUtils.isEmpty(token.data.access_token)) {
                    fragmentRef.get().accessToken = token.data.access_token;
                } else {
                    fragmentRef.get().showLoadError();
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                // Reads accessToken as onSuccess left it: when empty only the pull state ends,
                // otherwise loadMode picks the initial, load-more or refresh list callback.
                if(TextUtils.isEmpty(fragmentRef.get().accessToken)) {
                    fragmentRef.get().finishRefresh();
                } else {
                    switch (loadMode) {
                        case INITIAL_TOKEN:
                            com.veltetor.module.news.NewsApi.requestVideoList(fragmentRef.get().accessToken, new InitialLoadCallback(fragmentRef.get()));
                            break;
                        case LOAD_MORE:
                            com.veltetor.module.news.NewsApi.requestVideoList(fragmentRef.get().accessToken, new LoadMoreCallback(fragmentRef.get()));
                            break;
                        case REFRESH:
                            com.veltetor.module.news.NewsApi.requestVideoList(fragmentRef.get().accessToken, new RefreshCallback(fragmentRef.get()));
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        @Override
        public void onError(Response<VideoTokenBean> response) {
            super.onError(response);
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                fragmentRef.get().showLoadError();
            }
        }
    }
    /**
     * Stores the next paging keys and passes news items and ad rules on; it does not touch
     * videoList.
     */
    private static class EnvelopCallback extends HttpCallback<DfToutiaoEnvelop> {
        private WeakReference<VideoListFragment> fragmentRef;

        public EnvelopCallback(VideoListFragment f) {
            fragmentRef = new WeakReference<VideoListFragment>(f);
        }

        @Override
        public void onSuccess(Response<DfToutiaoEnvelop> response) {
            super.onSuccess(response);
            DfToutiaoEnvelop envelop = response.body();
            if (envelop != null && fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                fragmentRef.get().endKey = envelop.endkey;
                fragmentRef.get().newKey = envelop.newkey;
                if (envelop.data != null) {
                    fragmentRef.get().reportNewsItems(envelop.data);
                }

                // Ad rules load only while AdRuleManager.state is 0 or below: with 1 and the
                // envelope's ads when present, 0 and null when not, and -1 on error.
                if (AdRuleManager.state <= 0) {
                    if (envelop.newsAds != null) {
                        AdRuleManager.getInstance().load(1, new AdRuleResult(envelop.newsAds));
                    } else {
                        AdRuleManager.getInstance().load(0, null);
                    }
                }
            }
        }

        @Override
        public void onError(Response<DfToutiaoEnvelop> response) {
            super.onError(response);
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                if (AdRuleManager.state <= 0) {
                    AdRuleManager.getInstance().load(-1, null);
                }
            }
        }
    }

    /**
     * Replaces all rows with the first page plus ads, caches the parsed rows, clears the cache
     * flag and stamps lastLoadTime for onResume's 60000 ms check; an empty page shows the load
     * error.
     */
    private static class InitialLoadCallback extends HttpCallback<VideoListBean> {
        private WeakReference<VideoListFragment> fragmentRef;

        public InitialLoadCallback(VideoListFragment f) {
            fragmentRef = new WeakReference<VideoListFragment>(f);
        }

        @Override
        public void onSuccess(Response<VideoListBean> response) {
            super.onSuccess(response);

            VideoListBean bean = response.body();
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                if (bean != null && bean.data != null && bean.data.mVideoResBeenList != null && bean.data.mVideoResBeenList.size() != 0) {
                    List<VideoResBean> parsedList = fragmentRef.get().parseVideoList(bean.data.mVideoResBeenList);
                    List<VideoResBean> mixedNewsList = AdHomeHelper.insertVideoAdItems(parsedList, 0, AdRuleManager.getInstance().getChannelAdPos("360video"));
                    fragmentRef.get().videoList.clear();
                    fragmentRef.get().videoList.addAll(mixedNewsList);
                    VideoCacheHelper.saveVideoList(parsedList);

                    if (fragmentRef.get().recyclerView != null && fragmentRef.get().adapter != null) {
                        fragmentRef.get().adapter.notifyDataSetChanged();
                        // resetToTop and needRefresh are applied only when the list is bound,
                        // while the rows are updated either way.
                        fragmentRef.get().resetToTop();
                        fragmentRef.get().needRefresh = true;
                    }
                    com.veltetor.module.news.NewsApi.clearCacheFlag();
                    fragmentRef.get().lastLoadTime = System.currentTimeMillis();
                } else {
                    fragmentRef.get().showLoadError();
                }
            }
        }

        @Override
        public void onError(Response<VideoListBean> response) {
            super.onError(response);
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                fragmentRef.get().showLoadError();
            }
        }
    }

    /**
     * Appends the next page plus ads after the current rows; nothing is appended when the current
     * list is empty.
     */
    private static class LoadMoreCallback extends HttpCallback<VideoListBean> {
        private WeakReference<VideoListFragment> fragmentRef;

        public LoadMoreCallback(VideoListFragment f) {
            fragmentRef = new WeakReference<VideoListFragment>(f);
        }

        @Override
        public void onSuccess(Response<VideoListBean> response) {
            super.onSuccess(response);

            VideoListBean bean = response.body();
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                if (bean != null && bean.data != null && bean.data.mVideoResBeenList != null && bean.data.mVideoResBeenList.size() != 0) {
                    // 加载更多列表
                    List<VideoResBean> parsedList = fragmentRef.get().parseVideoList(bean.data.mVideoResBeenList);

                    List<VideoResBean> mixedNewsList = AdHomeHelper.insertVideoAdItems(parsedList, 0, AdRuleManager.getInstance().getChannelAdPos("360video"));
                    List<VideoResBean> beenList = fragmentRef.get().videoList;

                    if(beenList != null && beenList.size() > 0) {
                        // Example: 10 rows ending in a mode-99 footer lose the footer, so start is
                        // 9 and a 5-row page is announced as inserted at positions 9 to 13.
                        int start = beenList.size();
                        // The loading footer is dropped before the new page is appended. start is
                        // where the new page begins.
                        if(beenList.get(beenList.size() - 1).mItemModeType == 99) {
                            beenList.remove(beenList.size() - 1);
                            start--;
                            fragmentRef.get().adapter.notifyItemRemoved(start);
                        }

                        beenList.addAll(mixedNewsList);

                        // 更新视频列表
                        fragmentRef.get().adapter.notifyItemRangeInserted(start, mixedNewsList.size());
                    }
                } else {
                    fragmentRef.get().showLoadError();
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                fragmentRef.get().finishRefresh();
                if (fragmentRef.get().adapter != null) { // 隐藏加载进度条
                    // removeItemOfMode removes this index only if it is still a mode-99 footer,
                    // which covers responses where onSuccess did not remove it.
                    fragmentRef.get().removeItemOfMode(fragmentRef.get().videoList.size() - 1);
                }
            }
        }
    }

    /**
     * Puts newer rows, with ads and a refresh button row after them, at the top of the current
     * list and shows the new-row count in the pull header.
     */
    private static class RefreshCallback extends HttpCallback<VideoListBean> {
        private WeakReference<VideoListFragment> fragmentRef;

        public RefreshCallback(VideoListFragment f) {
            fragmentRef = new WeakReference<VideoListFragment>(f);
        }

        @Override
        public void onSuccess(Response<VideoListBean> response) {
            super.onSuccess(response);

            VideoListBean bean = response.body();
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                if (bean != null && bean.data != null && bean.data.mVideoResBeenList != null && bean.data.mVideoResBeenList.size() != 0) {
                    // The count is of raw response rows, taken before ads or the button row are
                    // added.
                    fragmentRef.get().refreshView.getLoadingLayoutProxy().a(String.format(fragmentRef.get().context.getString(R.string.ss_pattern_update), bean.data.mVideoResBeenList.size()));

                    // 更新视频列表
                    List<VideoResBean> parsedList = fragmentRef.get().parseVideoList(bean.data.mVideoResBeenList);

                    // 视频混合广告
                    List<VideoResBean> mixedVideoAdList = AdHomeHelper.insertVideoAdItems(parsedList, 0, AdRuleManager.getInstance().getChannelAdPos("360video"));

                    // 加入刷新按钮
                    mixedVideoAdList = fragmentRef.get().insertRefreshButton(mixedVideoAdList);
                    fragmentRef.get().videoList.addAll(0, mixedVideoAdList);

                    if (fragmentRef.get().recyclerView != null && fragmentRef.get().adapter != null) {
                        fragmentRef.get().adapter.notifyDataSetChanged();
                    }

                    // needRefresh is raised even when no adapter is bound.
                    fragmentRef.get().needRefresh = true;
                    VideoCacheHelper.saveVideoList(parsedList);
                } else {
                    fragmentRef.get().showLoadError();
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                fragmentRef.get().finishRefresh();
            }
        }

        @Override
        public void onError(Response<VideoListBean> response) {
            super.onError(response);
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                fragmentRef.get().showLoadError();
            }
        }
    }

    /**
     * Carries the row it was started for, but plays at whatever playingPosition holds when the
     * response arrives.
     */
    private static class PlayUrlCallback extends HttpCallback<VideoUrlBean> {
        private WeakReference<VideoListFragment> fragmentRef;
        private VideoResBean resBean;
        private String playUrl;
        public PlayUrlCallback(VideoListFragment f, VideoResBean bean) {
            fragmentRef = new WeakReference<VideoListFragment>(f);
            resBean = bean;
        }

        @Override
        public void onSuccess(Response<VideoUrlBean> response) {
            super.onSuccess(response);

            VideoUrlBean bean = response.body();
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                if (bean == null || bean.data == null || !UrlUtils.isValidUrl(bean.data.url)) {
                    fragmentRef.get().showLoadError();
                } else { // 正常播放开始
                    if (fragmentRef.get().paused) { // 在播放前若停止播放，res回来后关闭loading框
                        fragmentRef.get().setItemLoading(fragmentRef.get().playingPosition, false);
                    } else  {
                        playUrl = bean.data.url;
                        // Storing the URL bean on the row lets playVideoAt resume this row and
                        // lets reportVideoEvent send its records.
                        resBean.mVideoUrlBean = bean;
                        if (UrlUtils.isValidUrl(playUrl)) {
                            fragmentRef.get().playVideoUrl(playUrl, resBean);
                        }
                        reportVideoEvent("play_video", resBean);
                    }
                }
            }
        }
    }

    /**
     * Used when a URL arrives after pause, to clear the spinner on the playing row.
     */
    private void setItemLoading(int position, boolean loading) {
        if (this.adapter != null && position >= 0 && position < this.videoList.size()) {
            this.videoList.get(position).showLoading = loading;
            this.adapter.notifyItemChanged(position);
        }
    }
    //========================列表page滑动监听========================
    //触摸滑动RecyclerView
    private static class ScrollListener extends RecyclerView.OnScrollListener {
        /**
         * The recycler keeps this listener, so the fragment is held weakly; initVideoList removes
         * the old one before adding a new one.
         */
        private WeakReference<VideoListFragment> fragmentRef;

        public ScrollListener(VideoListFragment f) {
            fragmentRef = new WeakReference<VideoListFragment>(f);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if(fragmentRef != null && fragmentRef.get() != null) {
                if(fragmentRef.get().isAdded()) {
                    // The shared loaded flag becomes needRefresh here and is then cleared below
                    // even when the fragment is gone.
                    if (NewsHomeFragment.loaded) {
                        fragmentRef.get().needRefresh = true;
                    }
                }
            }
            NewsHomeFragment.loaded = false;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A dy of 0 also arrives after layout passes without a scroll; such calls and calls
            // after detach are ignored.
            if (dy == 0 || fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAdded()) {
                return;
            }

            // At the top the host callback is set to loading and needRefresh is raised; away from
            // the top a raised needRefresh lowers it once.
            if (!recyclerView.canScrollVertically(-1)) {
                if (fragmentRef.get().callback != null) {
                    fragmentRef.get().callback.setLoading(true);
                    fragmentRef.get().needRefresh = true;
                }
            } else {
                if (fragmentRef.get().needRefresh) {
                    if (fragmentRef.get().callback != null) {
                        fragmentRef.get().callback.setLoading(false);
                        fragmentRef.get().needRefresh = false;
                    }
                }
            }

            // At the bottom with no mode-99 footer the next page loads; with network, the footer
            // loadMoreVideos appends then blocks repeat loads.
            if (!recyclerView.canScrollVertically(1) && !fragmentRef.get().hasLoadMoreFooter()) {
                fragmentRef.get().loadMoreVideos();
            }

            // Each real scroll also re-checks whether the playing row has left the screen.
            fragmentRef.get().checkPlaybackVisibility(recyclerView);
        }

    }


}
