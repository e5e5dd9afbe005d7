package pelmelix.bg.module.wificonnect;

import java.util.List;

/**
 * WifiConnectManager 的检测与连接结果回调
 */
public interface WifiConnectListener {
	void onCheckResult(int retCode, List<WifiEntry> wifiList);

	void onConnectResult(int retCode, WifiEntry wifi);
}
