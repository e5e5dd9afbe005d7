/*
 * Connects a RestoreBrowserTooltipLayout to its inflated views. bind looks up four views by id,
 * stores them in the target's fields, and sends clicks on the text, dismiss and restore views to
 * the matching target methods. unbind clears those fields again. Each lookup carries a description
 * naming the field and method, which ButterKnife puts in its error when the id is not found.
 */
package com.veltetor.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veltetor.R;

public class RestoreBrowserTooltipLayout$$ViewBinder<T extends RestoreBrowserTooltipLayout>
		implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.text, "field 'mText' and method 'onRestoreTextClick'");
		target.mText = finder.castView(view, R.id.text, "field 'mText'");
		// The debouncing listener ignores a click that arrives while an earlier one is still
		// pending, so a quick double tap calls onRestoreTextClick once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
					View p0
			) {
				target.onRestoreTextClick();
			}
		});
		view = finder.findRequiredView(source, R.id.btn_dismiss, "field 'mDismissView' and method 'onDismissBtnClick'");
		target.mDismissView = finder.castView(view, R.id.btn_dismiss, "field 'mDismissView'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
					View p0
			) {
				target.onDismissBtnClick();
			}
		});
		view = finder.findRequiredView(source, R.id.top_line, "field 'mTopLine'");
		target.mTopLine = view;
		view = finder.findRequiredView(source, R.id.btn_restore, "field 'mRestoreBtn' and method 'onRestoreBtnClick'");
		target.mRestoreBtn = finder.castView(view, R.id.btn_restore, "field 'mRestoreBtn'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
					View p0
			) {
				target.onRestoreBtnClick();
			}
		});
	}

	/**
	 * Only the four fields are cleared; the click listeners set in bind stay on the views.
	 */
	@Override public void unbind(T target) {
		target.mText = null;
		target.mDismissView = null;
		target.mTopLine = null;
		target.mRestoreBtn = null;
	}
}
