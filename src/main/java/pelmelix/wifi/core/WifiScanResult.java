/*
 * Converts a platform ScanResult into a WifiEntry with a fixed score of -2 and a security class
 * taken from its capabilities string.
 */
package pelmelix.wifi.core;

import android.net.wifi.ScanResult;

import pelmelix.bg.module.wificonnect.WifiEntry;

/**
 *WIFI 扫描结果转换类
 */
public class WifiScanResult extends WifiEntry{
	
	public WifiScanResult(ScanResult result){
		this.ssid = result.SSID;
		this.bssid = result.BSSID;
		this.safeType = getSafeType(result);
		this.level = result.level;
		this.score = -2;
	}
	
	/**
	 * The checks run in the order WEP, PSK, EAP, so a string with both PSK and EAP gives 2. Any
	 * other string gives 0, and a null result or null capabilities gives -1.
	 */
	public static int getSafeType(ScanResult result){
		int ret = -1;
		if(result != null && result.capabilities != null){
			if(result.capabilities.contains("WEP")){
				ret = 1;
			} else if(result.capabilities.contains("PSK")){
				ret = 2;
			} else if (result.capabilities.contains("EAP")){
				ret = 3;
			} else {
				ret = 0;
			}
		}
		return ret;
	}
}
