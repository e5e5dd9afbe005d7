package pelmelix.wifi.core;

import com.raltara.ui.view.hint.WifiWaitingAdapter;

/**
 * Shows the waiting hint from the start of a scan until the first check result.
 */
public class WaitingViewHandler implements WifiViewHandler, WifiController.StateListener {
	private final WifiWaitingAdapter adapter;

	public WaitingViewHandler(WifiWaitingAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckResult(int count) {
		adapter.hide();
	}

	@Override
	public void onScanStarted() {
		if (WifiScanState.getResultCount() == 0) {
			adapter.show(adapter.getHint("pelmelix_wifi_waiting"));
		}
	}

	@Override
	public void onWifiDisabled() {
		adapter.hide();
	}

	@Override
	public void onWifiEnabled() {
	}
}
