/*
 * Connects the nine @Bind fields of NavSiteEditView to views found in the source by id. Plain View
 * fields receive the found view directly. The DragGridView, TextView and ImageView fields go
 * through castView to reach their declared type. Every lookup is required, so a layout lacking any
 * of these ids fails during bind, and unbind sets all nine fields back to null.
 */
package com.veltetor.homepages.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veltetor.R;
import com.veltetor.homepages.navsitemanager.DragGridView;

public class NavSiteEditView$$ViewBinder<T extends NavSiteEditView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the target field in the error raised when the view is missing.
    view = finder.findRequiredView(source, R.id.move_desktop, "field 'mDeskTopView'");
    target.mDeskTopView = view;
    view = finder.findRequiredView(source, R.id.home_edit_site_grid, "field 'mDragGridView'");
    // castView converts the found view to the field's type, here DragGridView.
    target.mDragGridView = finder.castView(view, R.id.home_edit_site_grid, "field 'mDragGridView'");
    view = finder.findRequiredView(source, R.id.close_navsite_edit_page_ll, "field 'mClosePageView'");
    target.mClosePageView = view;
    view = finder.findRequiredView(source, R.id.done_text, "field 'mDoneText'");
    target.mDoneText = finder.castView(view, R.id.done_text, "field 'mDoneText'");
    view = finder.findRequiredView(source, R.id.divider_bottom, "field 'mBottomDivider'");
    target.mBottomDivider = view;
    view = finder.findRequiredView(source, R.id.divider_top, "field 'mTopDivider'");
    target.mTopDivider = view;
    view = finder.findRequiredView(source, R.id.top_shortcut_img, "field 'mTopShortcutImg'");
    target.mTopShortcutImg = finder.castView(view, R.id.top_shortcut_img, "field 'mTopShortcutImg'");
    view = finder.findRequiredView(source, R.id.top_shortcut_text, "field 'mTopShortcutText'");
    target.mTopShortcutText = finder.castView(view, R.id.top_shortcut_text, "field 'mTopShortcutText'");
    view = finder.findRequiredView(source, R.id.home_nav_sites_edit_container, "field 'mHomeEditContainer'");
    target.mHomeEditContainer = view;
  }

  @Override public void unbind(T target) {
    target.mDeskTopView = null;
    target.mDragGridView = null;
    target.mClosePageView = null;
    target.mDoneText = null;
    target.mBottomDivider = null;
    target.mTopDivider = null;
    target.mTopShortcutImg = null;
    target.mTopShortcutText = null;
    target.mHomeEditContainer = null;
  }
}
