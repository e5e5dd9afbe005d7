/*
 * Binds VideoViewHolder's cover image and duration text on top of the fields that the MyViewHolder
 * binder handles. bind and unbind both call super first, so the inherited fields are bound, and
 * later cleared, before these two.
 */
package com.veltetor.module.news.child.compat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veltetor.R;
import com.veltetor.module.news.customvideo.ListItemHolderBehavior$MyViewHolder$$ViewBinder;

public class NewsItemAdapter$VideoViewHolder$$ViewBinder<T extends NewsItemAdapter.VideoViewHolder> extends ListItemHolderBehavior$MyViewHolder$$ViewBinder<T> {
  /**
   * Both lookups are required, so the video row layout must contain item_video_img and
   * news_video_duration.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.item_video_img, "field 'mImageView'");
    target.mImageView = (ImageView) finder.castView(view, R.id.item_video_img, "field 'mImageView'");
    view = (View) finder.findRequiredView(source, R.id.news_video_duration, "field 'mDurationView'");
    target.mDurationView = (TextView) finder.castView(view, R.id.news_video_duration, "field 'mDurationView'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mImageView = null;
    target.mDurationView = null;
  }
}
