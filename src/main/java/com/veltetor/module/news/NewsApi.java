package com.veltetor.module.news;

import com.veltetor.module.news.customvideo.mdoel.VideoListBean;
import com.veltetor.module.news.customvideo.mdoel.VideoTokenBean;
import com.lzy.okgo.model.HttpParams;
import com.okhttp.manager.HttpManager;
import com.okhttp.manager.callback.HttpCallback;

/**
 * Video channel service: first an access_token, then the video list with it.
 */
public class NewsApi {
    private static final String VIDEO_TOKEN_URL = "http://openapi.look.360.cn/v2/token";
    private static final String VIDEO_LIST_URL = "http://openapi.look.360.cn/v2/list";

    /**
     * True while the list shows cached data and no load from the network has succeeded yet.
     */
    private static boolean cacheFlag = true;

    public static void requestVideoToken(HttpCallback<VideoTokenBean> callback) {
        HttpManager.get(VIDEO_TOKEN_URL, callback);
    }

    public static void requestVideoList(String accessToken, HttpCallback<VideoListBean> callback) {
        HttpParams params = new HttpParams();
        params.put("access_token", accessToken);
        HttpManager.get(VIDEO_LIST_URL, params, callback);
    }

    public static boolean isCacheFlagSet() {
        return cacheFlag;
    }

    public static void clearCacheFlag() {
        cacheFlag = false;
    }
}
