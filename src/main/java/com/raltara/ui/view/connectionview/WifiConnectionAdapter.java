/*
 * Hint line for the connection state; showState formats the named string resource with the
 * network's SSID and shows it through the inherited hint view.
 */
package com.raltara.ui.view.connectionview;

import android.content.Context;

import com.raltara.ui.view.hint.HintAdapter;

import pelmelix.wifi.core.ConnectionViewHandler;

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
