/*
 * Binds the error footer of the video list: the footer layout and its text view, looked up by id
 * in source, and clears both on unbind.
 */
package com.veltetor.module.news.customvideo;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veltetor.R;

public class VideoItemRecyclerViewAdapter$FootErrorViewHolder$$ViewBinder<T extends VideoItemRecyclerViewAdapter.FootErrorViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The refresh footer binder uses the same footer id, so both footer layouts hold it.
    view = (View) finder.findRequiredView(source, R.id.footer, "field 'mFooterView'");
    target.mFooterView = (LinearLayout) finder.castView(view, R.id.footer, "field 'mFooterView'");
    view = (View) finder.findRequiredView(source, R.id.txt_foot_error, "field 'mTextView'");
    target.mTextView = (TextView) finder.castView(view, R.id.txt_foot_error, "field 'mTextView'");
  }

  @Override
  public void unbind(T target) {
    target.mFooterView = null;
    target.mTextView = null;
  }
}
