package pelmelix.wifi.core;

/**
 *Wifi 相关 view、adapter 句柄的公共接口
 */
public interface WifiViewHandler {
}
