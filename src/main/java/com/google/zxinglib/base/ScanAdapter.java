package com.google.zxinglib.base;

/**
 * 宿主与扫码插件之间的回调：插件中的 Fragment 通过它交回扫描结果或关闭扫码页
 */
public interface ScanAdapter {
    /** 扫到的文本(网址或文字) */
    void onScanResult(String result);

    /** 插件要求关闭扫码页 */
    void onScanClose();
}
