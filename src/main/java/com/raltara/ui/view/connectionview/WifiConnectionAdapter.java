package com.raltara.ui.view.connectionview;

import android.content.Context;

import com.raltara.ui.view.hint.HintAdapter;

import pelmelix.wifi.core.ConnectionViewHandler;

/**
 * 列表上方的连接状态行：连接中、认证、获取IP、已连接
 */
public class WifiConnectionAdapter extends HintAdapter {
	private ConnectionViewHandler presenter;

	public WifiConnectionAdapter(Context context) {
		super(context);
	}

	public void registerPresenter(ConnectionViewHandler presenter) {
		this.presenter = presenter;
	}

	public void showState(String name, String ssid) {
		show(getHint(name, ssid));
	}
}
