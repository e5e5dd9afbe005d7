/*
 * Connects a BottomNavBarLayout to the views of its inflated layout. bind looks up each required
 * view by id in source and casts it wherever the field type is narrower than View. It stores the
 * view on the target and gives five of the views debounced click listeners that call the target's
 * handler methods. unbind clears the same eleven fields that bind set.
 */
package com.veltetor.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veltetor.R;

public class BottomNavBarLayout$$ViewBinder<T extends BottomNavBarLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is used only in the error ButterKnife raises when the id is missing
    // from source, so binding fails at once instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.bottom_nav_bar_container, "field 'mContainer'");
    target.mContainer = view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'mBackButton' and method 'onGoBackClick'");
    // The cast view and the view that receives the listener below are the same object, so the
    // field and the click target always match.
    target.mBackButton = finder.castView(view, R.id.btn_back, "field 'mBackButton'");
    // DebouncingOnClickListener filters rapid repeated clicks, so a burst of taps reaches
    // onGoBackClick once rather than several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onGoBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_forward_or_stop, "field 'mStopOrForwardButton' and method 'onForwardOrStopButtonClick'");
    target.mStopOrForwardButton = finder.castView(view, R.id.btn_forward_or_stop, "field 'mStopOrForwardButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onForwardOrStopButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_show_menu, "field 'mShowMenuButton' and method 'onShowMenuButtonClick'");
    target.mShowMenuButton = finder.castView(view, R.id.btn_show_menu, "field 'mShowMenuButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onShowMenuButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_homepage, "field 'mHomePageButton' and method 'onHomePageButtonClick'");
    target.mHomePageButton = finder.castView(view, R.id.btn_homepage, "field 'mHomePageButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onHomePageButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_tab_switch, "field 'mTabSwitchButton' and method 'onTabSwitchButtonClick'");
    // No cast is needed because mTabSwitchButton is declared as a plain View; its image and count
    // indicator are separate fields bound below.
    target.mTabSwitchButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onTabSwitchButtonClick();
      }
    });
    // The remaining views get no listeners; they are only stored so the layout can change their
    // visibility, images, text and colors.
    view = finder.findRequiredView(source, R.id.menu_indicator, "field 'mMenu_indicator'");
    target.mMenu_indicator = finder.castView(view, R.id.menu_indicator, "field 'mMenu_indicator'");
    view = finder.findRequiredView(source, R.id.btn_tab_switch_image, "field 'mTabSwitchImage'");
    target.mTabSwitchImage = finder.castView(view, R.id.btn_tab_switch_image, "field 'mTabSwitchImage'");
    view = finder.findRequiredView(source, R.id.tab_count_indicator, "field 'mTabCountIndicator'");
    target.mTabCountIndicator = finder.castView(view, R.id.tab_count_indicator, "field 'mTabCountIndicator'");
    view = finder.findRequiredView(source, R.id.incognito_icon, "field 'mIncogintoImage'");
    target.mIncogintoImage = finder.castView(view, R.id.incognito_icon, "field 'mIncogintoImage'");
    view = finder.findRequiredView(source, R.id.bottom_nav_bar_divider, "field 'mDivider'");
    target.mDivider = view;
  }

  /**
   * Nulls every field set by bind so the target no longer holds the views; the click listeners
   * attached in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mContainer = null;
    target.mBackButton = null;
    target.mStopOrForwardButton = null;
    target.mShowMenuButton = null;
    target.mHomePageButton = null;
    target.mTabSwitchButton = null;
    target.mMenu_indicator = null;
    target.mTabSwitchImage = null;
    target.mTabCountIndicator = null;
    target.mIncogintoImage = null;
    target.mDivider = null;
  }
}
