package pelmelix.wifi.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import pelmelix.commonWifi.PELMELIXContext;

public class WifiCapability {

	/** From Android 6.0 scan results need the location permission and location turned on. */
	public static boolean needsLocation() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/** Needs the Wi-Fi state permission, and the location permission where needsLocation(). */
	public static boolean canScan() {
		Context context = PELMELIXContext.getApplicaionContext();
		if (context == null) {
			return false;
		}
		if (context.checkCallingOrSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		return !needsLocation()
				|| context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
}
