package com.veltetor.videosupport.model;

/**
 * Site module script: siteScope lists the sites it applies to, js is the locally saved script.
 */
public class VideoJSMoudle {
    public String name;
    public String version;
    public String[] siteScope;
    public String js;
}
