/*
 * Holds the JSON payload for a news channel list. fastjson maps the keys "v", "cid", "cname" and
 * "data" onto a version number, an id, a name and the ChannelItem list.
 */
package com.veltetor.homepages.dftoutiao.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.INoProGuard;
import com.veltetor.module.news.channel.ChannelItem;

import java.util.List;

public class NewsChannelsEnvelop implements INoProGuard{
    @JSONField(name = "v")
    public long versionCode;
    @JSONField(name = "cid")
    public int cid;
    @JSONField(name = "cname")
    public String name;
    @JSONField(name = "data")
    public List<ChannelItem> newsChannels;
}
