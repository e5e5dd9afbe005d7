/*
 * Wraps the system WifiManager for saved networks. findConfig looks a network up by SSID, and the
 * instance methods disable it, drop the current connection, or read location and scan settings.
 * Each call gets WifiManager through PELMELIXContext, so if init has not run, the context is null
 * and the call throws.
 */
package pelmelix.wifi.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

import pelmelix.commonWifi.PELMELIXContext;

public class WifiConfigManager {
	private static WifiConfigManager instance;

	public static synchronized WifiConfigManager getInstance() {
		if (instance == null) {
			instance = new WifiConfigManager();
		}
		return instance;
	}

	private static WifiManager wifiManager() {
		return (WifiManager) PELMELIXContext.getApplicaionContext().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/** Null when ssid has no saved configuration. */
	static WifiConfiguration findConfig(String ssid) {
		// A SecurityException is logged and handled like having no saved networks, so the lookup
		// returns null.
		List<WifiConfiguration> configs = null;
		try {
			configs = wifiManager().getConfiguredNetworks();
		} catch (SecurityException e) {
			WifiLog.log("getConfiguredNetworks " + e);
		}
		if (configs != null && ssid != null) {
			for (WifiConfiguration config : configs) {
				// Saved SSIDs are usually wrapped in quotes, so Home is stored as "Home" with the
				// quote marks. The plain compare also matches an SSID stored without them. The
				// first match wins.
				if (("\"" + ssid + "\"").equals(config.SSID) || ssid.equals(config.SSID)) {
					return config;
				}
			}
		}
		return null;
	}

	public static boolean isConfigured(String ssid) {
		return findConfig(ssid) != null;
	}

	/** The system then no longer joins this network by itself. */
	public void disableSsid(String ssid) {
		WifiConfiguration config = findConfig(ssid);
		if (config != null) {
			wifiManager().disableNetwork(config.networkId);
		}
	}

	public void cancelCurrent() {
		wifiManager().disconnect();
	}

	/**
	 * With the location permission, scans give results only with GPS on, so only then is the hint
	 * shown.
	 */
	public boolean isLocationHintEnabled() {
		return PELMELIXContext.getApplicaionContext().checkCallingOrSelfPermission(
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean isScanAlwaysAvailable() {
		return wifiManager().isScanAlwaysAvailable();
	}
}
