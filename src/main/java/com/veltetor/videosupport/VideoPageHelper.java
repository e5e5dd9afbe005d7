package com.veltetor.videosupport;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.norrario.player.model.VideoModel;
import com.veltetor.videosupport.model.VideoPlayInfo;
import com.veltetor.videosupport.model.VideoPlayRecord;

/**
 * Page work before and after a page video opens the player.
 */
public class VideoPageHelper {

    public static String resolveSourceUrl(String url) {
        return VideoSupportUtils.formatUrl(url);
    }

    public static String resolvePageUrl(Context context, String url) {
        return VideoSupportUtils.formatUrl(url);
    }

    /**
     * The play key is the site module of the page.
     */
    public static String buildPlayKey(VideoModel videoModel, Context context) {
        return VideoSupportUtils.getModuleName(context, videoModel.getUrl());
    }

    /**
     * Adds the play to the history, with the title of the same page's entry when it has none. An
     * existing record, with its position, is not overwritten.
     */
    public static void recordPlay(Context context, VideoPlayInfo play) {
        if (context == null || play == null || TextUtils.isEmpty(play.url)) {
            return;
        }
        VideoPlayRecord saved = VideoSupportUtils.getHistory(context, play.url);
        if (saved != null) {
            if (TextUtils.isEmpty(play.title)) {
                play.title = saved.title;
            }
        } else {
            VideoSupportUtils.saveHistory(context, new VideoPlayRecord(play.title, play.playPos, play.duration, play.url, 0, play.index));
        }
    }

    /**
     * Tells the page that its module script is missing or failed to load.
     */
    public static void reportJsFailure(WebView webView, String moudle) {
        if (webView != null) {
            webView.loadUrl("javascript:_g_common_js.playError();");
        }
    }
}
