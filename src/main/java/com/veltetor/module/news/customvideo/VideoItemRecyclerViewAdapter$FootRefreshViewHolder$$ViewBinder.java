/*
 * Binds the loading footer of the video list: the footer layout, its progress bar and its text,
 * each found by id in source, and clears all three on unbind.
 */
package com.veltetor.module.news.customvideo;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veltetor.R;

public class VideoItemRecyclerViewAdapter$FootRefreshViewHolder$$ViewBinder<T extends VideoItemRecyclerViewAdapter.FootRefreshViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from source, and castView fails when the view
    // has another type.
    view = (View) finder.findRequiredView(source, R.id.footer, "field 'mFooterView'");
    target.mFooterView = (LinearLayout) finder.castView(view, R.id.footer, "field 'mFooterView'");
    view = (View) finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = (ProgressBar) finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
    view = (View) finder.findRequiredView(source, R.id.txt_footer_loading, "field 'mTextView'");
    target.mTextView = (TextView) finder.castView(view, R.id.txt_footer_loading, "field 'mTextView'");
  }

  @Override
  public void unbind(T target) {
    // Clears every field bind set, so the holder keeps no references to the footer's views.
    target.mFooterView = null;
    target.mProgressBar = null;
    target.mTextView = null;
  }
}
