package com.veltetor.utils.eventmodel;

import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;

/**
 * 新闻列表点击事件，由BrowserActivity订阅后打开新闻详情页。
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
