/*
 * Collects the ad-data request parameters and hands them, together with the caller's callback, to
 * HttpManager. The parameters identify the app, its version, the device, the channel, the
 * requested ids and the screen resolution.
 */
package com.veltetor.homepages.openscreen;

import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.PackageUtil;
import com.lzy.okgo.model.HttpParams;
import com.okhttp.manager.HttpManager;
import com.statistic2345.util.TJDeviceInfoUtil;

public class OpenScreenAdRequest {

    /**
     * ids carries whatever the caller passes; fetchAd passes the stored version number as a
     * string.
     */
    public static void requestAdData(boolean generateUrl, String ids, com.lzy.okgo.callback.Callback callback) {
        String url = "https://backend.example/operAd/getAdData";
        HttpParams params = buildAdParams(generateUrl, ids);
        HttpManager.request(url, params, callback);
    }

    private static HttpParams buildAdParams(boolean generateUrl, String ids) {
        HttpParams params = new HttpParams();
        params.put("app", PackageUtil.getAppName());
        params.put("appVersion", PackageUtil.getVersionName());
        // Falls back to the Android ID when the device ID is empty, in which case imei equals uid.
        String imei = DeviceInfo.getDeviceId();
        if (TextUtils.isEmpty(imei)) {
            imei = TJDeviceInfoUtil.getAndroidID(AppContext.getApplication());
        }
        params.put("imei", imei);
        params.put("uid", TJDeviceInfoUtil.getAndroidID(AppContext.getApplication()));
        params.put("channel", PackageUtil.getChannel(AppContext.getApplication()));
        // The flag is sent only when true; false leaves the parameter out entirely.
        if (generateUrl) {
            params.put("isNeedGenerateUrl", generateUrl);
        }
        params.put("ids", ids);
        // Sent as width*height, for example "1080*1920".
        params.put("resolution", DeviceInfo.getScreenWidth() + "*" + DeviceInfo.getScreenHeight());

        return params;
    }
}
