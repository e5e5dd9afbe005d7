/*
 * Fills the fragment's three bound view fields from the inflated layout and clears them again.
 * bind finds each view by resource id through the Finder as a required view, casts it to the
 * field's type, and uses the quoted field name to label that lookup. unbind sets the same three
 * fields back to null.
 */
package com.veltetor.module.news.child.compat;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veltetor.R;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

public class NewsListFragment$$ViewBinder<T extends NewsListFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.mPullToRefreshRecyclerView = finder.castView((View) finder.findRequiredView(source, R.id.news_pulltorefreshview, "field 'mPullToRefreshRecyclerView'"), R.id.news_pulltorefreshview, "field 'mPullToRefreshRecyclerView'");
        target.mNotifyView = finder.castView((View) finder.findRequiredView(source, R.id.notify_view, "field 'mNotifyView'"), R.id.notify_view, "field 'mNotifyView'");
        target.mNotifyTextView = finder.castView((View) finder.findRequiredView(source, R.id.notify_view_text, "field 'mNotifyTextView'"), R.id.notify_view_text, "field 'mNotifyTextView'");
    }

    @Override
    public void unbind(T target) {
        // After unbind, these fields stay null until bind runs again, so fragment code that
        // reaches them must not run in between.
        target.mPullToRefreshRecyclerView = null;
        target.mNotifyView = null;
        target.mNotifyTextView = null;
    }
}
