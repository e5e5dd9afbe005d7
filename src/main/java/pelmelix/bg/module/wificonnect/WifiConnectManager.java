/*
 * Checks lists of Wi-Fi entries and joins a chosen network through the system WifiManager, fetched
 * from the application context on each use. connect ends by posting a result. That result is
 * either immediate (already connected, unsupported, or a failed step) or RESULT_CONNECTING, after
 * which a timeout task reports ERROR_TIMEOUT if the network is still not joined. disconnect
 * cancels that wait. Callbacks go through the main looper, so they arrive after the call returns
 * and reach whichever listener is set at that moment.
 */
package pelmelix.bg.module.wificonnect;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import pelmelix.commonWifi.PELMELIXContext;

/**
 * Checks and joins Wi-Fi networks through the system WifiManager. A saved or open network can be
 * joined directly (score 1), any other needs a password (score 0). Results and connection states
 * reach the WifiConnectListener on the main thread.
 */
public class WifiConnectManager {
	/** The request was handed to the system; the outcome follows. */
	public static final int RESULT_CONNECTING = -10105;
	public static final int RESULT_ALREADY_CONNECTED = -10113;
	public static final int RESULT_CANCELLED = -10123;
	public static final int ERROR_TIMEOUT = -10100;
	public static final int ERROR_ADD_NETWORK = -10101;
	public static final int ERROR_ENABLE_NETWORK = -10102;
	public static final int ERROR_UNSUPPORTED = -10103;

	/**
	 * Bound to the main looper, so callbacks and the timeout run on the main thread whatever
	 * thread calls in.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private WifiConnectListener listener;
	/**
	 * The timeout is in milliseconds and is read when connect schedules it.
	 */
	private int timeout = 30 * 1000;
	/**
	 * The single entry awaiting connection. There is one shared timeout, so a new connect replaces
	 * the previous wait.
	 */
	private WifiEntry connecting;
	private final Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			WifiEntry wifi = connecting;
			connecting = null;
			// Only a still-unjoined network is reported. Joining in time produces no callback from
			// this task.
			if (wifi != null && !isConnectedTo(wifi.ssid)) {
				notifyConnectResult(ERROR_TIMEOUT, wifi);
			}
		}
	};

	private WifiManager wifiManager() {
		return (WifiManager) PELMELIXContext.getApplicaionContext().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	public void setListener(WifiConnectListener listener) {
		this.listener = listener;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * onCheckResult follows a return of 0. With Wi-Fi off it returns -1 and no callback comes.
	 */
	public int checkWifiInfoList(List<WifiEntry> wifiList) {
		if (!wifiManager().isWifiEnabled()) {
			return -1;
		}
		final List<WifiEntry> checked = new ArrayList<WifiEntry>();
		// Entries with an empty ssid are dropped. The others get their score set in place, and the
		// same objects are returned.
		for (WifiEntry entry : wifiList) {
			if (entry.ssid == null || entry.ssid.length() == 0) {
				continue;
			}
			// safeType 0 counts as open, matching the open case in connect.
			entry.score = (entry.safeType == 0 || findConfig(entry.ssid) != null) ? 1 : 0;
			checked.add(entry);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onCheckResult(0, checked);
				}
			}
		});
		return 0;
	}

	public void connect(WifiEntry wifi, String password) {
		if (wifi == null) {
			return;
		}
		if (isConnectedTo(wifi.ssid)) {
			notifyConnectResult(RESULT_ALREADY_CONNECTED, wifi);
			return;
		}
		WifiManager wifiManager = wifiManager();
		WifiConfiguration saved = findConfig(wifi.ssid);
		int netId;
		// A saved configuration is reused only when no password is given; a password always builds
		// a new configuration.
		if (saved != null && (password == null || password.length() == 0)) {
			netId = saved.networkId;
		} else {
			WifiConfiguration config = new WifiConfiguration();
			// WifiConfiguration takes a plain-text SSID in double quotes. isConnectedTo and
			// findConfig compare in the same quoted form.
			config.SSID = "\"" + wifi.ssid + "\"";
			// safeType 0 is open, 1 is WEP with a shared key and 2 is WPA-PSK, going by the key
			// management set; any other value is unsupported.
			switch (wifi.safeType) {
			case 0:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				break;
			case 1:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				config.wepKeys[0] = "\"" + password + "\"";
				config.wepTxKeyIndex = 0;
				break;
			case 2:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				config.preSharedKey = "\"" + password + "\"";
				break;
			default:
				notifyConnectResult(ERROR_UNSUPPORTED, wifi);
				return;
			}
			// addNetwork returns -1 when the configuration is rejected.
			netId = wifiManager.addNetwork(config);
		}
		if (netId == -1) {
			notifyConnectResult(ERROR_ADD_NETWORK, wifi);
			return;
		}
		// true as the second argument asks the system to disable other networks so this one is
		// attempted.
		if (!wifiManager.enableNetwork(netId, true)) {
			notifyConnectResult(ERROR_ENABLE_NETWORK, wifi);
			return;
		}
		wifiManager.reconnect();
		connecting = wifi;
		// The pending timeout is removed before posting, so at most one is queued.
		handler.removeCallbacks(timeoutTask);
		handler.postDelayed(timeoutTask, timeout);
		notifyConnectResult(RESULT_CONNECTING, wifi);
	}

	public void disconnect() {
		handler.removeCallbacks(timeoutTask);
		WifiEntry wifi = connecting;
		connecting = null;
		if (wifi != null) {
			wifiManager().disconnect();
			notifyConnectResult(RESULT_CANCELLED, wifi);
		}
	}

	private boolean isConnectedTo(String ssid) {
		WifiInfo info = wifiManager().getConnectionInfo();
		// getSSID returns plain names in quotes. A network id of -1 means not associated with a
		// configured network.
		return info != null && info.getSSID() != null && ("\"" + ssid + "\"").equals(info.getSSID())
				&& info.getNetworkId() != -1;
	}

	private WifiConfiguration findConfig(String ssid) {
		List<WifiConfiguration> configs = null;
		// getConfiguredNetworks can throw SecurityException without the needed permission; that
		// case is treated as no saved networks.
		try {
			configs = wifiManager().getConfiguredNetworks();
		} catch (SecurityException e) {
		}
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				if (("\"" + ssid + "\"").equals(config.SSID)) {
					return config;
				}
			}
		}
		return null;
	}

	private void notifyConnectResult(final int retCode, final WifiEntry wifi) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onConnectResult(retCode, wifi);
				}
			}
		});
	}
}
