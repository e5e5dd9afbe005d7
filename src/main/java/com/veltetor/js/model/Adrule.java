package com.veltetor.js.model;

import com.veltetor.INoProGuard;

/**
 * 一份广告过滤规则文件：名称(abp_rule, ex_rule, white_list)、版本和下载地址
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
