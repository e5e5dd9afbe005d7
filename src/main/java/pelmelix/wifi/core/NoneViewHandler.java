package pelmelix.wifi.core;

import com.raltara.ui.view.hint.WifiNoneAdapter;

/**
 * Shows a hint when a check finds no Wi-Fi nearby, and another when scanning is impossible (-3).
 */
public class NoneViewHandler implements WifiViewHandler, WifiController.StateListener {
	private final WifiNoneAdapter adapter;

	public NoneViewHandler(WifiNoneAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckResult(int count) {
		if (count == -3) {
			adapter.show(adapter.getHint("pelmelix_wifi_cannot_scan"));
		} else if (WifiScanState.getResultCount() == 0) {
			adapter.show(adapter.getHint("pelmelix_wifi_none"));
		} else {
			adapter.hide();
		}
	}

	@Override
	public void onScanStarted() {
	}

	@Override
	public void onWifiDisabled() {
		adapter.hide();
	}

	@Override
	public void onWifiEnabled() {
	}
}
