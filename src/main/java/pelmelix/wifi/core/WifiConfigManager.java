package pelmelix.wifi.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

import pelmelix.commonWifi.PELMELIXContext;

/**
 * 系统中已保存的 wifi 配置的查询与禁用
 */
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

	/** 返回 ssid 对应的已保存配置，没有时返回 null */
	static WifiConfiguration findConfig(String ssid) {
		List<WifiConfiguration> configs = null;
		try {
			configs = wifiManager().getConfiguredNetworks();
		} catch (SecurityException e) {
			WifiLog.log("getConfiguredNetworks " + e);
		}
		if (configs != null && ssid != null) {
			for (WifiConfiguration config : configs) {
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

	/** 禁用该 ssid 的配置，系统不再自动连它 */
	public void disableSsid(String ssid) {
		WifiConfiguration config = findConfig(ssid);
		if (config != null) {
			wifiManager().disableNetwork(config.networkId);
		}
	}

	/** 断开当前正在连接(或已连接)的网络 */
	public void cancelCurrent() {
		wifiManager().disconnect();
	}

	/** 有定位权限时，打开 GPS 才能让扫描有结果，这时才提示 */
	public boolean isLocationHintEnabled() {
		return PELMELIXContext.getApplicaionContext().checkCallingOrSelfPermission(
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean isScanAlwaysAvailable() {
		return wifiManager().isScanAlwaysAvailable();
	}
}
