/*
 * Lets a listener ask the page whether its video is playing.
 */
package com.veltetor.module.news.detailpage;

public interface VideoStateListener {
    void checkVideoPlaying();
}
