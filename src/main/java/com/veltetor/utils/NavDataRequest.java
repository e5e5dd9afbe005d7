/*
 * Builds the parameters for the navigation data request, namely app name, channel, version,
 * platform, an empty cids value and the cached channel JSON, and sends them through HttpManager
 * with the caller's callback. The response is handled entirely by that callback.
 */
package com.veltetor.utils;

import com.veltetor.AppContext;
import com.veltetor.module.news.channel.ChannelManager;
import com.lzy.okgo.model.HttpParams;
import com.okhttp.manager.HttpManager;

public class NavDataRequest {
    public static void requestNavData(com.lzy.okgo.callback.Callback callback) {
        HttpParams httpParams = new HttpParams();

        String channel = "";
        String versionName = "";

        // If reading the version or the channel throws, both the failed value and any not yet read
        // stay as empty strings, and the request is still sent.
        try {
            versionName = PackageUtil.getVersionName();
            channel = PackageUtil.getChannel(AppContext.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpParams.put("app_name", PackageUtil.getAppName());
        httpParams.put("channel", channel);
        httpParams.put("", versionName);
        httpParams.put("platform", "android");
        httpParams.put("cids", "");
        // The "city" parameter carries the cached channel JSON from ChannelManager.
        httpParams.put("city", ChannelManager.getCachedChannelJson());

        String url = "http://houtai.example/V10/api/getNavData2";
        HttpManager.request(url, httpParams, callback);
    }
}
