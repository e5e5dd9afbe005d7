package com.veltetor.videosupport;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.norrario.player.model.VideoModel;
import com.veltetor.videosupport.model.VideoPlayInfo;
import com.veltetor.videosupport.model.VideoPlayRecord;

/**
 * 网页视频打开播放器前后的页面处理
 */
public class VideoPageHelper {

    public static String resolveSourceUrl(String url) {
        return VideoSupportUtils.formatUrl(url);
    }

    public static String resolvePageUrl(Context context, String url) {
        return VideoSupportUtils.formatUrl(url);
    }

    /**
     * 播放标识为页面所属的站点模块
     */
    public static String buildPlayKey(VideoModel videoModel, Context context) {
        return VideoSupportUtils.getModuleName(context, videoModel.getUrl());
    }

    /**
     * 记入播放历史；没有标题时用历史中同一页面的标题。已有的记录（带播放位置）不覆盖。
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
     * 模块脚本缺失或加载失败时通知网页
     */
    public static void reportJsFailure(WebView webView, String moudle) {
        if (webView != null) {
            webView.loadUrl("javascript:_g_common_js.playError();");
        }
    }
}
