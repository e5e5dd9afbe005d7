/*
 * Binds NewsHomeFragment's pager and divider fields by looking each view up in the source by id,
 * failing if either is absent, and casting the pager to its field type. unbind sets both fields
 * back to null, so the fragment must not touch them after unbinding.
 */
package com.veltetor.module.news;

import android.view.View;

import butterknife.ButterKnife;

import com.veltetor.R;
import com.veltetor.widget.HomeViewPager;

public class  NewsHomeFragment$$ViewBinder<T extends NewsHomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mHomeViewPager'");
    target.mHomeViewPager = finder.castView(view, R.id.pager, "field 'mHomeViewPager'");
    view = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mDivider = view;
  }

  @Override public void unbind(T target) {
    target.mHomeViewPager = null;
    target.mDivider = null;
  }
}
