/*
 * Copies the six views that MyViewHolder marks with @Bind out of the item view into the holder's
 * fields, and clears them again on unbind. ButterKnife passes the holder as target and the item
 * view as source; findRequiredView fails when an ID is absent, naming the field in its message,
 * and castView converts the view to the field's declared type.
 */
package com.veltetor.module.news.customvideo;

import android.view.View;

import butterknife.ButterKnife;

import com.veltetor.R;

public class ListItemHolderBehavior$MyViewHolder$$ViewBinder<T extends ListItemHolderBehavior.MyViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mRootView = finder.castView((View) finder.findRequiredView(source, R.id.root_view, "field 'mRootView'"), R.id.root_view, "field 'mRootView'");
        // The divider field is declared as a plain View, so it takes the found view without a
        // castView step.
        target.mDivider = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
        target.mNewsTitle = finder.castView((View) finder.findRequiredView(source, R.id.news_title, "field 'mNewsTitle'"), R.id.news_title, "field 'mNewsTitle'");
        target.mNewsTag = finder.castView((View) finder.findRequiredView(source, R.id.news_tag, "field 'mNewsTag'"), R.id.news_tag, "field 'mNewsTag'");
        target.mNewsFrom = finder.castView((View) finder.findRequiredView(source, R.id.news_from, "field 'mNewsFrom'"), R.id.news_from, "field 'mNewsFrom'");
        target.mNewsTime = finder.castView((View) finder.findRequiredView(source, R.id.news_time, "field 'mNewsTime'"), R.id.news_time, "field 'mNewsTime'");
    }

    @Override public void unbind(T target) {
        target.mRootView = null;
        target.mDivider = null;
        target.mNewsTitle = null;
        target.mNewsTag = null;
        target.mNewsFrom = null;
        target.mNewsTime = null;
    }
}
