package pelmelix.wifi.core;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.raltara.ui.view.hint.WifiSwitchAdapter;

/**
 * wifi 关闭时显示"点击打开"提示；点击后打开 wifi(10 以上系统不允许应用直接打开，转到系统面板)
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
