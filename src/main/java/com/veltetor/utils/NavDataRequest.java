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

        try {
            versionName = PackageUtil.getVersionName();
            channel = PackageUtil.getChannel(AppContext.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpParams.put("app_name", PackageUtil.getAppName(), new boolean[0]);
        httpParams.put("channel", channel, new boolean[0]);
        httpParams.put("", versionName, new boolean[0]);
        httpParams.put("platform", "android", new boolean[0]);
        httpParams.put("cids", "", new boolean[0]);
        httpParams.put("city", ChannelManager.getCachedChannelJson(), new boolean[0]);

        String url = "http://houtai.example/V10/api/getNavData2";
        HttpManager.request(url, httpParams, callback);
    }
}
