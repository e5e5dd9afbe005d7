/*
 * Callbacks the full-screen player fires for user actions so a listener can record them; onEvent
 * carries any other action by name.
 */
package com.norrario.player.util;

/**
 * 播放器界面操作的统计回调
 */
public interface StatisticsInterface {
    void onGestureBrightEvent();

    void onGestureVoiceEvent();

    void onKeyVoiceEvent(boolean bIsInput);

    void onVideoSeekEvent();

    void onVideoPlayEvent();

    void onVideoPauseEvent();

    void onVideoNextEvent();

    void onVideoPreviousEvent();

    void onVideoScaleEvent();

    void onVideoLockEvent(boolean bToLock);

    void onEvent(String eventName);
}
