/*
 * Connects a NewsMoreWindow to the views of its inflated popup layout. bind looks up each required
 * view by id in source and stores it in the matching package-visible field. It gives the four
 * action buttons and the two dismiss areas a debouncing click listener that calls the target's
 * handler. unbind clears the same nine fields.
 */
package com.veltetor.module.news.view;

import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veltetor.R;
import com.veltetor.widget.wordsizebar.RangeBar;

public class NewsMoreWindow$$ViewBinder<T extends com.veltetor.module.news.view.NewsMoreWindow> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when the id is absent from source. The description string only feeds
   * that error message, and the View it returns is then cast and reused for the listener.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.news_menu_night_mode, "field 'mNightBtn' and method 'changeNightMode'");
    target.mNightBtn = finder.castView(view, R.id.news_menu_night_mode, "field 'mNightBtn'");
    // ButterKnife's DebouncingOnClickListener collapses rapid repeat clicks, so a fast double tap
    // on the toggle calls changeNightMode once instead of flipping the mode twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changeNightMode();
      }
    });
    view = finder.findRequiredView(source, R.id.news_menu_no_image_mode, "field 'mNoImageMode' and method 'changeNoImageMode'");
    target.mNoImageMode = finder.castView(view, R.id.news_menu_no_image_mode, "field 'mNoImageMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.changeNoImageMode();
      }
    });
    view = finder.findRequiredView(source, R.id.news_menu_refresh, "field 'mRefresh' and method 'refresh'");
    target.mRefresh = finder.castView(view, R.id.news_menu_refresh, "field 'mRefresh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.refresh();
      }
    });
    view = finder.findRequiredView(source, R.id.news_menu_add_fav, "field 'mAddFav' and method 'addFavorite'");
    target.mAddFav = finder.castView(view, R.id.news_menu_add_fav, "field 'mAddFav'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addFavorite();
      }
    });
    view = finder.findRequiredView(source, R.id.news_word_size_bar, "field 'mRangeBar'");
    target.mRangeBar = finder.castView(view, R.id.news_word_size_bar, "field 'mRangeBar'");
    // mContentView, mPopHideView, mShadeView and mDividerView are declared as plain View, so they
    // are assigned directly without castView.
    view = finder.findRequiredView(source, R.id.news_more_pop_function, "field 'mContentView'");
    target.mContentView = view;
    view = finder.findRequiredView(source, R.id.news_more_pop_hide, "field 'mPopHideView' and method 'dismissNewsMoreWindow'");
    target.mPopHideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.dismissNewsMoreWindow();
      }
    });
    // The shadow and the hide area are both wired to dismissNewsMoreWindow, so tapping either one
    // closes the popup.
    view = finder.findRequiredView(source, R.id.news_more_pop_shadow, "field 'mShadeView' and method 'dismissNewsMoreWindow'");
    target.mShadeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.dismissNewsMoreWindow();
      }
    });
    view = finder.findRequiredView(source, R.id.news_more_divider, "field 'mDividerView'");
    target.mDividerView = view;
  }

  /**
   * Clears exactly the nine fields that bind assigned, in the same order.
   */
  @Override public void unbind(T target) {
    target.mNightBtn = null;
    target.mNoImageMode = null;
    target.mRefresh = null;
    target.mAddFav = null;
    target.mRangeBar = null;
    target.mContentView = null;
    target.mPopHideView = null;
    target.mShadeView = null;
    target.mDividerView = null;
  }
}
