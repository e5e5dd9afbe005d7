package com.umeng.socialize;

/**
 * Plain stand-in for the Umeng share SDK's platform keys: kept, not used (there is no platform
 * SDK to hand them to).
 */
public class PlatformConfig {

    static String weixinId, qqId, sinaKey;

    public static void setWeixin(String appId, String appSecret) {
        weixinId = appId;
    }

    public static void setQQZone(String appId, String appKey) {
        qqId = appId;
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        sinaKey = appKey;
    }
}
