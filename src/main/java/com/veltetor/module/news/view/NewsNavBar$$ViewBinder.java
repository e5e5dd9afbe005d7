/*
 * Connects a NewsNavBar to the views of its inflated layout. bind looks up each required id under
 * source, casts it to the field's type and stores it on the target. For the back, comment text,
 * comment icon, share and more views it also installs a click listener that forwards to the
 * matching target method. unbind clears the same ten fields, and bind must run after the layout is
 * inflated because every lookup is required.
 */
package com.veltetor.module.news.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veltetor.R;

// Generated code from Butter Knife. Do not modify!
public class NewsNavBar$$ViewBinder<T extends NewsNavBar> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The description names both the field and the method, so a missing or mistyped view reports
    // which binding needed it; the same view object is then cast, stored and given the listener.
    View view = finder.findRequiredView(source, R.id.btn_back, "field 'mBackBtn' and method 'onGoBackClick'");
    target.mBackBtn = finder.castView(view, R.id.btn_back, "field 'mBackBtn'");
    // Butter Knife's debouncing listener drops a repeat click that arrives before the first one
    // has been dispatched, so a double tap does not call onGoBackClick twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGoBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.comment_des_parent, "field 'mCommentDescParent' and method 'clickCommentDescParent'");
    target.mCommentDescParent = finder.castView(view, R.id.comment_des_parent, "field 'mCommentDescParent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickCommentDescParent();
      }
    });
    // Views that only display content are cast and stored in one expression and get no listener.
    target.mCommentDescTv = finder.castView(finder.findRequiredView(source, R.id.comment_desc_tv, "field 'mCommentDescTv'"), R.id.comment_desc_tv, "field 'mCommentDescTv'");
    view = finder.findRequiredView(source, R.id.comment_pic_parent, "field 'mCommentPicParent' and method 'clickCommentPicParent'");
    target.mCommentPicParent = finder.castView(view, R.id.comment_pic_parent, "field 'mCommentPicParent'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickCommentPicParent();
      }
    });
    target.mCommentPicImg = finder.castView(finder.findRequiredView(source, R.id.comment_pic_img, "field 'mCommentPicImg'"), R.id.comment_pic_img, "field 'mCommentPicImg'");
    target.mCommentCount = finder.castView(finder.findRequiredView(source, R.id.comment_pic_tv, "field 'mCommentCount'"), R.id.comment_pic_tv, "field 'mCommentCount'");
    view = finder.findRequiredView(source, R.id.btn_share, "field 'mShareBtn' and method 'showSharePopup'");
    target.mShareBtn = finder.castView(view, R.id.btn_share, "field 'mShareBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showSharePopup();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_more, "field 'mNavMore' and method 'clickNavMore'");
    target.mNavMore = finder.castView(view, R.id.btn_more, "field 'mNavMore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickNavMore();
      }
    });
    // The container and divider are plain View fields, so they are stored without a cast.
    target.mContainer = finder.findRequiredView(source, R.id.bottom_nav_bar_container, "field 'mContainer'");
    target.mDivider = finder.findRequiredView(source, R.id.bottom_nav_bar_divider, "field 'mDivider'");
  }

  @Override public void unbind(T target) {
    // Clears every field set in bind, including those without listeners; the click listeners
    // themselves are left on the views.
    target.mBackBtn = null;
    target.mCommentDescParent = null;
    target.mCommentDescTv = null;
    target.mCommentPicParent = null;
    target.mCommentPicImg = null;
    target.mCommentCount = null;
    target.mShareBtn = null;
    target.mNavMore = null;
    target.mContainer = null;
    target.mDivider = null;
  }
}
