package pelmelix.wifi.core;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.raltara.ui.view.hint.WifiSwitchAdapter;

/**
 * With Wi-Fi off, shows a tap-to-enable hint. From Android 10 an app may not enable Wi-Fi itself,
 * so the tap opens the system panel.
 */
public class SwitchViewHandler implements WifiViewHandler, WifiController.StateListener {
	private final WifiSwitchAdapter adapter;

	public SwitchViewHandler(WifiSwitchAdapter adapter) {
		this.adapter = adapter;
	}

	public void enableWifi(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			context.startActivity(new Intent(Settings.Panel.ACTION_WIFI));
		} else {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(true);
		}
	}

	@Override
	public void onCheckResult(int count) {
	}

	@Override
	public void onScanStarted() {
		adapter.hide();
	}

	@Override
	public void onWifiDisabled() {
		adapter.show(adapter.getHint("pelmelix_wifi_off"));
	}

	@Override
	public void onWifiEnabled() {
		adapter.hide();
		WifiController.getInstance().scanWifi();
	}
}
