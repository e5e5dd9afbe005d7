/*
 * Plain holder for one rule file entry in the rule update reply; each field stays null until its
 * setter runs or the reply parser fills it, and the getters return it unchanged.
 */
package com.veltetor.js.model;

import com.veltetor.INoProGuard;

/**
 * One ad-filter rule file: name (abp_rule, ex_rule, white_list), version and download URL.
 */
public class Adrule implements INoProGuard {
    private String name;
    private String version;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
