/*
 * Ad rule payload that fastjson fills from the JSON keys in each annotation. Those keys, not the
 * Java field names, must match the data.
 */
package com.veltetor.adhome.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.INoProGuard;
import com.veltetor.adhome.ChannelAdPos;

import java.util.List;

public class AdRuleBean implements INoProGuard {
    @JSONField(name = "version")
    public long versionCode;

    @JSONField(name = "data")
    public List<AdRuleModel> data;

    @JSONField(name = "adPosRule")
    public List<ChannelAdPos> channelAdPosList;
}
