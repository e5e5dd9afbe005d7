/*
 * Butter Knife binder for AppUpdateDialogFragment: bind looks up the content and download-confirm
 * text views into the fragment's fields and sends cancel and confirm button clicks to its handler
 * methods through debouncing listeners; unbind clears the two fields.
 */
package com.veltetor.update;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veltetor.R;

public class AppUpdateDialogFragment$$ViewBinder<T extends com.veltetor.update.AppUpdateDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
    view = finder.findRequiredView(source, R.id.downloadconfrim, "field 'downloadconfrim'");
    target.downloadconfrim = finder.castView(view, R.id.downloadconfrim, "field 'downloadconfrim'");
    // The buttons are not stored on the fragment; the string only names the target in Butter
    // Knife's error when the view is missing.
    view = finder.findRequiredView(source, R.id.btn_cancel, "method 'onUpdateCancelButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateCancelButtonClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_confirm, "method 'onUpdateConfirmButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateConfirmButtonClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners stay on the views.
    target.mContent = null;
    target.downloadconfrim = null;
  }
}
