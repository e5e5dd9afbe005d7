/*
 * Butter Knife binder for DialogAppInstallForUpdateActivity: bind looks up the update-log text
 * view, the confirm button and the cancel image view into the activity's fields, and a missing
 * view makes the lookup fail; unbind nulls all three. The activity sets the click listeners
 * itself.
 */
package com.veltetor.update;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veltetor.R;

public class DialogAppInstallForUpdateActivity$$ViewBinder<T extends com.veltetor.update.DialogAppInstallForUpdateActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'updateLogView'");
    target.updateLogView = finder.castView(view, R.id.content, "field 'updateLogView'");
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'confirmBtn'");
    target.confirmBtn = finder.castView(view, R.id.btn_confirm, "field 'confirmBtn'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'canclemBtn'");
    target.canclemBtn = finder.castView(view, R.id.btn_cancel, "field 'canclemBtn'");
  }

  @Override
  public void unbind(T target) {
    target.updateLogView = null;
    target.confirmBtn = null;
    target.canclemBtn = null;
  }
}
