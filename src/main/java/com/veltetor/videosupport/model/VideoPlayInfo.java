package com.veltetor.videosupport.model;

/**
 * 网页中打开播放器时记录的播放信息：标题、播放位置、时长、页面地址、模块标识和第几段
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
