package pelmelix.wifi.core;

import com.raltara.ui.view.hint.WifiNoneAdapter;

/**
 * 检测完成而附近没有 wifi 时显示提示，不能扫描(-3)时显示无法扫描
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
