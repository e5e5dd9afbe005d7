/*
 * Hint line that, when tapped, asks the registered presenter to turn Wi-Fi on.
 */
package com.raltara.ui.view.hint;

import android.content.Context;
import android.view.View;

import pelmelix.wifi.core.SwitchViewHandler;

public class WifiSwitchAdapter extends HintAdapter {
	private SwitchViewHandler presenter;

	public WifiSwitchAdapter(Context context) {
		super(context);
		hintView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before registerPresenter do nothing.
				if (presenter != null) {
					presenter.enableWifi(v.getContext());
				}
			}
		});
	}

	public void registerPresenter(SwitchViewHandler presenter) {
		this.presenter = presenter;
	}
}
