package com.veltetor.module.news;

import com.veltetor.module.news.customvideo.mdoel.VideoListBean;
import com.veltetor.module.news.customvideo.mdoel.VideoTokenBean;
import com.lzy.okgo.model.HttpParams;
import com.okhttp.manager.HttpManager;
import com.okhttp.manager.callback.HttpCallback;

/**
 * 视频频道接口：先取 access_token，再用它拉取视频列表
 */
public class NewsApi {
    private static final String VIDEO_TOKEN_URL = "http://openapi.look.360.cn/v2/token";
    private static final String VIDEO_LIST_URL = "http://openapi.look.360.cn/v2/list";

    /**
     * 列表显示的是缓存数据、还没有从网络成功加载过时为 true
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
