package pelmelix.commonWifi;

import java.util.HashMap;
import java.util.Map;

/**
 * The host adds the common request parameters (auth code, version) here.
 */
public interface b {
	HashMap<String, String> a(Map<String, String> map);
}
