/*
 * Looks up the view with id recommend_layout in the source and casts it into the fragment's
 * mNavSitesLayout field; unbind clears that field.
 */
package com.veltetor.homepages;

import android.view.View;

import butterknife.ButterKnife;

import com.veltetor.R;

public class NavSitesFragment$$ViewBinder<T extends NavSitesFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recommend_layout, "field 'mNavSitesLayout'");
    target.mNavSitesLayout = finder.castView(view, R.id.recommend_layout, "field 'mNavSitesLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mNavSitesLayout = null;
  }
}
