/*
 * Per-channel ad placement read from the JSON keys channel, first and space. createDefault returns
 * a fresh "default" entry that puts the first ad fourth, with six items between ads.
 */
package com.veltetor.adhome;

import com.alibaba.fastjson.annotation.JSONField;

public class ChannelAdPos {

    @JSONField(name="channel")
    public String channelName;
    @JSONField(name="first")
    public int firstIndex = 0;       //首个广告的位置（从1开始）
    @JSONField(name="space")
    public int interval = 0;         //两个广告之间的新闻条数


    public static ChannelAdPos createDefault() {
        ChannelAdPos pos = new ChannelAdPos();
        pos.firstIndex = 4;
        pos.interval = 6;
        pos.channelName = "default";
        return pos;
    }

}
