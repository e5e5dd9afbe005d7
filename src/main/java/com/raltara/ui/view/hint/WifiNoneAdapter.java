package com.raltara.ui.view.hint;

import android.content.Context;

import pelmelix.wifi.core.NoneViewHandler;

/**
 * 列表上方的提示行，由 NoneViewHandler 控制显示
 */
public class WifiNoneAdapter extends HintAdapter {
	private NoneViewHandler presenter;

	public WifiNoneAdapter(Context context) {
		super(context);
	}

	public void registerPresenter(NoneViewHandler presenter) {
		this.presenter = presenter;
	}
}
