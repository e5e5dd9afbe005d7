/*
 * Sends the city-list request through `HttpManager` with parameters that identify the app, its
 * distribution channel and version, the device, the process uid and the platform. The response
 * goes to the given OkGo callback.
 */
package com.veltetor.module.news.channel.city;

import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.PackageUtil;
import com.lzy.okgo.model.HttpParams;
import com.okhttp.manager.HttpManager;
import com.statistic2345.util.TJDeviceInfoUtil;

/**
 * 获取城市列表接口
 */
public class CityListApi {

    public static void requestCityList(com.lzy.okgo.callback.Callback callback) {
        HttpParams params = new HttpParams();
        params.put("app", PackageUtil.getAppName());
        params.put("channel", PackageUtil.getChannel(AppContext.getApplication()));
        params.put("appVersion", PackageUtil.getVersionName());//APP版本
        params.put("imei", TextUtils.isEmpty(DeviceInfo.getDeviceId()) ?
                TJDeviceInfoUtil.getAndroidID(AppContext.getApplication()) : DeviceInfo.getDeviceId());//设备ID, IMEI为空，android id代替
        // `Process.myUid()` is the Linux uid the system assigned to this app's process, not a user
        // account.
        params.put("uid", android.os.Process.myUid());//应用的uid
        params.put("platform", "android");//平台类型
        HttpManager.request("http://backend.example/cityApi/getCity", params, callback);
    }
}
