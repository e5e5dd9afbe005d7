/*
 * Binds SimpleNewsLayout's recycler view and placeholder fields to views in the inflated layout by
 * id, and nulls both on unbind.
 */
package com.veltetor.shortCuts.simplenews;

import android.view.View;

import butterknife.ButterKnife;

import com.veltetor.R;

public class SimpleNewsLayout$$ViewBinder<T extends SimpleNewsLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the id is missing, findRequiredView fails with this field description; castView then
    // types the view for mRecyclerView.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.simple_news_placeholder, "field 'mNewsPlaceholder'");
    target.mNewsPlaceholder = view;
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mNewsPlaceholder = null;
  }
}
