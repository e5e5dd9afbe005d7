/*
 * Banner hint line; show and hide come from HintAdapter, and the presenter is kept through
 * registerPresenter.
 */
package com.raltara.ui.view.hint;

import android.content.Context;

import pelmelix.wifi.core.BannerViewHandler;

public class WifiBannerAdapter extends HintAdapter {
	private BannerViewHandler presenter;

	public WifiBannerAdapter(Context context) {
		super(context);
	}

	public void registerPresenter(BannerViewHandler presenter) {
		this.presenter = presenter;
	}
}
