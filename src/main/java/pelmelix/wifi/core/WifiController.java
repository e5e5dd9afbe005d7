/*
 * Runs periodic Wi-Fi scans and connection attempts for an activity client and a non-activity
 * client that share one lazily created singleton. start initialises the controller and posts
 * updateTask on a background handler thread. The task starts a platform scan, scanReceiver passes
 * the results to the connect manager's check, and sdkListener.onCheckResult counts the available
 * networks, tells the StateListeners and schedules the next scan through resetTimer. Connection
 * progress arrives through connectionReceiver and onConnectResult and goes to the
 * ConnectionCallbacks, while wifiStateReceiver reports the radio turning on or off. updateTarget
 * records which clients are running and decides both the rescan delay and how much destroy tears
 * down.
 */
package pelmelix.wifi.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Toast;

import com.raltara.ui.ResManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import pelmelix.bg.module.wificonnect.WifiConnectListener;
import pelmelix.bg.module.wificonnect.WifiConnectManager;
import pelmelix.bg.module.wificonnect.WifiEntry;
import pelmelix.commonWifi.PELMELIXContext;
import pelmelix.commonWifi.creator.ManagerCreatorC;

/**
 *WIFI 控制类, 用于实现WIFI 扫描, 连接等功能
 */
public class WifiController {

	private static WifiController instance = null;

	private Context mContext;
	private WifiConnectManager raltaRa;
	private WifiManager wifiManager;
	/**
	 * Both intervals are read at each reschedule, so a change through a setter applies from the
	 * next cycle.
	 */
	private long scanIntervalMs = 30 * 1000;
	private long retryIntervalMs = 120 * 1000;
	/**
	 * Lifecycle state set by init and destroy. From CONTROLLER_DESTROYED, an activity start moves
	 * it to SERVICE and a non-activity start moves it to SERVICE_DESTROYED; the other kind of
	 * start then moves either of those to CONTROLLER_ALIVE.
	 */
	private int updateTarget = CONTROLLER_DESTROYED;
	/**
	 * ACTIVITY and CONTROLLER_ALIVE share the value 0, so every test for one also matches the
	 * other.
	 */
	private static final int ACTIVITY = 0;
	private static final int SERVICE = 1;
	private static final int CONTROLLER_DESTROYED = 3;
	private static final int CONTROLLER_ALIVE = 0;
	private static final int SERVICE_DESTROYED = 2;
	/**
	 * Scans run on this thread: updateTask is posted to mHandler, whose looper belongs to
	 * handlerThread.
	 */
	private HandlerThread handlerThread;
	private Handler mHandler;
	/**
	 * Sets taskRunning before scanning, so start does not post a second copy while a cycle is in
	 * progress; resetTimer clears the flag when the cycle ends.
	 */
	private Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			WifiLog.log("start wifi task");
			taskRunning.set(true);
			scanWifi();
		}
	};
	private AtomicBoolean taskRunning = new AtomicBoolean(false);
	private WifiConnectListener sdkListener = new WifiConnectListener() {
		@Override
		public void onCheckResult(int retCode, List<WifiEntry> wifiList) {
			// The scan cycle ends here: the receiver is dropped and the next scan is scheduled
			// before the result is processed.
			unregisterScanReceiver();

			resetTimer();
			WifiScanState.setCheckResult(wifiList);
			// countAvailableWifi gives -2 when no check result is stored; otherwise it gives the
			// size of the available list after filtering, so 4 entries give 4 and an empty list
			// gives 0.
			int ret = countAvailableWifi();
			// Feature flags are reported only while updateTarget is neither SERVICE_DESTROYED nor
			// CONTROLLER_DESTROYED.
			if (updateTarget != SERVICE_DESTROYED && updateTarget != CONTROLLER_DESTROYED) {
				if (WifiScanState.isCheckEnabled())
					WifiActionReporter.recordEvent(ActionCodes.ACTION_CHECK_ENABLED);
				if (WifiScanState.isCacheEnabled())
					WifiActionReporter.recordEvent(ActionCodes.ACTION_CACHE_ENABLED);
				if (WifiScanState.isFilterEnabled())
					WifiActionReporter.recordEvent(ActionCodes.ACTION_FILTER_ENABLED);
			}
			// statistic result
			if (WifiScanState.isCheckEnabled()) {
				// A value of -2 falls through both branches, so nothing is recorded when no check
				// result exists.
				if (ret > 0) {
					WifiActionReporter.recordCheckResult(ActionCodes.ACTION_AVAILABLE_FOUND);
				} else if (ret == 0) {
					WifiActionReporter.recordCheckResult(ActionCodes.ACTION_NONE_FOUND);
				}

			}

			// add the filtered cached wifis to the result list
			if (ScanSettings.addCachedWifi) {
				List<WifiEntry> resultList = WifiFilterHelper.filter(WifiScanState
						.getCachedList());
				WifiScanState.getResultList().addAll(resultList);
			}

			WifiLog.log("onCheckResult " + ret + " " + wifiList.size() + " "
					+ retCode);

			notifyCheckResult(ret);
		}

		@Override
		public void onConnectResult(int retCode, WifiEntry wifi) {
			// Any code other than connecting, already connected or cancelled counts as a failure:
			// the SSID is disabled in the configuration and callbacks get the converted error
			// code.
			if (retCode != WifiConnectManager.RESULT_CONNECTING
					&& retCode != WifiConnectManager.RESULT_ALREADY_CONNECTED
					&& retCode != WifiConnectManager.RESULT_CANCELLED) {
				WifiLog.log("fail and disable " + wifi.ssid);
				WifiConfigManager.getInstance().disableSsid(wifi.ssid);
				notifyFailed(WifiInfoConverter.toErrorCode(retCode));
			}

			WifiLog.log("onConnectResult " + retCode + " " + wifi.ssid);
		}
	};
	/**
	 * scanWifi registers this receiver for one scan cycle, and the cycle's end unregisters it.
	 */
	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wifiManager != null && raltaRa != null) {
				List<ScanResult> results = wifiManager.getScanResults();

				// A null result list is handled as an empty scan.
				if (results == null) {
					results = new ArrayList<ScanResult>();
				}
				
				// An empty scan on a device that needs location for scanning, with the hint
				// enabled and GPS off, shows the toast only in states 0 or 1. gpsToastShown is
				// static and never reset, so the toast appears at most once even across teardowns.
				if (results.size() == 0 && WifiCapability.needsLocation() && WifiConfigManager.getInstance().isLocationHintEnabled()) {
					LocationManager locationManager = (LocationManager) PELMELIXContext.getApplicaionContext().getSystemService(Context.LOCATION_SERVICE);
					boolean isGPSOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					
					if (!isGPSOn && !gpsToastShown && (updateTarget == ACTIVITY || updateTarget == SERVICE)) {
						Toast.makeText(PELMELIXContext.getApplicaionContext(), PELMELIXContext.getApplicaionContext().getResources().getString(ResManager.string("pelmelix_wifi_gps_toast")), Toast.LENGTH_LONG).show();
						gpsToastShown = true;
					}
				}

				WifiLog.log("scan result receiver: result size "
						+ results.size());
				List<WifiEntry> wifis = new ArrayList<WifiEntry>();
				for (ScanResult result : results) {
					WifiScanResult wifiScanResult = new WifiScanResult(result);
					wifis.add(wifiScanResult);
				}
				WifiLog.log("before checkWifiInfoList ");
				// A non-zero return from the check ends the cycle in this method. On zero, this
				// method neither unregisters nor reschedules; sdkListener.onCheckResult does both.
				int ret = raltaRa.checkWifiInfoList(wifis);
				WifiLog.log("checkWifiInfoList ret " + ret);
				if (ret != 0) {
					// With the radio off and no stored results, only onWifiOff is sent. With the
					// radio off, stored results present and scanning not always available, the
					// fuller disabled notice is sent.
					if (!wifiManager.isWifiEnabled()
							&& WifiScanState.getResultCount() == 0) {
						notifyWifiOff();
					} else if (!wifiManager.isWifiEnabled()
							& !WifiConfigManager.getInstance().isScanAlwaysAvailable()) {
						WifiLog.log("scan receiver network disabled");
						notifyWifiDisabled();
					}
					unregisterScanReceiver();
					resetTimer();
				}
			} else {
				WifiLog.log("scan result receiver: something is null "
						+ wifiManager + " " + raltaRa);
			}
		}
	};
	/**
	 * Reacts only to real transitions: ENABLED after ENABLING calls notifyWifiEnabled, while a
	 * repeated ENABLED with previous state ENABLED does nothing; DISABLED works the same way.
	 */
	private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// check the wifi state only
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN);
				int prevState = intent.getIntExtra(
						WifiManager.EXTRA_PREVIOUS_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN);
				switch (state) {
				case WifiManager.WIFI_STATE_UNKNOWN:
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					break;
				case WifiManager.WIFI_STATE_ENABLED:
					if (prevState != WifiManager.WIFI_STATE_ENABLED) {
						notifyWifiEnabled();
					}
					break;
				case WifiManager.WIFI_STATE_DISABLING:
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					if (prevState != WifiManager.WIFI_STATE_DISABLED) {
						notifyWifiDisabled();
					}
					break;
				}
			}
		}
	};
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
				switch (wifiState) {
				default:
					WifiLog.log("wifisdkmanager onreceive 1 " + wifiState);
				}

			} else if (intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
				WifiLog.log("wifisdkmanager onreceive 2 " + intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false));

			} else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {

			} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				// Connection info is read from wifiManager when the broadcast is handled, not
				// taken from the intent.
				NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

				NetworkInfo.State state = networkInfo.getState();
				NetworkInfo.DetailedState detail = networkInfo.getDetailedState();

				if (state == NetworkInfo.State.CONNECTED) {
					WifiLog.log("on receive NetworkInfo.State.CONNECTED " + wifiManager);
					notifyConnected(WifiInfoConverter.toAccessPoint(wifiManager.getConnectionInfo()));
				} else if (state == NetworkInfo.State.CONNECTING) {
					WifiLog.log("on receive NetworkInfo.State.CONNECTING " + wifiManager);
					// Detailed CONNECTING states map to progress stages: AUTHENTICATING gives 1,
					// OBTAINING_IPADDR gives 2 and any other state gives 0.
					switch (detail) {
					case AUTHENTICATING:
						notifyConnectResult(1, WifiInfoConverter.toAccessPoint(wifiManager.getConnectionInfo()));
						break;
					case OBTAINING_IPADDR:
						notifyConnectResult(2, WifiInfoConverter.toAccessPoint(wifiManager.getConnectionInfo()));
						break;
					default:
						notifyConnectResult(0, WifiInfoConverter.toAccessPoint(wifiManager.getConnectionInfo()));
					}
				} else if (state == NetworkInfo.State.DISCONNECTED) {
					// A disconnect is reported as a failure with the fixed code -209.
					notifyFailed(-209);
				}
				WifiLog.log("on receive finally " + wifiManager);
				WifiLog.log("wifisdkmanager onreceive 3 " + state + " " + wifiManager.getConnectionInfo().getSSID() + " " + networkInfo.getReason() + " details:" + detail);
			}
		}
	};
	
	/**
	 * Copy-on-write lists make each notify loop iterate a snapshot, so a callback that adds a
	 * listener during a notification does not disturb the loop.
	 */
	private List<StateListener> stateListeners = new CopyOnWriteArrayList<StateListener>();
	private List<ConnectionCallback> connectionCallbacks = new CopyOnWriteArrayList<ConnectionCallback>();
	private static boolean gpsToastShown = false;
	
	public interface StateListener {
		void onCheckResult(int count);

		void onScanStarted();

		void onWifiDisabled();

		void onWifiEnabled();
	}

	public interface ConnectionCallback {
		void onConnecting(WifiAccessPoint info);

		void onConnected(WifiAccessPoint info);

		void onConnectProgress(int stage, WifiAccessPoint info);

		void onCancelled();

		void onConnectFailed(int errorCode);

		void onWifiOn();

		void onWifiOff();
		
		void onWifiDisabled();
	}

	/**
	 * Creates the singleton lazily. After a full teardown in destroy clears instance, the next
	 * call builds a fresh controller whose state starts at CONTROLLER_DESTROYED.
	 */
	public static WifiController getInstance() {
		if (instance == null) {
			instance = new WifiController();
		}

		return instance;
	}

	private WifiController() {
	}

	/**
	 * Activity starts return early in states 0 and 1, and non-activity starts in states 0 and 2,
	 * so each kind of client initialises at most once until destroy changes the state.
	 */
	private void init(boolean isActivity) {
		if (isActivity) {
			if (updateTarget == ACTIVITY || updateTarget == SERVICE) {
				return;
			}
		} else {
			if (updateTarget == ACTIVITY || updateTarget == SERVICE_DESTROYED) {
				return;
			}
		}
		// Collaborators are created only when absent, so a second client reuses the first client's
		// manager, WifiManager and handler thread.
		if (mContext == null) {
			mContext = PELMELIXContext.getApplicaionContext();
		}

		if (raltaRa == null) {
			raltaRa = ManagerCreatorC.getManager(WifiConnectManager.class);
			raltaRa.setListener(sdkListener);
			raltaRa.setTimeout(30 * 1000);
		}

		if (wifiManager == null) {
			wifiManager = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiLog.log("wifisdkmanager wifimanager " + wifiManager);
		}

		WifiLog.log("initwifi manager " + wifiManager);
		
		if (null == handlerThread) {
			handlerThread = new HandlerThread("RaltaRaManager");
			handlerThread.start();
			mHandler = new Handler(handlerThread.getLooper());
		}
		
		// Only activity starts register the connection and Wi-Fi state receivers; destroy(true) is
		// the path that unregisters them.
		if (isActivity) {
			IntentFilter netIntentFilter = new IntentFilter();
			netIntentFilter
					.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			netIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			mContext.registerReceiver(connectionReceiver, netIntentFilter);

			IntentFilter wifiFilter = new IntentFilter();
			wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			mContext.registerReceiver(wifiStateReceiver, wifiFilter);
			// An activity start from SERVICE_DESTROYED gives CONTROLLER_ALIVE, and from
			// CONTROLLER_DESTROYED it gives SERVICE.
			if (updateTarget == SERVICE_DESTROYED) {
				updateTarget = CONTROLLER_ALIVE;
			} else {
				if (updateTarget != CONTROLLER_ALIVE) {
					updateTarget = SERVICE;
				}
			}

		} else {
			// A non-activity start from SERVICE gives CONTROLLER_ALIVE, and from
			// CONTROLLER_DESTROYED it gives SERVICE_DESTROYED.
			if (updateTarget == SERVICE) {
				updateTarget = CONTROLLER_ALIVE;
			} else {
				if (updateTarget != CONTROLLER_ALIVE) {
					updateTarget = SERVICE_DESTROYED;
				}
			}
		}

	}

	/**
	 * With instant true, the activity receivers are unregistered. CONTROLLER_ALIVE becomes
	 * SERVICE_DESTROYED, so later reschedules use the retry interval; any other state becomes
	 * CONTROLLER_DESTROYED and everything is torn down. With instant false, teardown happens only
	 * from SERVICE_DESTROYED or CONTROLLER_DESTROYED, and CONTROLLER_ALIVE becomes SERVICE.
	 */
	public void destroy(boolean instant) {
		WifiLog.log("in destroy current update target " + updateTarget);
		if (instant) {
			// Unregistering a receiver that is not registered throws IllegalArgumentException, and
			// the empty catch absorbs it, for example when only a non-activity client ever
			// started.
			try {
				if (mContext != null) {
					// unregister BroadcastReceiver
					mContext.unregisterReceiver(connectionReceiver);
					mContext.unregisterReceiver(wifiStateReceiver);
				}
			} catch (Exception e) {
			}
			if (updateTarget == CONTROLLER_ALIVE) {
				updateTarget = SERVICE_DESTROYED;
			} else {
				updateTarget = CONTROLLER_DESTROYED;
			}
			if (updateTarget == CONTROLLER_DESTROYED) {
				if (mHandler != null) {
					mHandler.removeCallbacks(updateTask);
					handlerThread.quit();
				}
				unregisterScanReceiver();
				mContext = null;
				raltaRa = null;
				wifiManager = null;
				handlerThread = null;
				mHandler = null;
				sdkListener = null;
				connectionCallbacks.clear();
				stateListeners.clear();
				// After this, callers reach a controller only through getInstance, which builds a
				// new one.
				instance = null;
			}
			// The other client is still running, so only listeners and callbacks are dropped; the
			// scan loop and collaborators stay.
			if (updateTarget == SERVICE_DESTROYED) {
				connectionCallbacks.clear();
				stateListeners.clear();
			}

		} else {
			if (updateTarget == SERVICE_DESTROYED
					|| updateTarget == CONTROLLER_DESTROYED) {
				try {
					if (mContext != null) {
						// unregister BroadcastReceiver
						mContext.unregisterReceiver(connectionReceiver);
						mContext.unregisterReceiver(wifiStateReceiver);
					}
				} catch (Exception e) {
				}
				if (mHandler != null) {
					mHandler.removeCallbacks(updateTask);
					handlerThread.quit();
				}
				unregisterScanReceiver();
				mContext = null;
				raltaRa = null;
				wifiManager = null;
				handlerThread = null;
				mHandler = null;
				updateTarget = CONTROLLER_DESTROYED;
				sdkListener = null;
				connectionCallbacks.clear();
				stateListeners.clear();
				instance = null;
			}
			if (updateTarget == CONTROLLER_ALIVE) {
				updateTarget = SERVICE;
			}
		}
		// Clearing taskRunning lets the next start post updateTask at once, even if a scan cycle
		// was in progress.
		taskRunning.set(false);
		if(updateTarget == CONTROLLER_DESTROYED){
			WifiActionReporter.onDestroy();
		}

	}

	public void addStateListener(StateListener listener) {
		// Null and duplicate listeners are ignored. A listener added after a scan gets the current
		// count at once instead of waiting for the next cycle.
		if (listener != null && !stateListeners.contains(listener)) {
			stateListeners.add(listener);
			// check result should be notified immediately
			if (WifiScanState.getResultCount() > 0) {
				listener.onCheckResult(countAvailableWifi());
			}
		}
	}

	public void addConnectionCallback(ConnectionCallback callback) {
		if (callback != null && !connectionCallbacks.contains(callback)) {
			connectionCallbacks.add(callback);
		}
	}

	public void start(boolean isActivity) {
		if (isActivity) {
			WifiActionReporter.saveActionData(ActionCodes.ACTION_START_ACTIVITY);
		} else {
			WifiActionReporter.saveActionData(ActionCodes.ACTION_START_SERVICE);
		}
		init(isActivity);
		WifiLog.log("finish init "+isActivity);
		WifiLog.log("before update task "+ taskRunning + " " + mHandler);
		// removeCallbacks first swaps any pending delayed scan for an immediate one; while
		// taskRunning is set, the current cycle is left alone.
		if (!taskRunning.get() && mHandler != null) {
			WifiLog.log("in doing task " + updateTask);
			mHandler.removeCallbacks(updateTask);
			mHandler.postDelayed(updateTask, 0);

		}
	}

	public void setRetryInterval(long interval) {
		retryIntervalMs = interval;
	}

	public void setScanInterval(long interval) {
		scanIntervalMs = interval;
	}
	
	public void setThresholds(HashMap<Integer, Double[]> thresholds, boolean allowUnknown) {
		// allowUnknown is applied only together with a non-null map; a null map leaves both
		// settings unchanged.
		if (thresholds != null) {
			WifiFilterHelper.setThresholds(thresholds);
			ScanSettings.addCachedWifi = allowUnknown;
		}
	}

	public void scanWifi() {
		// Works on local copies, so a concurrent destroy that nulls the fields does not affect
		// this call after the check.
		Context context = mContext;
		WifiManager manager = wifiManager;
		if (null != manager && null != context && null != scanReceiver) {
			if (manager.isWifiEnabled() || WifiConfigManager.getInstance().isScanAlwaysAvailable()) {
				if (WifiCapability.canScan()) {
					context.registerReceiver(scanReceiver, new IntentFilter(
							WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
					WifiLog.log("before scan");
					manager.startScan();
					notifyScanStarted();
				} else {
					// When scanning is not possible, listeners get -3 and the next attempt is
					// still scheduled.
					notifyCheckResult(-3);
					resetTimer();
				}
			} else {
				// With the radio off and scanning not always available, no scan runs, but the
				// reschedule keeps the loop polling until Wi-Fi returns.
				WifiLog.log("wifi is disabled");
				resetTimer();
				WifiLog.log("stop wifi task");
			}
		} else {
			// On this path taskRunning stays set and nothing is rescheduled.
			WifiLog.log("something is null " + wifiManager + " " + mContext + " "
					+ scanReceiver);
		}
	}

	public void connectWifi(WifiAccessPoint accessPoint, String password) {
		// Requires a prior start, since wifiManager and raltaRa are used without null checks. With
		// the radio on, the current network is dropped before the manager connects to the access
		// point's stored entry.
		WifiLog.log("wifisdkmanager.connectwifi " + accessPoint.SSID
				+ " "
				+ wifiManager.getConnectionInfo().getSSID());

		if (!wifiManager.isWifiEnabled()) {
			notifyWifiOff();
		} else {
			wifiManager.disconnect();
			notifyConnecting(accessPoint);
			raltaRa.connect(accessPoint.getTarget(), password);
		}
		
	}

	public void cancelConnect(WifiAccessPoint accessPoint) {
		WifiLog.log("concel " + (accessPoint != null ? accessPoint.SSID : null));
		WifiActionReporter.onCancel();
		// A configured SSID is disabled; otherwise, or with a null access point, the current
		// attempt is cancelled. In every case the manager then disconnects and callbacks get
		// onCancelled.
		if (accessPoint != null) {
			if (WifiConfigManager.isConfigured(accessPoint.SSID)) {
				WifiConfigManager.getInstance().disableSsid(accessPoint.SSID);
				WifiLog.log("cancel ssid " + accessPoint.SSID);
			} else {
				WifiConfigManager.getInstance().cancelCurrent();
				WifiLog.log("cancel current");
			}
		} else {
			WifiConfigManager.getInstance().cancelCurrent();
			WifiLog.log("cancel current");
		}

		raltaRa.disconnect();
		notifyCancelled();
	}

	// 连接过程中的阶段回调，经过滤后上报并通知
	private void notifyConnectResult(int result, WifiAccessPoint info) {
		if (WifiFilterHelper.shouldReport(info)) {
			WifiActionReporter.onConnectProgress(info.getTarget());
			for (ConnectionCallback callback : connectionCallbacks) {
				if (callback != null) {
					callback.onConnectProgress(result, info);
				}
			}
		}
	}

	//连接中，统计点开始
	private void notifyConnecting(WifiAccessPoint info) {
		if (null != info) {
			WifiActionReporter.onConnecting(info.getTarget());
			for (ConnectionCallback callback : connectionCallbacks) {
				if (callback != null) {
					callback.onConnecting(info);
				}
			}
		}
	}

	private void notifyCancelled() {
		for (ConnectionCallback callback : connectionCallbacks) {
			if (callback != null) {
				callback.onCancelled();
			}
		}
	}

	private void notifyConnected(WifiAccessPoint info) {
		//连接成功的结果经过滤后才上报并通知
		if(WifiFilterHelper.shouldReport(info)){
			WifiActionReporter.onConnected(info.getTarget());
			for (ConnectionCallback callback : connectionCallbacks) {
				if (callback != null) {
					callback.onConnected(info);
				}
			}
		}
	}

	private void notifyFailed(int errCode) {
		WifiActionReporter.onFailed(errCode);
		for (ConnectionCallback callback : connectionCallbacks) {
			if (callback != null) {
				callback.onConnectFailed(errCode);
			}
		}

	}

	private void notifyWifiDisabled() {
		// Connection callbacks get both onWifiDisabled and onWifiOff before the state listeners
		// get onWifiDisabled.
		WifiActionReporter.onWifiDisabled();
		for (ConnectionCallback callback : connectionCallbacks) {
			if (callback != null) {
				callback.onWifiDisabled();
				callback.onWifiOff();
			}
		}

		for (StateListener listener : stateListeners) {
			if (listener != null) {
				listener.onWifiDisabled();
			}
		}
	}

	private void notifyWifiEnabled() {
		for (StateListener listener : stateListeners) {
			if (listener != null) {
				listener.onWifiEnabled();
			}
		}

		for (ConnectionCallback callback : connectionCallbacks) {
			if (callback != null) {
				callback.onWifiOn();
			}
		}

	}

	/**
	 * Values sent from this class are a count from countAvailableWifi, -2 when there is no check
	 * result, or -3 from scanWifi.
	 */
	public void notifyCheckResult(int result) {
		for (StateListener listener : stateListeners) {
			if (listener != null) {
				listener.onCheckResult(result);
			}
		}
	}

	private void notifyScanStarted() {
		for (StateListener listener : stateListeners) {
			if (listener != null) {
				listener.onScanStarted();
			}
		}
	}

	private void notifyWifiOff() {
		for (ConnectionCallback callback : connectionCallbacks) {
			if (callback != null) {
				callback.onWifiOff();
			}
		}
	}

	/**
	 * Ends the current cycle and schedules the next one: scanIntervalMs in states 0 and 1,
	 * retryIntervalMs in SERVICE_DESTROYED, and nothing in CONTROLLER_DESTROYED, which stops the
	 * loop.
	 */
	private void resetTimer() {
		WifiLog.log("in controllerTimer");
		taskRunning.set(false);
		if (null != mHandler) {
			mHandler.removeCallbacks(updateTask);
			if (updateTarget == SERVICE || updateTarget == ACTIVITY) {
				mHandler.postDelayed(updateTask, scanIntervalMs);
			} else if (updateTarget == SERVICE_DESTROYED) {
				mHandler.postDelayed(updateTask, retryIntervalMs);
			}
		}
	}

	private void unregisterScanReceiver() {
		// Called at the end of each cycle and during teardown, so the receiver may already be
		// gone; the exception that follows is ignored.
		try {
			if (mContext != null)
				mContext.unregisterReceiver(scanReceiver);
		} catch (Exception e) {
		}
	}

	private int countAvailableWifi() {
		int ret = -2;
		if (WifiScanState.hasCheckResult()) {
			ret = 0;
			List<WifiEntry> availableList = WifiScanState
					.getAvailableList();
			WifiFilterHelper.filter(availableList);
			if (availableList.size() > 0) {
				ret = availableList.size();
			}
		}
		return ret;
	}

}
