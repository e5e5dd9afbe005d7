/*
 * Reply wrapper with a nested data object holding one url string; check data for null before
 * reading url.
 */
package com.veltetor.module.news.customvideo.mdoel;

import com.veltetor.INoProGuard;

/**
 * playLink 返回的真实播放地址
 */
public class VideoUrlBean implements INoProGuard {
    public DataBean data;

    public static class DataBean implements INoProGuard {
        public String url;
    }
}
