package pelmelix.commonWifi;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数补充器：宿主在其中加入授权码和版本等公共参数
 */
public interface b {
	HashMap<String, String> a(Map<String, String> map);
}
