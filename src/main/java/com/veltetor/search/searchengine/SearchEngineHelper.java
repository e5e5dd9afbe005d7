package com.veltetor.search.searchengine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;

import com.veltetor.BrowserActivity;
import com.veltetor.search.searchengine.model.SearchEngineBO;
import com.veltetor.webframe.UrlUtils;

import java.net.URLDecoder;

/**
 * Recognizes search result pages (engine, keyword) and opens URLs from list pages.
 */
public class SearchEngineHelper {

    /**
     * The part of the engine URL before the keyword, e.g. https://m.so.com/s?q=
     */
    private static String getPrefix(SearchEngineBO engine) {
        if (engine == null || TextUtils.isEmpty(engine.url)) {
            return null;
        }
        int index = engine.url.indexOf("%s");
        return index < 0 ? engine.url : engine.url.substring(0, index);
    }

    /**
     * The engine whose result page the URL is, or null.
     */
    public static SearchEngineBO findEngine(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        for (SearchEngineBO engine : SearchEngineManager.loadEngines()) {
            if (matchesEngine(engine, url)) {
                return engine;
            }
        }
        return null;
    }

    public static boolean isSearchUrl(String url) {
        return findEngine(url) != null;
    }

    public static boolean matchesEngine(SearchEngineBO engine, String url) {
        String prefix = getPrefix(engine);
        return !TextUtils.isEmpty(prefix) && url != null && url.startsWith(prefix);
    }

    /**
     * The decoded keyword of a result page URL; may be empty.
     */
    public static String getEngineTitle(SearchEngineBO engine, String url) {
        if (!matchesEngine(engine, url)) {
            return "";
        }
        String keyword = url.substring(getPrefix(engine).length());
        int end = keyword.indexOf('&');
        if (end >= 0) {
            keyword = keyword.substring(0, end);
        }
        end = keyword.indexOf('#');
        if (end >= 0) {
            keyword = keyword.substring(0, end);
        }
        try {
            keyword = URLDecoder.decode(keyword, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyword;
    }

    /**
     * Opens the URL in the main activity; pages above it in the task close.
     */
    public static void openUrl(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClass(activity, BrowserActivity.class);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * URLs open as they are; other text is searched with the current engine.
     */
    public static void search(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        openUrl(activity, UrlUtils.resolveUrl(activity, url, true, SearchEngineManager.getSearchUrl(activity)));
    }
}
