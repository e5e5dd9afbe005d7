/*
 * Maps WifiController connection callbacks onto a single status row. Each event replaces the shown
 * state, which is named by a resource key and carries the SSID. onConnected keeps the row visible
 * with the connected text, while onWifiOn and onWifiDisabled leave it unchanged.
 */
package pelmelix.wifi.core;

import com.raltara.ui.view.connectionview.WifiConnectionAdapter;

/**
 * Connection status row: connecting, authenticating (1), obtaining an IP address (2), connected.
 * Hidden on failure, cancel or Wi-Fi off.
 */
public class ConnectionViewHandler implements WifiViewHandler, WifiController.ConnectionCallback {
	private final WifiConnectionAdapter adapter;

	public ConnectionViewHandler(WifiConnectionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onConnecting(WifiAccessPoint info) {
		adapter.showState("pelmelix_wifi_connecting", info.SSID);
	}

	@Override
	public void onConnected(WifiAccessPoint info) {
		adapter.showState("pelmelix_wifi_connected", info.SSID);
	}

	@Override
	public void onConnectProgress(int stage, WifiAccessPoint info) {
		if (stage == 1) {
			adapter.showState("pelmelix_wifi_authenticating", info.SSID);
		} else if (stage == 2) {
			adapter.showState("pelmelix_wifi_obtaining_ip", info.SSID);
		} else {
			// Any other stage, for example 0 or 3, falls back to the plain connecting text.
			adapter.showState("pelmelix_wifi_connecting", info.SSID);
		}
	}

	@Override
	public void onCancelled() {
		adapter.hide();
	}

	@Override
	public void onConnectFailed(int errorCode) {
		adapter.hide();
	}

	@Override
	public void onWifiOn() {
	}

	@Override
	public void onWifiOff() {
		adapter.hide();
	}

	@Override
	public void onWifiDisabled() {
	}
}
