/*
 * Binds the three small images of a three-picture list item on top of the fields the MyViewHolder
 * binder handles; bind and unbind call super first, so the shared fields are bound and cleared
 * together with these.
 */
package com.veltetor.module.news.customvideo;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.veltetor.R;

public class ListItemHolderBehavior$Text3PicViewHolder$$ViewBinder<T extends ListItemHolderBehavior.Text3PicViewHolder> extends ListItemHolderBehavior$MyViewHolder$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Each lookup fails when source lacks the id, and castView fails when the view found is not an
    // ImageView.
    view = (View) finder.findRequiredView(source, R.id.item_small_img1, "field 'mImageView1'");
    target.mImageView1 = (ImageView) finder.castView(view, R.id.item_small_img1, "field 'mImageView1'");
    view = (View) finder.findRequiredView(source, R.id.item_small_img2, "field 'mImageView2'");
    target.mImageView2 = (ImageView) finder.castView(view, R.id.item_small_img2, "field 'mImageView2'");
    view = (View) finder.findRequiredView(source, R.id.item_small_img3, "field 'mImageView3'");
    target.mImageView3 = (ImageView) finder.castView(view, R.id.item_small_img3, "field 'mImageView3'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    // Drops the image references so the holder no longer keeps the item's views.
    target.mImageView1 = null;
    target.mImageView2 = null;
    target.mImageView3 = null;
  }
}
