/*
 * Helpers for page video support: checks that a video type has a playable first item, maps a page
 * host to a stored site module, strips URL fragments, and keeps play history as one JSON string
 * per page URL in a private preferences file. notifyPlaybackLog calls back into the page's script.
 */
package com.veltetor.videosupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.norrario.player.model.VideoItemBO;
import com.norrario.player.model.VideoTypeBO;
import com.veltetor.videosupport.db.VideoDao;
import com.veltetor.videosupport.model.VideoJSMoudle;
import com.veltetor.videosupport.model.VideoPlayRecord;

public class VideoSupportUtils {
    /**
     * Preferences file whose keys are page URLs and whose values are JSON play records.
     */
    static final String HISTORY_PREFS = "video_history";

    public static boolean isPlayable(VideoTypeBO videoType) {
        if (videoType == null || videoType.getItems() == null || videoType.getItems().isEmpty()) {
            return false;
        }
        // Only the first item is checked; later items do not affect the result.
        VideoItemBO first = videoType.getItems().get(0);
        return first != null && !TextUtils.isEmpty(first.getUrl());
    }

    /**
     * Module name of the page's site; "" when no module matches.
     */
    public static String getModuleName(Context context, String weburl) {
        if (context == null || TextUtils.isEmpty(weburl)) {
            return "";
        }
        // Matching uses the host only, so path, query and fragment play no part.
        String host = Uri.parse(weburl).getHost();
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        // Modules come from a HashMap, so when two modules match the same host, the one returned
        // follows map iteration order, not storage order.
        for (VideoJSMoudle module : new VideoDao(context).getModules().values()) {
            if (module.siteScope == null) {
                continue;
            }
            for (String site : module.siteScope) {
                // Substring match on the host: a site entry "example.com" matches "m.example.com";
                // entries are trimmed because siteScope is split from a comma list that may hold
                // spaces.
                if (!TextUtils.isEmpty(site) && host.contains(site.trim())) {
                    return module.name;
                }
            }
        }
        return "";
    }

    public static String formatUrl(String weburl) {
        if (weburl == null) {
            return "";
        }
        // Drops the fragment: "a/b#c" gives "a/b", and a URL with no '#' comes back unchanged.
        int index = weburl.indexOf('#');
        return index >= 0 ? weburl.substring(0, index) : weburl;
    }

    /**
     * Keeps the last play record of each page URL.
     */
    public static void saveHistory(Context context, VideoPlayRecord record) {
        if (context == null || record == null || TextUtils.isEmpty(record.url)) {
            return;
        }
        // The URL is the key, so saving again for the same URL replaces the earlier record; apply
        // writes in the background.
        getHistoryPrefs(context).edit().putString(record.url, JSON.toJSONString(record)).apply();
    }

    static VideoPlayRecord getHistory(Context context, String url) {
        String json = getHistoryPrefs(context).getString(url, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A stored string that fastjson cannot parse counts as no record.
            return JSON.parseObject(json, VideoPlayRecord.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static SharedPreferences getHistoryPrefs(Context context) {
        return context.getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Tells the page that the playback log was reported.
     */
    public static void notifyPlaybackLog(WebView webView) {
        if (webView != null) {
            webView.loadUrl("javascript:_g_common_js.playLog();");
        }
    }
}
