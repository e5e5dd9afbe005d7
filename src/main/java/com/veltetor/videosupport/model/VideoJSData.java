package com.veltetor.videosupport.model;

import java.util.List;

/**
 * Player script config: config version, main script and site modules.
 */
public class VideoJSData {
    public String jsVersion;
    public VideoJSMain main;
    public List<VideoJSMoudle> moudleList;
}
