/*
 * Binds LegacyQuickLinksFragment's mRecommendSitesView to the recommend_layout view in source,
 * failing if it is absent, and nulls that field on unbind.
 */
package com.veltetor.homepages;

import android.view.View;

import butterknife.ButterKnife;

import com.veltetor.R;

public class LegacyQuickLinksFragment$$ViewBinder<T extends LegacyQuickLinksFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recommend_layout, "field 'mRecommendSitesView'");
    target.mRecommendSitesView = finder.castView(view, R.id.recommend_layout, "field 'mRecommendSitesView'");
  }

  @Override
  public void unbind(T target) {
    target.mRecommendSitesView = null;
  }
}
