package com.veltetor.videosupport.model;

/**
 * 站点模块脚本：siteScope 为模块适用的站点，js 为本地保存的脚本内容
 */
public class VideoJSMoudle {
    public String name;
    public String version;
    public String[] siteScope;
    public String js;
}
