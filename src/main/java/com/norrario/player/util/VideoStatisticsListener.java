/*
 * Callbacks for user actions in the in-list player, including fullscreen toggles, seek gestures
 * and a prompt text to show.
 */
package com.norrario.player.util;

/**
 * 列表内播放器的统计监听
 */
public interface VideoStatisticsListener {
    void onVideoPlayEvent();

    void onVideoPauseEvent();

    void onVideoLockEvent(boolean locked);

    void onShowPrompt(String prompt);

    void onVideoFinishEvent();

    void onVideoContinueEvent();

    void onVideoFullscreenEvent(boolean fullscreen);

    void onVideoSeekEvent();

    void onGestureSeekEvent();

    void onGestureVoiceEvent();

    void onGestureBrightEvent();
}
