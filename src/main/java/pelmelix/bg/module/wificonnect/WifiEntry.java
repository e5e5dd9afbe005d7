package pelmelix.bg.module.wificonnect;

/**
 * 一个 WIFI 热点的检测数据：扫描得到后交给 WifiConnectManager 检测，score 为检测结果
 */
public class WifiEntry {
	public String ssid = "";
	public String bssid = "";
	/** 0 开放, 1 WEP, 2 PSK, 3 EAP, -1 未知 */
	public int safeType = -1;
	public int level = 0;
	/** -2 未检测, 0 不可用, 1 可直接连接 */
	public int score = -2;
}
