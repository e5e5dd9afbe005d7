package pelmelix.wifi.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.raltara.ui.PELMELIXWifiManager;

import pelmelix.bg.module.wificonnect.WifiEntry;

/**
 * 按阈值过滤 wifi。阈值的键为 PELMELIXWifiManager.FILTER_*，值的第一项为下限；
 * 本地只能得到信号强度，成功率和延迟阈值没有数据可比，不参与过滤。
 */
public class WifiFilterHelper {
	private static HashMap<Integer, Double[]> thresholds = new HashMap<Integer, Double[]>();

	public static void setThresholds(HashMap<Integer, Double[]> values) {
		thresholds = new HashMap<Integer, Double[]>(values);
	}

	static boolean hasThresholds() {
		return !thresholds.isEmpty();
	}

	/** 从列表中去掉信号低于下限的 wifi，返回该列表 */
	public static List<WifiEntry> filter(List<WifiEntry> list) {
		Double[] signal = thresholds.get(PELMELIXWifiManager.FILTER_SIGNAL_STRENGTH);
		for (Iterator<WifiEntry> it = list.iterator(); it.hasNext();) {
			WifiEntry entry = it.next();
			if (signal != null && signal.length > 0 && signal[0] != null && entry.level < signal[0]) {
				it.remove();
			}
		}
		return list;
	}

	/** 只有列表中的 wifi(已对应到检测数据)才上报和通知 */
	public static boolean shouldReport(WifiAccessPoint ap) {
		return ap != null && ap.getTarget() != null;
	}
}
