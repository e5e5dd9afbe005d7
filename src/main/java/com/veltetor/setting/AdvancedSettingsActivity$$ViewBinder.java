/*
 * Finds each view the advanced settings screen needs in the source, casts it to its field's type
 * and stores it on the target. It also routes clicks on the two bar rows to the target's handler
 * methods. findRequiredView fails when an id is absent, so bind must run after the layout has been
 * set. unbind clears every field it filled.
 */
package com.veltetor.setting;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veltetor.R;
import com.veltetor.view.TitleBarLayout;
import com.veltetor.widget.SwitchButton;

public class AdvancedSettingsActivity$$ViewBinder<T extends AdvancedSettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used only in the error message raised when the view is missing or
    // has the wrong type.
    view = finder.findRequiredView(source, R.id.titlebar, "field 'titleBarLayout'");
    target.titleBarLayout = finder.<TitleBarLayout>castView(view, R.id.titlebar, "field 'titleBarLayout'");
    view = finder.findRequiredView(source, R.id.advanced_recommend_operate_ad, "field 'mOperateAd' and method 'onOperateAdClick'");
    target.mOperateAd = finder.<LinearLayout>castView(view, R.id.advanced_recommend_operate_ad, "field 'mOperateAd'");
    // DebouncingOnClickListener filters rapid repeated clicks, so a quick double tap does not flip
    // the switch twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOperateAdClick();
      }
    });
    // The switch itself gets no listener here; its state changes only through the bar's click
    // handler.
    view = finder.findRequiredView(source, R.id.advanced_recommend_operate_ad_checkbox, "field 'mOperateAdCheckBox'");
    target.mOperateAdCheckBox = finder.<SwitchButton>castView(view, R.id.advanced_recommend_operate_ad_checkbox, "field 'mOperateAdCheckBox'");
    view = finder.findRequiredView(source, R.id.advanced_gov_sites_bar, "field 'mGovSitesBar' and method 'onGovSitesBarClick'");
    target.mGovSitesBar = finder.<LinearLayout>castView(view, R.id.advanced_gov_sites_bar, "field 'mGovSitesBar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGovSitesBarClick();
      }
    });
    view = finder.findRequiredView(source, R.id.advanced_gov_sites_checkbox, "field 'mGovSitesCheckBox'");
    target.mGovSitesCheckBox = finder.<SwitchButton>castView(view, R.id.advanced_gov_sites_checkbox, "field 'mGovSitesCheckBox'");
  }

  /**
   * Nulls each field set in bind. The click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.titleBarLayout = null;
    target.mOperateAd = null;
    target.mOperateAdCheckBox = null;
    target.mGovSitesBar = null;
    target.mGovSitesCheckBox = null;
  }
}
