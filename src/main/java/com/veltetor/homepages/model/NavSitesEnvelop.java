/*
 * Site list with its cid and a version string read from key "v"; shouldRefresh starts false unless
 * set.
 */
package com.veltetor.homepages.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class NavSitesEnvelop {
     public boolean shouldRefresh = false;
     public List<NavSite> data;

    public String cid;

    @JSONField(name="v")
    public String versionCode;

    public String toString() {
        return "shouldRefresh:" + shouldRefresh + "v:" + versionCode;
    }
}
