/*
 * A synchronized static store shared by the view handlers and converters. setCheckResult copies
 * each new check and adds every entry with a positive score to a cache keyed by SSID, which is
 * kept across checks. Readers get the result list itself, filtered copies of it, or the cached
 * entries that are missing from it.
 */
package pelmelix.wifi.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pelmelix.bg.module.wificonnect.WifiEntry;

/**
 * Latest check: all results, the usable networks, and a cache of networks found usable before but
 * missing from this scan.
 */
public class WifiScanState {
	private static List<WifiEntry> resultList = new ArrayList<WifiEntry>();
	private static final Map<String, WifiEntry> cache = new LinkedHashMap<String, WifiEntry>();
	private static boolean checked = false;

	public static synchronized void setCheckResult(List<WifiEntry> list) {
		resultList = new ArrayList<WifiEntry>(list);
		checked = true;
		for (WifiEntry entry : list) {
			if (entry.score > 0) {
				// A later entry with the same SSID replaces the earlier value but keeps its
				// original position in LinkedHashMap order.
				cache.put(entry.ssid, entry);
			}
		}
	}

	public static synchronized List<WifiEntry> getResultList() {
		return resultList;
	}

	public static synchronized List<WifiEntry> getAvailableList() {
		List<WifiEntry> ret = new ArrayList<WifiEntry>();
		for (WifiEntry entry : resultList) {
			if (entry.score > 0) {
				ret.add(entry);
			}
		}
		return ret;
	}

	public static synchronized List<WifiEntry> getCachedList() {
		List<WifiEntry> ret = new ArrayList<WifiEntry>(cache.values());
		for (WifiEntry entry : resultList) {
			// Drops cached entries whose SSID appears again in the current results. For example, a
			// cache holding A and B with results containing A yields [B]. When cache.get returns
			// null, nothing is removed.
			ret.remove(cache.get(entry.ssid));
		}
		return ret;
	}

	public static synchronized int getResultCount() {
		return resultList.size();
	}

	public static synchronized boolean hasCheckResult() {
		return checked;
	}

	public static boolean isCheckEnabled() {
		return hasCheckResult();
	}

	public static boolean isCacheEnabled() {
		return ScanSettings.addCachedWifi;
	}

	public static boolean isFilterEnabled() {
		return WifiFilterHelper.hasThresholds();
	}
}
