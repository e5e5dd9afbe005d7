package pelmelix.commonWifi;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.List;

import pelmelix.wifi.core.WifiLog;

/**
 * WIFI 模块的全局上下文：应用 Context、公共参数、安装包列表来源和开关
 */
public class PELMELIXContext {
	private static Context appContext;
	private static boolean autoConnection = false;

	/**
	 * 由宿主提供的已安装应用列表
	 */
	public interface a {
		List<PackageInfo> getInstalledPackages(int flags);
	}

	public static void init(Context context, b params, a packages) {
		appContext = context.getApplicationContext();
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
