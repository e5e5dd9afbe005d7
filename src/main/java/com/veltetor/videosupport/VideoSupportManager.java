package com.veltetor.videosupport;

/**
 * Entry of page video support: the startup background task updates the player script config.
 */
public class VideoSupportManager {

    public static void init() {
        VideoJsUtils.fetchConfig();
    }
}
