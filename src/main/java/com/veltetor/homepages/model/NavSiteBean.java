/*
 * Response bean: the "recommendpic" key fills the site envelope and "news_channel" fills the news
 * channel envelope.
 */
package com.veltetor.homepages.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.INoProGuard;
import com.veltetor.homepages.dftoutiao.model.NewsChannelsEnvelop;

public class NavSiteBean implements INoProGuard {
    @JSONField(name = "recommendpic")
    public NavSitesEnvelop envelop;
    @JSONField(name = "news_channel")
    public NewsChannelsEnvelop newsChannelsEnvelop;
}
