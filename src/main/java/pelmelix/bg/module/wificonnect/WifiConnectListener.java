package pelmelix.bg.module.wificonnect;

import java.util.List;

/**
 * Check and connect results from WifiConnectManager.
 */
public interface WifiConnectListener {
	void onCheckResult(int retCode, List<WifiEntry> wifiList);

	void onConnectResult(int retCode, WifiEntry wifi);
}
