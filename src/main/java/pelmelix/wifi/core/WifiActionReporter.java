/*
 * Every method is static and only builds a message for WifiLog, so nothing appears unless WifiLog
 * is enabled. The connection methods take the matched WifiEntry and accept null, which is logged
 * as the SSID null.
 */
package pelmelix.wifi.core;

import pelmelix.bg.module.wificonnect.WifiEntry;

/**
 * Stand-in for the Wi-Fi SDK's action statistics: it keeps no data and only writes each action to
 * WifiLog.
 */
public class WifiActionReporter {

	/**
	 * Differs from recordEvent and recordCheckResult only in the message prefix.
	 */
	public static void saveActionData(int action) {
		WifiLog.log("action " + action);
	}

	public static void recordEvent(int action) {
		WifiLog.log("event " + action);
	}

	public static void recordCheckResult(int action) {
		WifiLog.log("check result " + action);
	}

	public static void onConnecting(WifiEntry wifi) {
		WifiLog.log("connecting " + (wifi != null ? wifi.ssid : null));
	}

	public static void onConnectProgress(WifiEntry wifi) {
		WifiLog.log("connect progress " + (wifi != null ? wifi.ssid : null));
	}

	public static void onConnected(WifiEntry wifi) {
		WifiLog.log("connected " + (wifi != null ? wifi.ssid : null));
	}

	public static void onFailed(int errorCode) {
		WifiLog.log("connect failed " + errorCode);
	}

	public static void onCancel() {
		WifiLog.log("connect cancelled");
	}

	public static void onWifiDisabled() {
		WifiLog.log("wifi disabled");
	}

	public static void onDestroy() {
		WifiLog.log("reporter destroyed");
	}
}
