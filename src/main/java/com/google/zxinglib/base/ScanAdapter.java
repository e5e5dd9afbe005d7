package com.google.zxinglib.base;

/**
 * The plug-in's fragment hands back the scan result or closes the scan screen through this.
 */
public interface ScanAdapter {
    /** A URL or plain text. */
    void onScanResult(String result);

    void onScanClose();
}
