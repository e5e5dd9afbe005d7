/*
 * Packs a failed video's page URL, the WebView's current title, the playback type and the error
 * text into an action broadcast whose logType is always 1.
 */
package com.veltetor.videosupport;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

/**
 * Sends a playback log broadcast when a page video fails; VideoSupportLogReceiver reports it.
 */
public class VideoErrorReporter {

    public static void report(WebView webView, Context context, String weburl, int playbackType, String errorDesc) {
        Intent intent = new Intent("com.norrario.player.PLAYBACKACTION");
        intent.putExtra("weburl", weburl);
        intent.putExtra("title", webView.getTitle());
        intent.putExtra("playbacktype", playbackType);
        intent.putExtra("logType", 1);
        intent.putExtra("errorDesc", errorDesc);
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
