/*
 * Holds an access point built from a scan, with its display fields, as a request of type 1, plus
 * the WifiEntry it came from.
 */
package pelmelix.wifi.core;

import pelmelix.bg.module.wificonnect.WifiEntry;

/**
 *WIFI 接入点类
 */
public class WifiAccessPoint extends BaseWifiRequest{

	// Info
	public String SSID = "";
	public String BSSID = "";
	public int quality = 0;
	public String description = "";
	public int level = 0;
	public int priority = 3;
	public float weight = -1;
	private WifiEntry target = null;
	
	public WifiAccessPoint(String ssid){
		setType(1);
		setSsid(ssid);
	}
	
	/**
	 * WifiController.connectWifi hands the stored entry to the connect manager.
	 */
	public void setTarget(WifiEntry wifi){
		target = wifi;
	}
	
	public WifiEntry getTarget(){
		return target;
	}
	
}
