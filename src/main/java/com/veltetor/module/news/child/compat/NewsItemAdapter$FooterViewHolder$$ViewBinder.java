/*
 * Connects FooterViewHolder's container, loading text and progress bar to the views with matching
 * ids in the footer layout, and nulls them on unbind. Each lookup is required and is cast to the
 * field's declared type, so a missing or differently typed view makes bind fail.
 */
package com.veltetor.module.news.child.compat;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veltetor.R;

public class NewsItemAdapter$FooterViewHolder$$ViewBinder<T extends NewsItemAdapter.FooterViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.footer, "field 'mFooterView'");
    target.mFooterView = (LinearLayout) finder.castView(view, R.id.footer, "field 'mFooterView'");
    view = (View) finder.findRequiredView(source, R.id.txt_footer_loading, "field 'mTextView'");
    target.mTextView = (TextView) finder.castView(view, R.id.txt_footer_loading, "field 'mTextView'");
    view = (View) finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = (ProgressBar) finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
  }

  /**
   * Clears all three fields so the holder holds no view references after unbinding.
   */
  @Override
  public void unbind(T target) {
    target.mFooterView = null;
    target.mTextView = null;
    target.mProgressBar = null;
  }
}
