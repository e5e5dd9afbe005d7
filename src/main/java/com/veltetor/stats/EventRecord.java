package com.veltetor.stats;

/**
 * 一次阅读/播放事件的记录，由EventSender上报。
 */
public class EventRecord {
    public String type;
    public String title;
    public String url;
    public String category;
    public String eventName;
    public String playType;
    public int duration;
    public int playCount;
    public boolean shared;
    public boolean commentsOpened;

    public String parsePlayType(int type) {
        return String.valueOf(type);
    }
}
