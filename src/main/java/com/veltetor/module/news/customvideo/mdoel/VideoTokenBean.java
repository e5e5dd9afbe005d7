/*
 * Reply wrapper whose nested data object carries one access_token string; either level may be null
 * when unset.
 */
package com.veltetor.module.news.customvideo.mdoel;

import com.veltetor.INoProGuard;

public class VideoTokenBean implements INoProGuard {
    public DataBean data;

    public static class DataBean implements INoProGuard {
        public String access_token;
    }
}
