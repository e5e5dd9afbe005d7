/*
 * Shows a news detail page inside a swipe-back fragment, built from a parcelled news item or from
 * a bare url through the two factory methods, and can load a comment list for it. onCreate reads
 * the arguments into url and showComment, onViewCreated builds NewsUi and loads the page, and
 * comments are fetched once a valid channel key is cached, with a key fetched first when none is.
 * A child comment fragment is created on first show and later only hidden and shown again, while
 * bus events add newly posted comments and keep the comment draft for this page. The back key goes
 * first through handleBack, then closes the comment panel, and otherwise calls newsUi.resumePage;
 * startingUp, set in onStart and cleared in onResume, makes handleBack swallow back keys in that
 * window.
 */
package com.veltetor.module.news.detailpage;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import butterknife.ButterKnife;

import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.stats.EventRecord;
import com.veltetor.stats.EventSender;
import com.veltetor.stats.StatsReporter;
import com.veltetor.homepages.dftoutiao.DfToutiaoClient;
import com.veltetor.homepages.dftoutiao.UrlParser;
import com.veltetor.homepages.dftoutiao.model.DfEncryptionModel;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.module.news.channel.ChannelManager;
import com.veltetor.module.news.child.compat.NewsKeyCache;
import com.veltetor.module.news.child.compat.fetch.NewsTaskPresenter;
import com.veltetor.module.news.customvideo.ListItemHolderBehavior;
import com.veltetor.module.news.detailpage.comment.CommentReporter;
import com.veltetor.module.news.detailpage.comment.NewsDetailCommentFragment;
import com.veltetor.module.news.detailpage.comment.ReportCommentDialogFragment;
import com.veltetor.module.news.detailpage.comment.model.CommentPostEvent;
import com.veltetor.module.news.detailpage.comment.model.NewsCommentBean;
import com.veltetor.module.news.detailpage.comment.model.NewsCommentModel;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.Logger;
import com.veltetor.utils.MainThreadBus;
import com.veltetor.utils.RegexUtils;
import com.veltetor.webframe.BrowserFrame;
import com.veltetor.webframe.UrlUtils;
import com.veltetor.widget.swipeback.SwipeBackFragment;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.callback.HttpCallback;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

/**
 * 详情页
 */
public class NewsDetailFragment extends SwipeBackFragment implements ListItemHolderBehavior.ListItemClickListener {

    /**
     * Read from the arguments in onCreate; null when the fragment was made by newInstanceFromUrl.
     */
    public DfToutiaoNewsItem newsItem;
    /**
     * Created on first use by getStatistics with category "hotnews", then filled and sent by
     * reportStatistics.
     */
    public EventRecord statistics;
    private Activity activity;
    private NewsUi newsUi;
    /**
     * The "" default is overwritten in onCreate by the "type" argument, which can be null, so
     * reportStatistics falls back to "".
     */
    private String newsType = "";
    /**
     * Last comment response with code "200"; onAddComment prepends new comments to its data list
     * and raises its totalrev.
     */
    public NewsCommentBean commentBean;
    /**
     * Created and added on the first showCommentFragment call; after that it is only shown and
     * hidden, never replaced.
     */
    private NewsDetailCommentFragment commentFragment;
    /**
     * Text of the latest CommentPostEvent for this page, handed to the report dialog; set back to
     * null when an event for this page carries empty content.
     */
    private String commentDraft;
    /**
     * True from the start of onStart until onResume finishes, while handleBack consumes every back
     * key.
     */
    private boolean startingUp = false;
    /**
     * Set once a comment fetch has run after a key fetch; CommentCallback checks it so an error
     * code "000001" leads to at most one key refresh followed by a reload.
     */
    private boolean commentRequested = false;
    private View rootView;
    private String url;
    /**
     * From the "showComment" argument for item pages, or from isChannelUrl for url pages; gates
     * loading comments and the comment UI.
     */
    private boolean showComment;
    /**
     * Kept so handleBack can remove the dialog when back is pressed.
     */
    private ReportCommentDialogFragment reportDialog;
    public String imageUrl;
    /**
     * Set at the end of onResume; reportStatistics measures the visit duration from it.
     */
    long resumeTime = 0;
    /**
     * Makes reportStatistics send at most once; reset to false in onCreate.
     */
    boolean statsReported = false;
    /**
     * Mirrors visibility: cleared in onBecomeInvisible and set in onBecomeVisible; read by
     * isActive.
     */
    private boolean active = true;


    /**
     * Stores the item under "dfToutiaoNewsItem" with type, share image and showComment; onCreate
     * reads these same keys, so a key changed here must change there too.
     */
    public static NewsDetailFragment newInstanceFromItem(DfToutiaoNewsItem newsItem, String newsType, String shareImageUrl, boolean showComment) {
        NewsDetailFragment newsDetailFragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("dfToutiaoNewsItem", newsItem);
        args.putString("type", newsType);
        args.putString("imageUrl", shareImageUrl);
        args.putBoolean("showComment", showComment);
        newsDetailFragment.setArguments(args);
        return newsDetailFragment;
    }

    /**
     * Puts no "showComment" key in the bundle, so onCreate decides from the url itself whether the
     * page has comments.
     */
    public static NewsDetailFragment newInstanceFromUrl(String url, String newsType, String shareImageUrl) {
        NewsDetailFragment newsDetailFragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("type", newsType);
        args.putString("imageUrl", shareImageUrl);
        newsDetailFragment.setArguments(args);
        return newsDetailFragment;
    }

    /**
     * args is used without a null check, so the fragment must be created through one of the two
     * factories.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String urlArg = args.getString("url");
        newsItem = args.getParcelable("dfToutiaoNewsItem");
        newsType = args.getString("type");
        imageUrl = args.getString("imageUrl");
        boolean showCommentArg = args.getBoolean("showComment");
        // With a parcelled item its url and the caller's flag win; with only a url, comments are
        // enabled only when isChannelUrl accepts that url.
        if (newsItem == null) {
            url = urlArg;
            showComment = isChannelUrl(urlArg);
        } else {
            url = newsItem.url;
            showComment = showCommentArg;
        }
        statsReported = false;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_detail, container, false);
        ButterKnife.bind(this, rootView);
        //部分机型改用软件绘制
        String hardware = Build.MODEL;
        // A fixed list of device models gets software rendering for the root view; every other
        // model keeps the default layer type.
        if ("HUAWEI C8813".equals(hardware) || "MI 1S".equals(hardware) || "MI 2A".equals(hardware) || "MI-ONE Plus".equals(hardware) || "LT18i".equals(hardware)) {
            rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // rootView is wrapped by swipeBackLayout, which becomes the fragment's view, so
        // onViewCreated receives the wrapper and initUi is given rootView instead. The activity
        // cast below expects onAttach to have stored a BrowserActivity.
        swipeBackLayout.attachToFragment(this, rootView);
        ((BrowserActivity) activity).changeMeizuSystemBarTint(R.color.B010);
        return swipeBackLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUi must run first because loadUrl hands the url to newsUi, which is built here.
        initUi(rootView);
        loadUrl(url);
        if (showComment) {
            loadComments();
        }
    }

    /**
     * With a non-empty, unexpired cached channel id, comments are fetched at once; otherwise a
     * news key is fetched and the comment fetch runs from its success callback. Both paths report
     * to one CommentCallback that holds this fragment weakly.
     */
    private void loadComments() {
        final CommentCallback callback = new CommentCallback(this);
        //已有有效的key时直接拉取评论，否则先获取key
        if (!TextUtils.isEmpty(NewsKeyCache.getInstance().getChannelId()) && !NewsKeyCache.getInstance().isExpired()) {
            CommentReporter.fetchComments(url, NewsKeyCache.getInstance().getChannelId(), "0", 0, null, callback);
        } else {
            // This callback can arrive after the fragment is detached, so the fetch runs only
            // while isAdded() holds and a channel id is now cached; it also sets commentRequested.
            DfToutiaoClient.fetchNewsKey(new NewsTaskPresenter.KeyRequestCallback() {
                @Override
                public void onSuccess(Response<DfEncryptionModel> response) {
                    super.onSuccess(response);
                    if (response.body() != null && !TextUtils.isEmpty(NewsKeyCache.getInstance().getChannelId()) && isAdded()) {
                        commentRequested = true;
                        CommentReporter.fetchComments(url, NewsKeyCache.getInstance().getChannelId(), "0", 0, null, callback);
                    }
                }
            });
        }
    }

    private boolean isChannelUrl(String url) {
        boolean isChannelUrl = false;
        if (!TextUtils.isEmpty(url) && UrlUtils.isHttpUrl(url) && url.contains("type=")) {
            String typeStr = RegexUtils.extractRegexGroup(url, "&type=([a-z]+)");
            if (!TextUtils.isEmpty(typeStr) && ChannelManager.hasComment(typeStr)) {
                isChannelUrl = true;
            }
        }
        return isChannelUrl;
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        MainThreadBus.getInstance().register(this);
        activity = act;
    }

    private void initUi(View view) {
        newsUi = new NewsUi(activity, view, this, newsType);
        newsUi.setHasComment(showComment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Pauses page loading while hidden and records the state for isActive.
     */
    @Override
    public void onBecomeInvisible() {
        super.onBecomeInvisible();
        newsUi.pauseLoading();
        active = false;
    }

    @Override
    public void onBecomeVisible() {
        super.onBecomeVisible();
        newsUi.resumeLoading();
        active = true;
    }

    public boolean isActive() {
        return active;
    }

    private void loadUrl(String url) {
        newsUi.handleLoadUrl(url);
    }

    /**
     * Returns true, meaning the key is consumed, for menu and back; menu does nothing else, and
     * every other key returns false.
     */
    public boolean onKey(int keyCode, KeyEvent event) {
        boolean isInterceptKey = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:
                // handleBack gets the first chance; if it declines, an open comment panel is
                // closed, and only with no panel does back reach newsUi.resumePage.
                if (!handleBack()) {
                    if (isCommentVisible()) {
                        this.hideCommentFragment();
                        updateCommentUi(false);
                        if (newsUi != null) {
                            newsUi.updateBackIcon(false);
                        }
                        StatsReporter.report("news_comment_returncomment_all", "news_comment_returncomment_all_backkey");
                    } else {
                        newsUi.resumePage();
                        // Repeated back presses in quick succession send the exit report only for
                        // the first of them.
                        if (!AppUtils.isFastRepeatClick()) {
                            StatsReporter.report("news_detailpage_back", "news_pages_exit_backkey");
                        }
                    }
                }
                break;
            default:
                isInterceptKey = false;
                break;
        }
        return isInterceptKey;
    }


    public void startAnimation(Animation animation) {
        if (swipeBackLayout != null && isAdded()) {
            swipeBackLayout.startAnimation(animation);
        }
    }

    //处理返回键，返回true表示已消费
    public boolean handleBack() {
        // Back is consumed in this order: while starting up, by an open share window, by an open
        // sub page of the browser frame, by the more window, then by its sub menu. Only the first
        // match acts.
        boolean result = false;
        if (startingUp) {
            result = true;
        } else if (activity != null && ((BrowserActivity) activity).isWebPageShareWindowOpen()) {
            ((BrowserActivity) activity).closeWebPageShareWindow();
            result = true;
        } else {
            if (activity != null && ((BrowserActivity) activity).getController() != null) {
                final BrowserFrame frame = ((BrowserActivity) activity).getController().getFrame();
                if (frame.hasOpenSubPage()) {
                    frame.closeSubPage();
                    return true;
                }
            }
            if (newsUi.getMoreWindow() != null) {
                if (newsUi.getMoreWindow().isShowing()) {
                    newsUi.getMoreWindow().dismissNewsMoreWindow();
                    return true;
                }
                if (newsUi.getMoreWindow().getSubMenu() != null && newsUi.getMoreWindow().getSubMenu().isShowing()) {
                    newsUi.getMoreWindow().getSubMenu().dismiss();
                    return true;
                }
            }
            // Removing the report dialog does not consume the key: result stays false, so onKey
            // still goes on to the comment panel or the page.
            if (reportDialog != null) {
                getChildFragmentManager().beginTransaction().remove(reportDialog).commitAllowingStateLoss();
                getChildFragmentManager().executePendingTransactions();
            }
            result = false;
        }
        return result;
    }

    /**
     * The clicked item opens as a new detail page that inherits this page's showComment flag; a
     * null item is ignored and not reported.
     */
    @Override
    public void onListItemClick(View view, DfToutiaoNewsItem newsItem, String newsType) {
        if (newsItem != null) {
            ((BrowserActivity) activity).showNewsPage(newsItem, newsType, showComment);
            StatsReporter.report("news_detailpage_recommendclick");
        }
    }


    public String getNewsType() {
        return newsType;
    }


    @Override
    public void onStop() {
        super.onStop();
        if (newsUi != null) {
            newsUi.hideSwipeBack();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (newsUi != null) {
            newsUi.destroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MainThreadBus.getInstance().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseNewsUi();
    }

    /**
     * startingUp is set before super.onStart so that a back key arriving during start-up is
     * swallowed by handleBack.
     */
    @Override
    public void onStart() {
        startingUp = true;
        super.onStart();
    }

    /**
     * startingUp clears only after newsUi has resumed, and resumeTime then starts the timing used
     * by reportStatistics.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumeNewsUi();
        startingUp = false;
        resumeTime = System.currentTimeMillis();
    }

    /**
     * Creates the record once with category "hotnews"; later calls return the same object.
     */
    public EventRecord getStatistics() {
        if (statistics == null) {
            statistics = new EventRecord();
            statistics.category = "hotnews";
        }
        return statistics;
    }

    /**
     * Sends one event per fragment, with the duration in whole seconds since the last onResume,
     * the news type and the url. For example, 12,500 ms after resume the duration is 12.
     */
    public void reportStatistics() {
        if (!statsReported) {
            statistics = getStatistics();
            statistics.duration = (int) (System.currentTimeMillis() - resumeTime) / 1000;
            statistics.type = newsType != null ? newsType : "";
            statistics.url = url;
            EventSender.send(activity, statistics);
            statsReported = true;
        }
    }

    public void pauseNewsUi() {
        if (newsUi != null) {
            newsUi.pause();
        }
    }

    public void resumeNewsUi() {
        if (newsUi != null) {
            newsUi.resume();
        }
    }

    /**
     * The first call builds the panel from commentBean and url as they are at that moment, which
     * may be null if no comments loaded yet; later calls only show the existing fragment again
     * through restoreCommentFragment.
     */
    public void showCommentFragment() {
        if (commentFragment == null) {
            commentFragment = NewsDetailCommentFragment.newInstance(commentBean, url);
            // A pull-to-refresh in the panel closes it and puts the top bar and back icon back in
            // their no-comment state.
            commentFragment.setRefreshListener(new NewsDetailCommentFragment.OnPullRefreshListener() {
                @Override
                public void onRefresh() {
                    updateCommentUi(false);
                    hideCommentFragment();
                    if (newsUi != null) {
                        newsUi.updateBackIcon(false);
                    }
                }
            });

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
            ft.add(R.id.detail_content, commentFragment).commitAllowingStateLoss();
            // Runs the add at once so commentFragment is attached before setNightMode is called on
            // it below.
            getChildFragmentManager().executePendingTransactions();
        } else {
            restoreCommentFragment();
        }
        if (commentFragment != null) {
            // The userVisible flag stored by onUserVisibilityChanged is passed to the panel as its
            // night-mode setting.
            commentFragment.setNightMode(userVisible);
        }
    }

    /**
     * False before the panel is first created and whenever it has been hidden.
     */
    public boolean isCommentVisible() {
        return commentFragment != null && (commentFragment.isVisible());
    }


    /**
     * Does nothing once the fragment is detached; otherwise shows the panel with the slide
     * animations and stops any running refresh indicator.
     */
    public void restoreCommentFragment() {
        if (commentFragment != null && isAdded()) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
            ft.show(commentFragment).commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
            commentFragment.stopRefresh();
        }
    }

    public void hideCommentFragment() {
        if (commentFragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
            ft.hide(commentFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Animates the top bar into the comment state when isVisible is true and back out when false.
     */
    private void updateCommentUi(boolean isVisible) {
        if (newsUi != null) {
            newsUi.startTopAnimation(isVisible);
        }
    }

    /**
     * The dialog receives the saved draft so the user's unsent text appears in it.
     */
    public void showReportDialog() {
        reportDialog = ReportCommentDialogFragment.showReportDialog(getChildFragmentManager(), url, userVisible, commentDraft);
    }


    /**
     * Only drafts whose aid equals the page name parsed from this fragment's url are kept, so
     * events for other pages leave the draft untouched.
     */
    @Subscribe
    public void onCommentDraftEvent(CommentPostEvent event) {
        if (event != null && TextUtils.equals(event.aid, new UrlParser(url).getPageName())) {
            if (!TextUtils.isEmpty(event.content)) {
                commentDraft = event.content;
                Logger.debug("NewsDetailCommentFragment", "onCommentDraftEvent" + event.content);
            } else {
                commentDraft = null;
            }
        }
    }

    /**
     * For a comment on this page, prepends it and bumps the count shown, e.g. totalrev 5 becomes
     * 6, then opens the comment panel if it is hidden. Without a loaded commentBean the panel
     * still opens but nothing is added.
     */
    @Subscribe
    public void onAddComment(NewsCommentModel commentModel) {
        if (commentModel != null && TextUtils.equals(commentModel.aid, new UrlParser(url).getPageName())) {
            if (commentBean != null && commentBean.data != null) {
                commentBean.data.add(0, commentModel);
                commentBean.totalrev++;
                newsUi.setCommentCount(commentBean.totalrev);
            }
            if (!isCommentVisible()) {
                showCommentFragment();
                updateCommentUi(true);
                newsUi.updateBackIcon(true);
            }
        }
    }


    /**
     * Stores the flag for later panel creation and passes it to an existing panel straight away.
     */
    @Override
    public void onUserVisibilityChanged(Boolean visible) {
        super.onUserVisibilityChanged(visible);
        userVisible = visible;
        if (commentFragment != null) {
            commentFragment.setNightMode(visible);
        }
    }

    /**
     * Reloads comments only for pages that have them, through the same key-checking path as the
     * first load.
     */
    public void onDataRefresh() {
        if (showComment) {
            loadComments();
        }
    }

    public String getUrl() {
        return url;
    }


    /**
     * Holds the fragment weakly so a pending comment request does not keep a closed page alive.
     * Code "200" stores the result and updates the count; keystat 0 then refreshes the key in the
     * background without reloading. Code "000001" refreshes the key and reloads comments once.
     */
    private static class CommentCallback extends HttpCallback<NewsCommentBean> {

        private WeakReference<NewsDetailFragment> fragmentRef;

        CommentCallback(NewsDetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(Response<NewsCommentBean> response) {
            super.onSuccess(response);
            NewsCommentBean bean = response.body();
            if (bean != null) {
                if (fragmentRef.get() != null && TextUtils.equals("200", bean.code)) {
                    if (fragmentRef.get().newsUi != null) {
                        fragmentRef.get().newsUi.setCommentCount(bean.totalrev);
                    }
                    fragmentRef.get().commentBean = bean;
                    if (bean.keystat == 0) {
                        DfToutiaoClient.fetchNewsKey(new NewsTaskPresenter.KeyRequestCallback());
                    }
                } else if (TextUtils.equals(bean.code, "000001")) {
                    DfToutiaoClient.fetchNewsKey(new NewsTaskPresenter.KeyRequestCallback() {
                        @Override
                        public void onSuccess(Response<DfEncryptionModel> response) {
                            super.onSuccess(response);
                            // The reload runs only while the fragment is still attached and
                            // commentRequested is false; setting the flag first stops a second
                            // "000001" reply from looping.
                            if (response.body() != null && fragmentRef != null
                                    && fragmentRef.get() != null && fragmentRef.get().isAdded()
                                    && !fragmentRef.get().commentRequested) {
                                fragmentRef.get().commentRequested = true;
                                fragmentRef.get().loadComments();
                            }
                        }
                    });
                }
            }
        }
    }


}
