package com.veltetor.videosupport.model;

/**
 * One video play history entry: title, position, duration, page URL, quality and part index.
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
