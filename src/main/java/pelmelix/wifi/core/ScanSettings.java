package pelmelix.wifi.core;

public class ScanSettings {
	/** Whether networks cached from earlier checks join the result list. */
	public static boolean addCachedWifi = false;
}
