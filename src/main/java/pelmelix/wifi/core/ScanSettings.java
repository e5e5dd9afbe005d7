package pelmelix.wifi.core;

/**
 * 扫描设置
 */
public class ScanSettings {
	/** 是否把缓存的(上次检测过的) wifi 加入结果列表 */
	public static boolean addCachedWifi = false;
}
