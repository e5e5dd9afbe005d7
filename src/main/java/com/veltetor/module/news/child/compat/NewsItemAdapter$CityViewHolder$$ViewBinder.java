/*
 * Binds CityViewHolder's five view fields to their views in the city row layout and clears them
 * again. bind looks up each id in source and casts it to the field's type, so every id must exist
 * in the layout; unbind nulls the same fields so the holder keeps no view references.
 */
package com.veltetor.module.news.child.compat;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veltetor.R;

public class NewsItemAdapter$CityViewHolder$$ViewBinder<T extends NewsItemAdapter.CityViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing, and the quoted field name appears in its error;
   * divider and click area are plain View fields, so they need no castView step.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mRootView = (RelativeLayout) finder.castView(view, R.id.root_view, "field 'mRootView'");
    view = (View) finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mDivider = view;
    view = (View) finder.findRequiredView(source, R.id.local_click, "field 'mClickLayout'");
    target.mClickLayout = view;
    view = (View) finder.findRequiredView(source, R.id.city_item_img, "field 'cityImg'");
    target.cityImg = (ImageView) finder.castView(view, R.id.city_item_img, "field 'cityImg'");
    view = (View) finder.findRequiredView(source, R.id.city_item_text, "field 'cityText'");
    target.cityText = (TextView) finder.castView(view, R.id.city_item_text, "field 'cityText'");
  }

  @Override
  public void unbind(T target) {
    target.mRootView = null;
    target.mDivider = null;
    target.mClickLayout = null;
    target.cityImg = null;
    target.cityText = null;
  }
}
