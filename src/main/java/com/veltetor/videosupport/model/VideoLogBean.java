package com.veltetor.videosupport.model;

/**
 * 播放日志：r 页面地址，channel 渠道，status 状态，dm 机型，dv 系统版本，av 应用版本，jv 脚本版本，dec 错误描述
 */
public class VideoLogBean {
    public String r;
    public String channel;
    public int status;
    public String dm;
    public String dv;
    public String av;
    public String jv;
    public String dec;
}
