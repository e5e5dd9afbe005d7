/*
 * Turns the system's current-connection data into a WifiAccessPoint linked to the latest check. It
 * also maps WifiConnectManager failure codes to -203 through -206, with -200 for any other value.
 */
package pelmelix.wifi.core;

import android.net.wifi.WifiInfo;

import pelmelix.bg.module.wificonnect.WifiConnectManager;
import pelmelix.bg.module.wificonnect.WifiEntry;

public class WifiInfoConverter {

	/** A network of the same name in the check results becomes the target. */
	public static WifiAccessPoint toAccessPoint(WifiInfo info) {
		String ssid = info != null && info.getSSID() != null ? info.getSSID() : "";
		// WifiInfo reports the SSID in quotes, so "Cafe" with its quotes becomes Cafe. The length
		// check keeps a single quote character, which both starts and ends with a quote, away from
		// substring(1, 0), which would throw.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		WifiAccessPoint ap = new WifiAccessPoint(ssid);
		ap.SSID = ssid;
		if (info != null) {
			ap.BSSID = info.getBSSID() != null ? info.getBSSID() : "";
			ap.level = info.getRssi();
		}
		for (WifiEntry entry : WifiScanState.getResultList()) {
			if (ssid.equals(entry.ssid)) {
				ap.setTarget(entry);
				break;
			}
		}
		return ap;
	}

	public static int toErrorCode(int retCode) {
		switch (retCode) {
		case WifiConnectManager.ERROR_TIMEOUT:
			return -203;
		case WifiConnectManager.ERROR_ADD_NETWORK:
			return -204;
		case WifiConnectManager.ERROR_ENABLE_NETWORK:
			return -205;
		case WifiConnectManager.ERROR_UNSUPPORTED:
			return -206;
		default:
			return -200;
		}
	}
}
