/*
 * Holds the outer layer of a video list response: an errno value, an sid string and a
 * VideoListDataBean body, all printed by toString.
 */
package com.veltetor.module.news.customvideo.mdoel;

import com.veltetor.INoProGuard;

public class VideoListBean implements INoProGuard {
    public int errno ;
    public String sid ;
    public VideoListDataBean data ;

    @Override
    public String toString() {
        return "VideoListBean{" +
                "errno=" + errno +
                ", sid='" + sid + '\'' +
                ", data=" + data +
                '}';
    }
}
