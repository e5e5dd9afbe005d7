package com.raltara.ui.view.hint;

import android.content.Context;

import pelmelix.wifi.core.WaitingViewHandler;

/**
 * 列表上方的提示行，由 WaitingViewHandler 控制显示
 */
public class WifiWaitingAdapter extends HintAdapter {
	private WaitingViewHandler presenter;

	public WifiWaitingAdapter(Context context) {
		super(context);
	}

	public void registerPresenter(WaitingViewHandler presenter) {
		this.presenter = presenter;
	}
}
