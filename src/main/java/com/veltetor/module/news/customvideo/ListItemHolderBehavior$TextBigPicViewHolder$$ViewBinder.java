/*
 * Binds the big image of a large-picture list item after the MyViewHolder binder has bound the
 * shared fields, and clears it after super's unbind.
 */
package com.veltetor.module.news.customvideo;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.veltetor.R;

public class ListItemHolderBehavior$TextBigPicViewHolder$$ViewBinder<T extends ListItemHolderBehavior.TextBigPicViewHolder> extends ListItemHolderBehavior$MyViewHolder$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.item_big_img, "field 'mBigImageView'");
    // Fails when the view with this id is not an ImageView.
    target.mBigImageView = (ImageView) finder.castView(view, R.id.item_big_img, "field 'mBigImageView'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mBigImageView = null;
  }
}
