/*
 * Binds the six views of a video ad list item, found by id in source: title, tag, description,
 * picture, the description's parent layout and the divider; unbind sets all six back to null.
 */
package com.veltetor.module.news.customvideo;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veltetor.R;

public class VideoItemRecyclerViewAdapter$VideoAdViewHolder$$ViewBinder<T extends VideoItemRecyclerViewAdapter.VideoAdViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each required lookup fails when the id is missing from source, and each castView fails when
    // the view found is not the field's type.
    view = (View) finder.findRequiredView(source, R.id.item_video_ad_title, "field 'mTitleTv'");
    target.mTitleTv = (TextView) finder.castView(view, R.id.item_video_ad_title, "field 'mTitleTv'");
    view = (View) finder.findRequiredView(source, R.id.item_video_ad_tag, "field 'mItemTag'");
    target.mItemTag = (TextView) finder.castView(view, R.id.item_video_ad_tag, "field 'mItemTag'");
    view = (View) finder.findRequiredView(source, R.id.item_video_ad_des, "field 'mItemDesc'");
    target.mItemDesc = (TextView) finder.castView(view, R.id.item_video_ad_des, "field 'mItemDesc'");
    view = (View) finder.findRequiredView(source, R.id.item_video_ad_pic, "field 'mImageView'");
    target.mImageView = (ImageView) finder.castView(view, R.id.item_video_ad_pic, "field 'mImageView'");
    view = (View) finder.findRequiredView(source, R.id.item_video_ad_des_parent, "field 'mDesRlyt'");
    target.mDesRlyt = (RelativeLayout) finder.castView(view, R.id.item_video_ad_des_parent, "field 'mDesRlyt'");
    // The divider is stored as a plain View, so no cast is needed.
    target.mItemDivider = finder.findRequiredView(source, R.id.item_video_divider, "field 'mItemDivider'");
  }

  @Override
  public void unbind(T target) {
    // Clears the same six fields bind set, so the holder no longer refers to the item's views.
    target.mTitleTv = null;
    target.mItemTag = null;
    target.mItemDesc = null;
    target.mImageView = null;
    target.mDesRlyt = null;
    target.mItemDivider = null;
  }
}
