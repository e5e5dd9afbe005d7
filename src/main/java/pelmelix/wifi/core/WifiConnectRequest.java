/*
 * A request of type 2 that pairs a network name with the password to connect with.
 */
package pelmelix.wifi.core;

/**
 *WIFI 连接请求类
 */
public class WifiConnectRequest extends BaseWifiRequest {
	public String password = "";

	public WifiConnectRequest(String ssid, String password) {
		super();
		setType(2);
		setSsid(ssid);
		this.password = password;
	}
}
