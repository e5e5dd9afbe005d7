/*
 * Bundles a clicked news item with its type string and the hasComment int into one event object;
 * the public fields are set only by the constructor.
 */
package com.veltetor.utils.eventmodel;

import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;

/**
 * BrowserActivity subscribes and opens the news detail page.
 */
public class NewsClickEvent {
    public DfToutiaoNewsItem newsItem;
    public String newsType;
    public int hasComment;

    public NewsClickEvent(DfToutiaoNewsItem newsItem, String newsType, int hasComment) {
        this.newsItem = newsItem;
        this.newsType = newsType;
        this.hasComment = hasComment;
    }
}
