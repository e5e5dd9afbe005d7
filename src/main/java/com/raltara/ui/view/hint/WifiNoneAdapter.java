/*
 * Hint line for the no-Wi-Fi state; show and hide come from HintAdapter.
 */
package com.raltara.ui.view.hint;

import android.content.Context;

import pelmelix.wifi.core.NoneViewHandler;

public class WifiNoneAdapter extends HintAdapter {
	private NoneViewHandler presenter;

	public WifiNoneAdapter(Context context) {
		super(context);
	}

	public void registerPresenter(NoneViewHandler presenter) {
		this.presenter = presenter;
	}
}
