/*
 * Binds the single progress bar of a NewsTitleBar from its inflated layout in bind and clears that
 * field in unbind.
 */
package com.veltetor.module.news.view;

import butterknife.ButterKnife;

import com.veltetor.R;

// Generated code from Butter Knife. Do not modify!
public class NewsTitleBar$$ViewBinder<T extends NewsTitleBar> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.mProgress = finder.castView(finder.findRequiredView(source, R.id.progress, "field 'mProgress'"), R.id.progress, "field 'mProgress'");
  }

  @Override public void unbind(T target) {
    target.mProgress = null;
  }
}
