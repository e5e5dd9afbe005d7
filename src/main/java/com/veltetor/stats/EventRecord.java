/*
 * Plain holder whose public fields callers fill in; nothing here checks them or gives them
 * defaults.
 */
package com.veltetor.stats;

/**
 * One read or play event, reported by EventSender.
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

    /**
     * Ignores the record's own fields and returns the number as decimal text, e.g. 3 gives "3".
     */
    public String parsePlayType(int type) {
        return String.valueOf(type);
    }
}
