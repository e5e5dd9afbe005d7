package com.raltara.ui.view.hint;

import android.content.Context;

import pelmelix.wifi.core.BannerViewHandler;

/**
 * 列表上方的提示行，由 BannerViewHandler 控制显示
 */
public class WifiBannerAdapter extends HintAdapter {
	private BannerViewHandler presenter;

	public WifiBannerAdapter(Context context) {
		super(context);
	}

	public void registerPresenter(BannerViewHandler presenter) {
		this.presenter = presenter;
	}
}
