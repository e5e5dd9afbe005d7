/*
 * Connects NavHeaderRefreshLayout's two view fields: bind looks up refresh_text and refresh_image
 * in the source and casts them into mRefreshText and mRefreshImageView, and unbind sets both to
 * null. Both lookups are required, so a layout missing either id fails during bind.
 */
package com.veltetor.homepages.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veltetor.R;

public class NavHeaderRefreshLayout$$ViewBinder<T extends NavHeaderRefreshLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error raised when the view is missing.
    view = finder.findRequiredView(source, R.id.refresh_text, "field 'mRefreshText'");
    target.mRefreshText = finder.castView(view, R.id.refresh_text, "field 'mRefreshText'");
    view = finder.findRequiredView(source, R.id.refresh_image, "field 'mRefreshImageView'");
    target.mRefreshImageView = finder.castView(view, R.id.refresh_image, "field 'mRefreshImageView'");
  }

  @Override public void unbind(T target) {
    target.mRefreshText = null;
    target.mRefreshImageView = null;
  }
}
