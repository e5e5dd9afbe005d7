/*
 * Connects a TabSwitcherPanelLayout to its inflated views. bind stores six views in the target's
 * fields and wires clicks on the new-tab button, the close-all button and the panel root to the
 * target's handlers through debouncing listeners. unbind clears the six fields.
 */
package com.veltetor.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veltetor.R;

public class TabSwitcherPanelLayout$$ViewBinder<T extends TabSwitcherPanelLayout>
		implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.btn_new_tab, "field 'mNewTabButton' and method 'onNewTabButtonClick'");
		target.mNewTabButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
					View p0
			) {
				target.onNewTabButtonClick();
			}
		});
		view = finder.findRequiredView(source, R.id.btn_close_all_tabs, "field 'mCloseAllTabsButton' and method 'onCloseAllTabsButtonClick'");
		target.mCloseAllTabsButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
					View p0
			) {
				target.onCloseAllTabsButtonClick();
			}
		});
		view = finder.findRequiredView(source, R.id.content, "field 'mContentView'");
		target.mContentView = view;
		view = finder.findRequiredView(source, R.id.text_new_tab, "field 'mNewTabText'");
		// castView converts the found view to the field's type and fails with the given
		// description if the layout holds a view of another type there.
		target.mNewTabText = finder.castView(view, R.id.text_new_tab, "field 'mNewTabText'");
		view = finder.findRequiredView(source, R.id.img_new_tab, "field 'mNewTabImage'");
		target.mNewTabImage = finder.castView(view, R.id.img_new_tab, "field 'mNewTabImage'");
		view = finder.findRequiredView(source, R.id.tabs_recyclerview, "field 'mRecyclerView'");
		target.mRecyclerView = finder.castView(view, R.id.tabs_recyclerview, "field 'mRecyclerView'");
		// This id is set on the panel itself in init before binding, so the lookup finds the root
		// view. Only a click handler is attached and no field is stored, which is why unbind has
		// nothing to clear for it.
		view = finder.findRequiredView(source, R.id.tab_switcher_panel, "method 'onOutsideTabSwitcherPanelClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
					View p0
			) {
				target.onOutsideTabSwitcherPanelClick();
			}
		});
	}

	/**
	 * Clearing the fields leaves the click listeners from bind on their views.
	 */
	@Override public void unbind(T target) {
		target.mNewTabButton = null;
		target.mCloseAllTabsButton = null;
		target.mContentView = null;
		target.mNewTabText = null;
		target.mNewTabImage = null;
		target.mRecyclerView = null;
	}
}
