/*
 * Groups the codes by tens: 1 to 3 for opening the UI, 10 to 12 for whether check, cache and
 * filter are on, and 20 to 21 for whether any usable network turned up.
 */
package pelmelix.wifi.core;

/**
 * Action numbers that WifiActionReporter records.
 */
public class ActionCodes {
	public static final int ACTION_START_ACTIVITY = 1;
	public static final int ACTION_START_SERVICE = 2;
	public static final int ACTION_OPEN_LIST = 3;
	public static final int ACTION_CHECK_ENABLED = 10;
	public static final int ACTION_CACHE_ENABLED = 11;
	public static final int ACTION_FILTER_ENABLED = 12;
	public static final int ACTION_AVAILABLE_FOUND = 20;
	public static final int ACTION_NONE_FOUND = 21;
}
