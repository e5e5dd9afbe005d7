package com.veltetor.videosupport.model;

/**
 * 一条视频播放历史：标题、播放位置、时长、页面地址、清晰度和第几段
 */
public class VideoPlayRecord {
    public String title;
    public int playPos;
    public int duration;
    public String url;
    public int videoType;
    public int videoIndex;

    public VideoPlayRecord(String title, int playPos, int duration, String url, int videoType, int videoIndex) {
        this.title = title;
        this.playPos = playPos;
        this.duration = duration;
        this.url = url;
        this.videoType = videoType;
        this.videoIndex = videoIndex;
    }
}
