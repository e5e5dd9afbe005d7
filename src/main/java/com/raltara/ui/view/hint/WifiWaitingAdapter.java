/*
 * Hint line for the waiting state; show and hide come from HintAdapter.
 */
package com.raltara.ui.view.hint;

import android.content.Context;

import pelmelix.wifi.core.WaitingViewHandler;

public class WifiWaitingAdapter extends HintAdapter {
	private WaitingViewHandler presenter;

	public WifiWaitingAdapter(Context context) {
		super(context);
	}

	public void registerPresenter(WaitingViewHandler presenter) {
		this.presenter = presenter;
	}
}
