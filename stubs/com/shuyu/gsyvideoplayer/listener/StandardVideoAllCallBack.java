package com.shuyu.gsyvideoplayer.listener;

/**
 * Stand-in for the video player library's full callback set; the app only ever clears it, so it
 * declares no callbacks.
 */
public interface StandardVideoAllCallBack {
}
