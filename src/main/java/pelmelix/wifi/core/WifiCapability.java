package pelmelix.wifi.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import pelmelix.commonWifi.PELMELIXContext;

/**
 * 当前系统与权限下的扫描能力
 */
public class WifiCapability {

	/** 6.0 起扫描结果需要定位权限和定位开关 */
	public static boolean needsLocation() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/** 有 WIFI 状态权限，且在需要时有定位权限，才能扫描 */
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
