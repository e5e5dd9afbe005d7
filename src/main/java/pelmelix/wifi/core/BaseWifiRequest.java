/*
 * A mutable holder for a request's type and SSID, written only through its setters.
 */
package pelmelix.wifi.core;

public class BaseWifiRequest {
	private int type;
	private String ssid;

	public void setType(int type) {
		this.type = type;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
}
