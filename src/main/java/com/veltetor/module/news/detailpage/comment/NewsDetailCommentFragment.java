/*
 * Shows the paged comments of one news URL in a pull-down RecyclerView and handles likes. An
 * initial page may arrive as a NewsCommentBean argument; endKey and lastIdx form the paging
 * cursor, and an endKey of "0" means nothing was preloaded, so the first page is fetched when the
 * view is created. Loading and liking both need a channel id from NewsKeyCache, and when it is
 * missing a key is fetched before the request is sent. The static callbacks hold weak references,
 * update the adapter and cursor, and on code "000001" refetch the key and retry once under the
 * shared hasRetried flag. The fragment listens on MainThreadBus between attach and detach for
 * newly posted comments.
 */
package com.veltetor.module.news.detailpage.comment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltetor.AppContext;
import com.veltetor.BaseFragment;
import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.account.model.UserInfo;
import com.veltetor.account.session.LoginSession;
import com.veltetor.homepages.dftoutiao.DfToutiaoClient;
import com.veltetor.homepages.dftoutiao.UrlParser;
import com.veltetor.homepages.dftoutiao.model.DfEncryptionModel;
import com.veltetor.module.news.child.compat.NewsKeyCache;
import com.veltetor.module.news.child.compat.fetch.NewsTaskPresenter;
import com.veltetor.module.news.detailpage.comment.model.BaseCommentBean;
import com.veltetor.module.news.detailpage.comment.model.NewsCommentBean;
import com.veltetor.module.news.detailpage.comment.model.NewsCommentModel;
import com.veltetor.utils.MainThreadBus;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.pullover.PullDownOverContainer;
import com.veltetor.widget.pullover.PullHeaderView;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.okhttp.manager.callback.HttpCallback;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

/**
 * 浏览器评论模块
 */
public class NewsDetailCommentFragment extends BaseFragment implements
        CommentAdapter.OnCommentActionListener {

    /**
     * The article URL: it is sent with each request and compared, through UrlParser, with the aid
     * of each newly posted comment.
     */
    private String url;
    /**
     * A starting value of "0" means no preloaded page; it is replaced by the endkey of the
     * argument bean and of each successful response.
     */
    private String endKey = "0";
    /**
     * The idx of the last comment received, sent together with endKey as the position of the next
     * page.
     */
    private int lastIdx = 0;
    private View rootView;
    private RecyclerView commentList;
    private PullDownOverContainer pullContainer;
    private PullHeaderView headerView;
    private OnPullRefreshListener refreshListener;
    private CommentAdapter adapter;
    private TextView emptyText;
    private NewsCommentBean commentBean;

    /**
     * Only stores the flag; it is applied to the views when initViews calls setNightMode.
     */
    public void setNightFlag(boolean flag) {
        nightMode = flag;
    }

    @Override
    public void setNightMode(Boolean b) {
        super.setNightMode(b);
        nightMode = b;
        if (rootView != null) {
            rootView.setBackgroundResource(b ?
                    R.color.news_title_night_background_color : R.color.B040);
        }
        if (commentList != null) {
            commentList.setBackgroundResource(b ? R.color.news_list_bg : R.color.B010);
        }
        if (emptyText != null) {
            emptyText.setTextColor(emptyText.getResources().getColor(b ?
                    R.color.news_list_loading_color_n : R.color.C030));
        }
        // The adapter is created in onCreate, so this call relies on onCreate having already run.
        adapter.setNightMode(b);
        if (headerView != null) {
            headerView.setNightMode(b);
        }
    }

    public interface OnPullRefreshListener {
        void onRefresh();
    }

    public static NewsDetailCommentFragment newInstance(NewsCommentBean bean, String url) {
        NewsDetailCommentFragment fragment = new NewsDetailCommentFragment();
        Bundle args = new Bundle();
        args.putParcelable("param_comment", bean);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            commentBean = getArguments().getParcelable("param_comment");
            url = getArguments().getString("url");
        }
        // The cursor is taken from the preloaded bean; lastIdx comes from its last comment and
        // stays 0 when the bean has no data.
        if (commentBean != null) {
            endKey = commentBean.endkey;
            if (commentBean.data != null && commentBean.data.size() > 0) {
                lastIdx = commentBean.data.get(commentBean.data.size() - 1).idx;
            }
        }
        adapter = new CommentAdapter(getContext(), nightMode, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_detail_comment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // endKey can differ from "0" only after it is copied from commentBean, so commentBean is
        // non-null in the else branch.
        if (TextUtils.equals("0", endKey)) {
            loadComments(null);
        } else {
            adapter.addComments(commentBean.data);
        }
    }

    private void initViews() {
        pullContainer = ((PullDownOverContainer) rootView.findViewById(R.id.comment_wrapper));
        headerView = new PullHeaderView(getContext());
        pullContainer.setHeaderView(headerView.getView());
        pullContainer.setRatioOfHeaderHeightToOver(1f);
        pullContainer.setPullDownListener(new PullDownOverContainer.OnPullDownListener() {
            @Override
            public void onPullProgress(int percent) {

            }

            @Override
            public boolean canScrollUp() {
                if (commentList != null) {
                    // A value of true means the list is not at its top, so the pull goes to the
                    // list and not to the refresh container.
                    return commentList.canScrollVertically(-1);
                }
                return false;
            }

            @Override
            public void onPullDownOver() {
            	// refreshListener has to be set through setRefreshListener before the user pulls
            	// down.
            	refreshListener.onRefresh();
				StatsReporter.reportEvent("news_comment_returncomment");
				StatsReporter.reportEvent("news_comment_returncomment_all","news_comment_returncomment_all_pulldown");
            }
        });
        emptyText = (TextView) rootView.findViewById(R.id.emptytext);
        commentList = (RecyclerView) rootView.findViewById(R.id.comment_list);
        commentList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Only onChanged is overridden, so only full data-set notifications toggle the
                // empty text; an item count of one or less shows it.
                if (adapter.getItemCount() > 1) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });
        commentList.setAdapter(adapter);
        setNightMode(nightMode);
    }

    public void stopRefresh() {
        if (pullContainer != null) {
            pullContainer.reset();
        }
    }

    public void setRefreshListener(OnPullRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void onFootBound(final CommentAdapter.FootViewHolder item) {
        // The load starts 200 ms after the footer is bound and only if the fragment is still
        // added, because it may have been detached in the meantime.
        commentList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    loadComments(item);
                }
            }
        }, 200);
    }

    @Override
    public void onDingClicked(final NewsCommentModel model) {
        // The checks run in this order: network, then login, then channel key; the first check
        // that fails shows its toast and stops.
        if (!NetworkUtils2.isNetworkAvailable()) {
            CustomToast.showResource(getContext(), R.string.toast_ding_unnetwork);
            return;
        }
        final UserInfo userInfo = LoginSession.getInstance().getUserInfo();
        if (userInfo == null || !userInfo.loggedIn) {
            CustomToast.showResource(getContext(), R.string.toast_ding_unlogin);
            return;
        }
        // Unlike loadComments, this path also refetches the key when the cached key has expired.
        if (TextUtils.isEmpty(NewsKeyCache.getInstance().getChannelId())
                || NewsKeyCache.getInstance().isExpired()) {
            DfToutiaoClient.fetchNewsKey(new NewsTaskPresenter.KeyRequestCallback() {
                @Override
                public void onSuccess(Response<DfEncryptionModel> response) {
                    super.onSuccess(response);
                    DfEncryptionModel model2 = response.body();
                    if (model2 == null
                            || TextUtils.isEmpty(NewsKeyCache.getInstance().getChannelId())
                            || !isAdded()) {
                        return;
                    }
                    // 请求到Key成功，标记已经请求过
                    hasRetried = true;
                    CommentReporter.postDing(url,
                            NewsKeyCache.getInstance().getChannelId(),
                            model,
                            userInfo, new DingCallback(NewsDetailCommentFragment.this, model));
                }
            });
        } else {
            CommentReporter.postDing(url,
                    NewsKeyCache.getInstance().getChannelId(),
                    model,
                    userInfo, new DingCallback(this, model));
        }
    }

    /**
     * Weak references keep a pending like request from holding the fragment and comment model in
     * memory after the page closes.
     */
    static class DingCallback extends HttpCallback<BaseCommentBean> {
        private WeakReference<NewsDetailCommentFragment> fragmentRef;
        private WeakReference<NewsCommentModel> modelRef;

        public DingCallback(NewsDetailCommentFragment fragment, NewsCommentModel model) {
            fragmentRef = new WeakReference<>(fragment);
            modelRef = new WeakReference<>(model);
        }

        @Override
        public void onSuccess(Response<BaseCommentBean> response) {
            super.onSuccess(response);
            BaseCommentBean bean = response.body();
            if (bean == null) {
                CustomToast.showResource(AppContext.getApplication(), R.string.news_comment_ding_fail);
            } else if (TextUtils.equals("200", bean.code)) {
                if (fragmentRef != null && fragmentRef.get() != null) {
                    if (modelRef != null && modelRef.get() != null) {
                        // On code "200" the local count goes up by one and the comment is marked
                        // as liked by the user, then its row at poisionInList is redrawn.
                        modelRef.get().ding++;
                        modelRef.get().hasUserDing = true;
                    }
                    fragmentRef.get().adapter.notifyItemChanged(modelRef.get().poisionInList);
                }
                // A keystat of 0 starts a key refresh in the background for later requests; the
                // current like has already succeeded.
                if (bean.keystat == 0) {
                    DfToutiaoClient.fetchNewsKey(new NewsTaskPresenter.KeyRequestCallback());
                }
				StatsReporter.reportEvent("news_comment_like");
            } else if (TextUtils.equals(bean.code, "000001")) {
                DfToutiaoClient.fetchNewsKey(new NewsTaskPresenter.KeyRequestCallback() {
                    @Override
                    public void onSuccess(Response<DfEncryptionModel> response) {
                        super.onSuccess(response);
                        DfEncryptionModel model2 = response.body();
                        NewsDetailCommentFragment fragment = fragmentRef != null ? fragmentRef.get() : null;
                        NewsCommentModel model = modelRef != null ? modelRef.get() : null;
                        if (model2 == null || model == null || fragment == null) {
                            return;
                        }
                        if (!fragment.hasRetried) {
                            fragment.hasRetried = true;
                            fragment.onDingClicked(model);
                        }
                    }
                });
            } else {
                // Any other code shows the server's message text.
                CustomToast.showShort(AppContext.getApplication(), bean.msg);
            }

        }
    }

    @Override
    public void onFootClicked(CommentAdapter.FootViewHolder item) {
        if (isAdded()) {
            loadComments(item);
        }
    }

    /**
     * Fetches the page after the endKey and lastIdx cursor. The item is the footer holder for
     * paging, or null for the first load. Only a missing channel id triggers a key fetch here.
     */
    private void loadComments(final CommentAdapter.FootViewHolder item) {
        if (!NetworkUtils2.isNetworkAvailable()) {
            CustomToast.showResource(getContext(), R.string.toast_loadcomment_unnetwork);
            return;
        }
        if (TextUtils.isEmpty(NewsKeyCache.getInstance().getChannelId())) {
            DfToutiaoClient.fetchNewsKey(new NewsTaskPresenter.KeyRequestCallback() {
                @Override
                public void onSuccess(Response<DfEncryptionModel> response) {
                    super.onSuccess(response);
                    DfEncryptionModel model = response.body();
                    if (model == null || TextUtils.isEmpty(NewsKeyCache.getInstance().getChannelId())
                            || !isAdded()) {
                        return;
                    }
                    hasRetried = true;
                    CommentReporter.fetchComments(url, NewsKeyCache.getInstance().getChannelId(),
                            endKey, lastIdx, null, new CommentLoadCallback(NewsDetailCommentFragment.this, item));
                }
            });
        } else {
            CommentReporter.fetchComments(url, NewsKeyCache.getInstance().getChannelId(),
                    endKey, lastIdx, null, new CommentLoadCallback(this, item));
        }
    }

    @Subscribe
    public void onAddComment(NewsCommentModel comment) {
        if (comment != null) {
            // The comment is added only when its aid matches the page name parsed from url. The
            // list scrolls to the top whenever it has children, even when the comment was not
            // added.
            if (TextUtils.equals(comment.aid, new UrlParser(url).getPageName())) {
                adapter.addComment(comment);
            }
            if (commentList != null && commentList.getChildCount() > 0) {
                commentList.scrollToPosition(0);
            }
        }
    }

    /**
     * Sets the footer state to 1 when the request starts, to 2 on success with no comments, and to
     * 3 on error or on an unexpected code.
     */
    static class CommentLoadCallback extends HttpCallback<NewsCommentBean> {

        private WeakReference<NewsDetailCommentFragment> fragmentRef;
        private WeakReference<CommentAdapter.FootViewHolder> itemRef;

        public CommentLoadCallback(NewsDetailCommentFragment fragment, CommentAdapter.FootViewHolder item) {
            fragmentRef = new WeakReference<>(fragment);
            // For the first load the item is null, so itemRef stays null and every footer update
            // is skipped.
            if (item != null) {
                itemRef = new WeakReference<>(item);
            }
        }

        @Override
        public void onStart(Request<NewsCommentBean, ? extends Request> request) {
            super.onStart(request);
            if (itemRef != null && itemRef.get() != null) {
                itemRef.get().setFootState(1);
            }
        }

        @Override
        public void onSuccess(Response<NewsCommentBean> response) {
            super.onSuccess(response);
            NewsCommentBean bean = response.body();
            if (bean == null) {
                CustomToast.showResource(AppContext.getApplication(), R.string.news_comment_state_load_fail);
            } else if (TextUtils.equals("200", bean.code)) {
                if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAdded()) {
                    if (fragmentRef.get().adapter != null) {
                        if (bean.data != null && !bean.data.isEmpty()) {
                            fragmentRef.get().adapter.addComments(bean.data);
                        } else if (itemRef != null && itemRef.get() != null) {
                            itemRef.get().setFootState(2);
                        }
                    }
                    // endKey always takes the response value, but lastIdx changes only when data
                    // is present, so an empty page keeps the previous index.
                    fragmentRef.get().endKey = bean.endkey;
                    if (bean.data != null && bean.data.size() > 0) {
                        fragmentRef.get().lastIdx = bean.data.get(bean.data.size() - 1).idx;
                    }
                }
                if (bean.keystat == 0) {
                    DfToutiaoClient.fetchNewsKey(new NewsTaskPresenter.KeyRequestCallback());
                }
            } else if (TextUtils.equals(bean.code, "000001")) {
                DfToutiaoClient.fetchNewsKey(new NewsTaskPresenter.KeyRequestCallback() {
                    @Override
                    public void onSuccess(Response<DfEncryptionModel> response) {
                        super.onSuccess(response);
                        DfEncryptionModel model = response.body();
                        if (model == null || fragmentRef == null
                                || fragmentRef.get() == null || !fragmentRef.get().isAdded()) {
                            return;
                        }
                        // hasRetried is shared with the like path and is only ever set to true, so
                        // each fragment instance gets at most one key-error retry across loading
                        // and liking.
                        if (!fragmentRef.get().hasRetried) {
                            fragmentRef.get().hasRetried = true;
                            if (itemRef != null && itemRef.get() != null) {
                                fragmentRef.get().loadComments(itemRef.get());
                            } else {
                                fragmentRef.get().loadComments(null);
                            }
                        }
                    }
                });
            } else {
                CustomToast.showShort(AppContext.getApplication(), bean.msg);
                if (itemRef != null && itemRef.get() != null) {
                    itemRef.get().setFootState(3);
                }
            }
        }

        @Override
        public void onError(Response<NewsCommentBean> response) {
            super.onError(response);
            if (itemRef != null && itemRef.get() != null) {
                itemRef.get().setFootState(3);
            }
        }

    }

    /**
     * Set to true after any key fetch made for a request and after the first key-error retry,
     * which stops further retries.
     */
    private boolean hasRetried = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment registers on attach and unregisters on detach, so onAddComment runs only
        // while the fragment is attached.
        MainThreadBus.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MainThreadBus.getInstance().unregister(this);
    }
}
