package pelmelix.wifi.core;

/**
 * WIFI 请求的基类：类型 1 为接入点, 2 为连接请求
 */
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
