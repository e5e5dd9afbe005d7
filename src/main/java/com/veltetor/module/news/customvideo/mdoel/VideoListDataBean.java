/*
 * Middle layer of the video list response: a version string plus the list of video items, which
 * fastjson fills from the JSON key "res" rather than from the field name; toString labels the
 * output DataBean.
 */
package com.veltetor.module.news.customvideo.mdoel;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.INoProGuard;

import java.util.List;

public class VideoListDataBean implements INoProGuard {
    public String version ;
    @JSONField(name = "res")
    public List<VideoResBean> mVideoResBeenList;

    @Override
    public String toString() {
        return "DataBean{" +
                "version='" + version + '\'' +
                ", mVideoResBeenList=" + mVideoResBeenList +
                '}';
    }
}
