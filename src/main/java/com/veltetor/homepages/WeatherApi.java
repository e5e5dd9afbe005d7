/*
 * Builds form parameters identifying the app, version, device and channel, then sends a weather
 * request for the given resource ids. HttpManager makes the request and the caller's callback
 * receives the result.
 */
package com.veltetor.homepages;

import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.PackageUtil;
import com.lzy.okgo.model.HttpParams;
import com.okhttp.manager.HttpManager;
import com.statistic2345.util.TJDeviceInfoUtil;

public class WeatherApi {


    public static void requestWeather(boolean isnHeweather, String cityResoureId, com.lzy.okgo.callback.Callback callback) {
        HttpManager.request("http://houtai.portal.example/api/getWheather", buildWeatherParams(isnHeweather, cityResoureId), callback);
    }


    private static HttpParams buildWeatherParams(boolean isnHeweather, String cityResoureId) {
        HttpParams params = new HttpParams();
        params.put("app", PackageUtil.getAppName());
        params.put("appVersion", PackageUtil.getVersionName());
        // If the device id is empty, the Android ID is used instead, so imei and uid can carry the
        // same value.
        String imei = DeviceInfo.getDeviceId();
        if (TextUtils.isEmpty(imei)) {
            imei = TJDeviceInfoUtil.getAndroidID(AppContext.getApplication());
        }
        params.put("imei", imei);
        params.put("uid", TJDeviceInfoUtil.getAndroidID(AppContext.getApplication()));
        params.put("channel", PackageUtil.getChannel(AppContext.getApplication()));
        // The flag is sent only when true; a false value leaves the parameter out entirely.
        if (isnHeweather) {
            params.put("isNeedGenerateUrl", isnHeweather);
        }
        params.put("ids", cityResoureId);
        return params;

    }
}
