package com.veltetor.videosupport.model;

/**
 * 主脚本信息：url 为主脚本地址，moudlePath 为模块脚本目录，jsScope 为需要注入的站点，blackList 为排除的站点
 */
public class VideoJSMain {
    public String name;
    public String version;
    public String url;
    public String moudlePath;
    public String[] jsScope;
    public String[] blackList;
}
