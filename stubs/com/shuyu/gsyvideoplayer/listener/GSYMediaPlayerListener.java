package com.shuyu.gsyvideoplayer.listener;

import android.os.Message;

/**
 * Stand-in for the video player library's (fork's) player listener: network changes, the message
 * carrying the current NetworkInfo (or null when offline) in obj.
 */
public interface GSYMediaPlayerListener {

    void onNetChange(Message msg);
}
