package pelmelix.wifi.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.raltara.ui.PELMELIXWifiManager;

import pelmelix.bg.module.wificonnect.WifiEntry;

/**
 * Keys are PELMELIXWifiManager.FILTER_*, the first value is the lower bound. Only signal strength
 * is known here, so the success-rate and delay thresholds are not applied.
 */
public class WifiFilterHelper {
	private static HashMap<Integer, Double[]> thresholds = new HashMap<Integer, Double[]>();

	public static void setThresholds(HashMap<Integer, Double[]> values) {
		thresholds = new HashMap<Integer, Double[]>(values);
	}

	static boolean hasThresholds() {
		return !thresholds.isEmpty();
	}

	/** Removes networks below the signal lower bound from the list itself, and returns it. */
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

	/** Only networks in the list (matched to check data) are reported and notified. */
	public static boolean shouldReport(WifiAccessPoint ap) {
		return ap != null && ap.getTarget() != null;
	}
}
