/*
 * Holds the module's process-wide static state: the application context that init() stores, an
 * auto-connection flag, and the logging switch that is passed on to WifiLog. Other classes read
 * the context through getApplicaionContext(), which returns null until init() has run.
 */
package pelmelix.commonWifi;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.List;

import pelmelix.wifi.core.WifiLog;

/**
 * Global state of the Wi-Fi module, set up by the host through init().
 */
public class PELMELIXContext {
	private static Context appContext;
	private static boolean autoConnection = false;

	/**
	 * Supplied by the host.
	 */
	public interface PackageSource {
		List<PackageInfo> getInstalledPackages(int flags);
	}

	public static void init(Context context, b params, PackageSource packages) {
		appContext = context.getApplicationContext();
		// params must be non-null. Its a() receives an empty map, and the map it returns is only
		// written to the log.
		WifiLog.log("PELMELIXContext init " + params.a(new HashMap<String, String>()));
	}

	public static Context getApplicaionContext() {
		return appContext;
	}

	public static void setAutoConnectionSwitch(boolean enable) {
		autoConnection = enable;
	}

	public static void setPELMELIXLogEnable(boolean enable) {
		WifiLog.setEnable(enable);
	}
}
