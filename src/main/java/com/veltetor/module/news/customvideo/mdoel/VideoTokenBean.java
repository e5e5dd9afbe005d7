package com.veltetor.module.news.customvideo.mdoel;

import com.veltetor.INoProGuard;

/**
 * 视频列表接口的 token
 */
public class VideoTokenBean implements INoProGuard {
    public DataBean data;

    public static class DataBean implements INoProGuard {
        public String access_token;
    }
}
