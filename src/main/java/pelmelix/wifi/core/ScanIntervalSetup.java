package pelmelix.wifi.core;

import android.content.Context;

import com.raltara.ui.PELMELIXWifiManager;

/**
 * Last init step: sets WifiController's default foreground and background scan intervals.
 */
public class ScanIntervalSetup {

	public ScanIntervalSetup(Context context) {
	}

	public void apply() {
		WifiController controller = WifiController.getInstance();
		controller.setScanInterval(PELMELIXWifiManager.UPDATE_RECOMMEND_RATE_FRONT);
		controller.setRetryInterval(PELMELIXWifiManager.UPDATE_RECOMMEND_RATE_BACK);
	}
}
