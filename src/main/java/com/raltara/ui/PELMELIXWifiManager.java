/*
 * A process-wide singleton over WifiController that relays its scan-check and connection events to
 * registered result listeners. The constructor attaches two callbacks to the controller. A check
 * result is forwarded through onWifiListCheckFinish, and each connection outcome through
 * onConnectionFinish. Static init sets up PELMELIXContext, checks the file-provider string and
 * applies the scan interval setup. The start and stop methods drive the controller's background
 * work, and destroy drops the held references, including the singleton.
 */
package com.raltara.ui;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import pelmelix.commonWifi.PELMELIXContext;
import pelmelix.commonWifi.b;

import pelmelix.wifi.core.WifiAccessPoint;
import pelmelix.wifi.core.WifiController;
import pelmelix.wifi.core.ScanIntervalSetup;
import pelmelix.wifi.core.WifiLog;

public class PELMELIXWifiManager {
	private static ExternalInterface externalInterface;
	public static final long UPDATE_RECOMMEND_RATE_BACK = 120000;
	public static final long UPDATE_RECOMMEND_RATE_FRONT = 30000;
	public static int FILTER_SIGNAL_STRENGTH = 0;
	public static int FILTER_SUCCESS_RATE = 1;
	public static int FILTER_LATENCY = 2;
	private WifiController updateManager = null;
	private static PELMELIXWifiManager instance = null;
	/**
	 * Copy-on-write: iterators walk a snapshot, so a listener that unregisters itself inside a
	 * callback does not disturb the loop in progress.
	 */
	private List<PELMELIXWifiResultListener> listeners = new CopyOnWriteArrayList<PELMELIXWifiResultListener>();
	private WifiController.StateListener wifiStateListener = new WifiController.StateListener() {
		@Override
		public void onScanStarted() {
		}
		@Override
		public void onCheckResult(int result) {
			// The controller's check result is passed on unchanged.
			notifyWifiListCheckFinish( result);
		}
		@Override
		public void onWifiDisabled() {
		}
		@Override
		public void onWifiEnabled() {
		}
	};
	private WifiController.ConnectionCallback checkListener = new WifiController.ConnectionCallback() {

		@Override
		public void onCancelled() {
			// Fixed codes -211, -210 and -202, and the raw error from onConnectFailed, all go to
			// onConnectionFinish. Listeners tell these events apart only by the value.
			notifyConnectionFinish( -211);
		}

		@Override
		public void onConnectProgress(int factor, WifiAccessPoint ap) {
		}

		@Override
		public void onConnecting(WifiAccessPoint ap) {
		}

		@Override
		public void onConnected(WifiAccessPoint ap) {
			notifyConnectionFinish( -210);
		}

		@Override
		public void onConnectFailed(int error) {
			notifyConnectionFinish( error);
		}

		@Override
		public void onWifiDisabled() {
			notifyConnectionFinish( -202);
		}

		@Override
		public void onWifiOff() {
		}

		@Override
		public void onWifiOn() {
		}
	};

	private PELMELIXWifiManager() {
		updateManager = WifiController.getInstance();
		updateManager.addConnectionCallback(checkListener);
		updateManager.addStateListener(wifiStateListener);
	}

	public static PELMELIXWifiManager getInstance(){
		// Created lazily on the first call and reset to null by destroy; the next call after that
		// builds a new instance with fresh callbacks.
		if(instance == null)
			instance = new PELMELIXWifiManager();
		return instance;
	}

	/** 
	 * 推荐wifi列表结果监听器
	 */
	public interface PELMELIXWifiResultListener {
		/** 更新推荐WiFi */
		public void onWifiListCheckFinish(int error);
		/** 链接WiFi结果状态 */
		public void onConnectionFinish(int error );
	}

	/** 
	 * 停止后台更新wifi推荐列表
	 */
	public void stopUpdateTask() {
		WifiLog.log("in stop update task");
		// Passes false to the controller's destroy, whereas WifiSDKUIActivity.onDestroy passes
		// true.
		updateManager.destroy(false);
	}
	
	/** 
	 * 用于设置Ui刷新间隔时间
	 * @param interval
	 */
	public void setUIRefreshRate(long interval){
		// Both rate setters write straight to the controller: the UI rate becomes its scan
		// interval and the background rate its retry interval.
		updateManager.setScanInterval(interval);
	}
	
	/** 
	 * 用于设置后台wifi刷新间隔时间
	 * @param interval
	 */
	public void setBackgroundRefreshRate(long interval){
		updateManager.setRetryInterval(interval);
	}
	
	/** 
	 * 开始更新wifi推荐列表
	 */
	public void startUpdateTask() {
		//开始拉取wifi列表
		updateManager = WifiController.getInstance();
		// Attaches this manager's callbacks to the freshly read controller before start(false)
		// runs.
		updateManager.addConnectionCallback(checkListener);
		updateManager.addStateListener(wifiStateListener);
		updateManager.start(false);
	}

	/**
	 * 注册监听器
	 * @param listener
	 */
	public void registerListener(PELMELIXWifiResultListener listener) {
		synchronized (listeners) {
			// Null listeners are accepted here; both notify loops skip them.
			listeners.add(listener);
		}
	}

	/**
	 * 清除监听器
	 * @param listener
	 */
	public void unRegisterListener(PELMELIXWifiResultListener listener) {
		// A null argument is ignored.
		if (listener != null)
			synchronized (listeners) {
				listeners.remove(listener);
			}
	}

	/**
	 * 清除所有
	 */
	public void unRegisterAll() {
		synchronized (listeners) {
			listeners.clear();
		}
	}

	/**
	 * 阈值设置
	 * @param thresholds
	 * @param useDefault
	 */
	public void setThresholds(HashMap<Integer,Double[]> thresholds, boolean useDefault) {
		// A null map is ignored, and the controller keeps its current thresholds.
		if (thresholds != null)
			updateManager.setThresholds(thresholds, useDefault);
	}

	/**
	 * 打印Log
	 * @param enable
	 */
	public static void setEnableLog(boolean enable) {
		WifiLog.setEnable( enable);
	}

	public static void setExternalInterface(
			ExternalInterface service) {
		PELMELIXWifiManager.externalInterface = service;
	}

	public static ExternalInterface getExternalInterface() {
		return externalInterface;
	}

	private void notifyWifiListCheckFinish(int error) {
		synchronized (listeners) {
			// Callbacks run on the caller's thread while the list lock is held.
			for(Iterator<PELMELIXWifiResultListener> it = listeners.iterator(); it.hasNext();) {
				PELMELIXWifiResultListener listener = it.next();
				if (listener != null)
					listener.onWifiListCheckFinish( error);
			}
		}
	}
	private void notifyConnectionFinish(int error) {
		synchronized (listeners) {
			for(Iterator<PELMELIXWifiResultListener> it = listeners.iterator(); it.hasNext();) {
				PELMELIXWifiResultListener listener = it.next();
				if (listener != null)
					listener.onConnectionFinish(error);
			}
		}
	}

	/** 
	 * PELMELIX 初始化
	 * @param context 上下文
	 */
	public static void init(final Context context) {
		PELMELIXContext.setPELMELIXLogEnable(true);
		// Start time for the elapsed-milliseconds log at the end of init.
		long spend = System.currentTimeMillis();
		PELMELIXContext.setAutoConnectionSwitch(true);
		// The anonymous override copies the incoming map into a new HashMap, adds the lc and
		// softversion entries and returns the copy, leaving the argument unmodified.
		PELMELIXContext.init(context,  new b() {
            @Override
            public HashMap<String, String> a(Map<String, String> map) {
                map = new HashMap(map);
                map.put("lc", "YOUR_LICENSE_CODE");
                map.put("softversion","4.2.0");
                return (HashMap) map;
            }
        }, new PELMELIXContext.PackageSource() {
            @Override
            public List<PackageInfo> getInstalledPackages(int flags) {
                // Installed packages are read through the caller's context's PackageManager with
                // the given flags.
                return context.getPackageManager().getInstalledPackages(flags);
            }
        });
		
		//检测资源 
		checkResources();
		//启动ScanIntervalSetup
		new ScanIntervalSetup(context).apply();
		WifiLog.log("PELMELIX init spend ="+(System.currentTimeMillis()- spend));
	}
	
	private static void checkResources(){
		String r = PELMELIXContext.getApplicaionContext().getResources().getString(ResManager.string("pelmelix_wifi_file_provider"));
		// Throws while the host app still uses this library's own authority string, since two
		// installed apps cannot declare the same provider authority.
		if(r.equals("com.raltara.ui.FileProvider"))
			throw new RuntimeException("Provider authorities must be unique! Please redefine string resourece pelmelix_wifi_file_provider!");
	}
	
	public void destroy(){
		// Only drops references, including the static ones; the next getInstance then builds a new
		// manager.
		wifiStateListener = null;
		updateManager = null;
		listeners.clear();
		externalInterface = null;
		checkListener = null;
		instance = null;
	}


}
