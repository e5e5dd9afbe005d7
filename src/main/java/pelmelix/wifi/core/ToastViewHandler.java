/*
 * Shows a toast only for the two final connection outcomes: a success with the SSID and a failure
 * with its numeric error code. Every other WifiController callback is ignored.
 */
package pelmelix.wifi.core;

import com.raltara.ui.view.hint.WifiToastAdapter;

public class ToastViewHandler implements WifiViewHandler, WifiController.ConnectionCallback {
	private final WifiToastAdapter adapter;

	public ToastViewHandler(WifiToastAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onConnecting(WifiAccessPoint info) {
	}

	@Override
	public void onConnected(WifiAccessPoint info) {
		adapter.show("pelmelix_wifi_connected", info.SSID);
	}

	@Override
	public void onConnectProgress(int stage, WifiAccessPoint info) {
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onConnectFailed(int errorCode) {
		adapter.show("pelmelix_wifi_connect_failed", errorCode);
	}

	@Override
	public void onWifiOn() {
	}

	@Override
	public void onWifiOff() {
	}

	@Override
	public void onWifiDisabled() {
	}
}
