package com.raltara.ui;

/**
 * 宿主提供给 WIFI 界面的扩展接口，由 PELMELIXWifiManager.setExternalInterface 设置
 */
public interface ExternalInterface {
}
