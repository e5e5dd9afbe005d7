package com.veltetor.videosupport.model;

import java.util.List;

/**
 * 播放器脚本配置：配置版本、主脚本和各站点模块
 */
public class VideoJSData {
    public String jsVersion;
    public VideoJSMain main;
    public List<VideoJSMoudle> moudleList;
}
