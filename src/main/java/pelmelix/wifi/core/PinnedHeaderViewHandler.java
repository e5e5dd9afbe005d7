/*
 * Keeps a WifiPinnedHeaderAdapter in step with WifiScanState and with connection callbacks. The
 * adapter's list is replaced from the shared result list or emptied when Wi-Fi is disabled. Its
 * connected SSID is set on success and cleared on failure, and the other callbacks do nothing.
 */
package pelmelix.wifi.core;

import com.raltara.ui.view.listview.WifiPinnedHeaderAdapter;

import java.util.ArrayList;

import pelmelix.bg.module.wificonnect.WifiEntry;

/**
 * Check results refresh the list, a connection marks the current network, and a tapped network goes
 * to WifiController to connect.
 */
public class PinnedHeaderViewHandler implements WifiViewHandler, WifiController.StateListener,
		WifiController.ConnectionCallback {
	private final WifiPinnedHeaderAdapter adapter;

	public PinnedHeaderViewHandler(WifiPinnedHeaderAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * The entry becomes the access point's target, so WifiFilterHelper.shouldReport accepts this
	 * connection. The password is passed to WifiController unchanged.
	 */
	public void connect(WifiEntry entry, String password) {
		WifiAccessPoint ap = new WifiAccessPoint(entry.ssid);
		ap.SSID = entry.ssid;
		ap.BSSID = entry.bssid;
		ap.level = entry.level;
		ap.setTarget(entry);
		WifiController.getInstance().connectWifi(ap, password);
	}

	@Override
	public void onCheckResult(int count) {
		// -3 means no scan was possible, so the previous list stays on screen.
		if (count != -3) {
			adapter.setWifiList(WifiScanState.getResultList());
		}
	}

	@Override
	public void onScanStarted() {
	}

	@Override
	public void onWifiDisabled() {
		adapter.setWifiList(new ArrayList<WifiEntry>());
	}

	@Override
	public void onWifiEnabled() {
	}

	@Override
	public void onConnecting(WifiAccessPoint info) {
	}

	@Override
	public void onConnected(WifiAccessPoint info) {
		adapter.setConnectedSsid(info.SSID);
	}

	@Override
	public void onConnectProgress(int stage, WifiAccessPoint info) {
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onConnectFailed(int errorCode) {
		adapter.setConnectedSsid(null);
	}

	@Override
	public void onWifiOn() {
	}

	@Override
	public void onWifiOff() {
	}
}
