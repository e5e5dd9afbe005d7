package com.veltetor.videosupport.model;

/**
 * Playback log: r page URL, channel, status, dm device model, dv OS version, av app version,
 * jv script version, dec error description.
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
