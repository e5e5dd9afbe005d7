package com.raltara.ui;

/**
 * Supplied by the host through PELMELIXWifiManager.setExternalInterface.
 */
public interface ExternalInterface {
}
