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
 * 搜索结果页的识别（引擎、关键字）和从列表页打开网址
 */
public class SearchEngineHelper {

    /**
     * 引擎地址中关键字之前的部分，如 https://m.so.com/s?q=
     */
    private static String getPrefix(SearchEngineBO engine) {
        if (engine == null || TextUtils.isEmpty(engine.url)) {
            return null;
        }
        int index = engine.url.indexOf("%s");
        return index < 0 ? engine.url : engine.url.substring(0, index);
    }

    /**
     * 网址是哪个引擎的搜索结果页，都不是则为 null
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

    /**
     * 是否某个引擎的搜索结果页
     */
    public static boolean isSearchUrl(String url) {
        return findEngine(url) != null;
    }

    public static boolean matchesEngine(SearchEngineBO engine, String url) {
        String prefix = getPrefix(engine);
        return !TextUtils.isEmpty(prefix) && url != null && url.startsWith(prefix);
    }

    /**
     * 结果页地址中的关键字（已解码），可能为空串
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
     * 在主界面打开网址；主界面已在任务中时，其上的页面随之关闭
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
     * 网址照常打开，其他文字用当前引擎搜索
     */
    public static void search(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        openUrl(activity, UrlUtils.resolveUrl(activity, url, true, SearchEngineManager.getSearchUrl(activity)));
    }
}
