/*
 * Exposes build settings as fixed string pairs held in a TreeMap, so iterating it yields the keys
 * in sorted order. The map is filled once, when the class loads, through an anonymous subclass
 * initializer. Every value, numbers and booleans included, is stored as a string, and callers must
 * parse it themselves.
 */
package com.veltetor;

import java.util.Map;
import java.util.TreeMap;

public final class BuildInfo {
    public static final Map<String, String> BUILD_INFO;

    static {
        BUILD_INFO = new TreeMap<String, String>() {
            {
                put("compileSdkVersion", "25");
                put("buildToolsVersion", "25.0.3");
                put("targetSdkVersion", "22");
                put("minSdkVersion", "15");
                put("versionCode", "114");
                put("versionName", "8.9.1");
                put("applicaitonId", "com.examplebrowser");
                put("APP_MODEL", "browser");
                put("PRODUCT_SUFFIX", "app");
                put("BAIDU_SHORTCUT_ENABLED", "true");
                put("UMENG_CHANNEL_VALUE", "UMENG_CHANNEL_VALUE");
                put("HINT_NET_ENABLE", "false");
                put("PUSH_ENABLE", "true");
                put("APP_NAME", "ExampleApp");
            }
        };
    }
}
