/*
 * Binds the default-browser screen's seven fields and attaches its only click handler, on the
 * start-setting bar, which calls onStartSettingDefaultBrowserBarClick. findRequiredView fails when
 * an id is absent, so bind needs the layout set first. unbind clears all seven fields.
 */
package com.veltetor.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veltetor.R;
import com.veltetor.view.TitleBarLayout;

public class DefaultBrowserSettingsActivity$$ViewBinder<T extends DefaultBrowserSettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_root_view, "field 'mContentRootView'");
    target.mContentRootView = finder.<ViewGroup>castView(view, R.id.content_root_view, "field 'mContentRootView'");
    view = finder.findRequiredView(source, R.id.set_default_bar, "field 'mSetDefaultBar'");
    // mSetDefaultBar is stored as a plain View with no listener; only the start-setting bar below
    // reacts to taps.
    target.mSetDefaultBar = view;
    view = finder.findRequiredView(source, R.id.start_setting_default_browser_bar, "field 'mStartSettingBar' and method 'onStartSettingDefaultBrowserBarClick'");
    target.mStartSettingBar = view;
    // The debouncing listener filters rapid repeated taps, so one double tap does not open two
    // settings screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStartSettingDefaultBrowserBarClick();
      }
    });
    view = finder.findRequiredView(source, R.id.default_browser_action_label, "field 'mDefaultBrowserActionLabel'");
    // The cast fails with an error naming this field if the view under this id is not a TextView.
    target.mDefaultBrowserActionLabel = finder.<TextView>castView(view, R.id.default_browser_action_label, "field 'mDefaultBrowserActionLabel'");
    view = finder.findRequiredView(source, R.id.illustration_image, "field 'mIllustrationImageView'");
    target.mIllustrationImageView = finder.<ImageView>castView(view, R.id.illustration_image, "field 'mIllustrationImageView'");
    view = finder.findRequiredView(source, R.id.steps, "field 'mSteps'");
    target.mSteps = finder.<TextView>castView(view, R.id.steps, "field 'mSteps'");
    view = finder.findRequiredView(source, R.id.titlebar, "field 'titleBarLayout'");
    target.titleBarLayout = finder.<TitleBarLayout>castView(view, R.id.titlebar, "field 'titleBarLayout'");
  }

  /**
   * Nulls every field set in bind. The listener stays on the start-setting bar's view.
   */
  @Override public void unbind(T target) {
    target.mContentRootView = null;
    target.mSetDefaultBar = null;
    target.mStartSettingBar = null;
    target.mDefaultBrowserActionLabel = null;
    target.mIllustrationImageView = null;
    target.mSteps = null;
    target.titleBarLayout = null;
  }
}
