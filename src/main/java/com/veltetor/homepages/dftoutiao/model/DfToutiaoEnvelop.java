/*
 * Holds the JSON envelope for one page of news rows. fastjson fills the status from "stat", the ad
 * rules from "adrules", and the item list, and keeps endkey and newkey as plain strings.
 */
package com.veltetor.homepages.dftoutiao.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.INoProGuard;
import com.veltetor.adhome.model.AdRuleBean;

import java.util.List;

public class DfToutiaoEnvelop implements INoProGuard{
    @JSONField(name = "stat")
    public int status = -1;
    public String endkey;
    public String newkey;
    public List<DfToutiaoNewsItem> data;
    @JSONField(name = "adrules")
    public AdRuleBean newsAds;

    @Override
    public String toString() {
        return "DfToutiaoEnvelop{" +
                "status=" + status +
                ", endkey='" + endkey + '\'' +
                ", newkey='" + newkey + '\'' +
                ", data=" + data +
                ", newsAds=" + newsAds +
                '}';
    }
}
