/*
 * Fills SignViewHolder's four @Bind fields from the item view by resource ID and sets them back to
 * null on unbind, so the holder stops referencing its views; a missing ID makes findRequiredView
 * fail with the field named in the message.
 */
package com.veltetor.module.news.customvideo;

import android.view.View;

import butterknife.ButterKnife;

import com.veltetor.R;

public class ListItemHolderBehavior$SignViewHolder$$ViewBinder<T extends ListItemHolderBehavior.SignViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mRootView = finder.castView((View) finder.findRequiredView(source, R.id.root_view, "field 'mRootView'"), R.id.root_view, "field 'mRootView'");
        // mDivider is typed View, so it takes the found view without a cast.
        target.mDivider = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
        target.mText1 = finder.castView((View) finder.findRequiredView(source, R.id.text1, "field 'mText1'"), R.id.text1, "field 'mText1'");
        target.mText2 = finder.castView((View) finder.findRequiredView(source, R.id.text2, "field 'mText2'"), R.id.text2, "field 'mText2'");
    }

    @Override public void unbind(T target) {
        target.mRootView = null;
        target.mDivider = null;
        target.mText1 = null;
        target.mText2 = null;
    }
}
