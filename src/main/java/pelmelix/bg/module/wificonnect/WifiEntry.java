package pelmelix.bg.module.wificonnect;

/**
 * One scanned hotspot, handed to WifiConnectManager, whose check sets score.
 */
public class WifiEntry {
	public String ssid = "";
	public String bssid = "";
	/** 0 open, 1 WEP, 2 PSK, 3 EAP, -1 unknown */
	public int safeType = -1;
	public int level = 0;
	/** -2 not checked, 0 unusable, 1 can be joined directly */
	public int score = -2;
}
