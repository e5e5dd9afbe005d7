/*
 * Base list fragment holding a pull-to-refresh wrapper, its RecyclerView, a needRefresh flag and a
 * NewsListContract callback that subclasses share. Most hooks here are empty or return null, so
 * subclasses supply the channel, visibility and click behaviour. resetToTop and requestRefresh
 * share needRefresh: resetting sets it true, and the next requestRefresh hands it to the
 * callback's setLoading.
 */
package com.veltetor.module.news.customvideo;

import android.support.v7.widget.RecyclerView;

import com.veltetor.BaseFragment;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.module.news.channel.ChannelItem;
import com.veltetor.module.news.child.compat.NewsListContract;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

public class BaseListFragment extends BaseFragment {

    protected PullToRefreshRecyclerView refreshView;
    protected RecyclerView recyclerView;
    protected boolean needRefresh = true;
    protected NewsListContract callback;

    public void setCallback(NewsListContract callback) {
        this.callback = callback;
    }

    public void setChannelItem(ChannelItem channelItem) {
    }

    public ChannelItem getChannelItem() {
        return null;
    }

    public void onPageHidden() {
    }

    public String getChannelName() {
        return null;
    }

    public void resetToTop() {
        if (refreshView != null) {
            refreshView.i();
        }
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
        // Set even when neither view exists yet, so a later requestRefresh still reports loading.
        needRefresh = true;
    }

    public void requestRefresh() {
        // Without a prior setCallback this does nothing.
        if (callback != null) {
            callback.setLoading(needRefresh);
        }
    }

    public void setUserVisible(boolean visible) {

    }

    public void onNewsItemClick(DfToutiaoNewsItem item, String channelName) {

    }

    public void onDataReady() {

    }
}
