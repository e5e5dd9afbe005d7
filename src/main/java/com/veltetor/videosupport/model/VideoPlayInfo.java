package com.veltetor.videosupport.model;

/**
 * Play info recorded when a page opens the player: title, position, duration, page URL, module key
 * and part index.
 */
public class VideoPlayInfo {
    public String title;
    public int playPos;
    public int duration;
    public String url;
    public String key;
    public int index;

    public VideoPlayInfo(String title, int playPos, int duration, String url, String key, int index) {
        this.title = title;
        this.playPos = playPos;
        this.duration = duration;
        this.url = url;
        this.key = key;
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
