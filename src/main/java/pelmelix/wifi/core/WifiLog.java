/*
 * Sends messages to android.util.Log at debug level, under the PELMELIXWifi tag or a given one.
 * Logging starts off and only happens after setEnable(true).
 */
package pelmelix.wifi.core;

import android.util.Log;

public class WifiLog {
	private static final String TAG = "PELMELIXWifi";
	private static boolean enable = false;

	public static void setEnable(boolean enable) {
		WifiLog.enable = enable;
	}

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		if (enable) {
			Log.d(tag, msg);
		}
	}
}
