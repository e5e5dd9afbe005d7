/*
 * Declares page playback control: release the player, query playing state, pause, and report user
 * visibility.
 */
package com.veltetor.module.news.customvideo;

public interface VideoPlaybackControl {

    void releasePlayer();

    boolean isPlaying();

    /**
     * stop playback
     */
    void pausePlayback();

    /**
     * 当前页是否是用户可见，用于视频是否需要自动播放
     */
    boolean isVisibleToUser();
}
