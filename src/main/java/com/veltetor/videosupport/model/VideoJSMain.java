package com.veltetor.videosupport.model;

/**
 * Main script info: url is its address, moudlePath the module script folder, jsScope the sites to
 * inject into, blackList the sites left out.
 */
public class VideoJSMain {
    public String name;
    public String version;
    public String url;
    public String moudlePath;
    public String[] jsScope;
    public String[] blackList;
}
