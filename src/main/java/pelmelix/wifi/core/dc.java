package pelmelix.wifi.core;

import android.content.Context;

import com.raltara.ui.PELMELIXWifiManager;

/**
 * 初始化收尾：给 WifiController 设好前台和后台的默认扫描间隔
 */
public class dc {

	public dc(Context context) {
	}

	public void aY() {
		WifiController controller = WifiController.getInstance();
		controller.setScanInterval(PELMELIXWifiManager.UPDATE_RECOMMEND_RATE_FRONT);
		controller.setRetryInterval(PELMELIXWifiManager.UPDATE_RECOMMEND_RATE_BACK);
	}
}
