/*
 * Keeps one lazily built, process-wide list of four built-in engines and one icon map keyed by the
 * same codes, and resolves the user's current engine from a JSON string in preferences.
 * loadEngines and getEngineIcons build their collection on the first call and return that same
 * object on every later call. getCurrent parses the saved string into a new SearchEngineBO each
 * time, so the result is a separate object from the list entries. It falls back to the first list
 * entry when nothing usable is saved.
 */
package com.veltetor.search.searchengine;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.veltetor.R;
import com.veltetor.search.searchengine.model.SearchEngineBO;
import com.veltetor.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search engine list and current engine. %s in url stands for the keyword; img is a built-in icon
 * key or an image URL.
 */
public class SearchEngineManager {

    private static final String KEY_CURRENT_ENGINE = "search_engine_current";

    /**
     * Null until the first loadEngines call; after that, every caller gets this same list,
     * including the fallback in getCurrent.
     */
    private static List<SearchEngineBO> engines;
    private static Map<String, Integer> iconResMap;

    /**
     * Synchronized so that a call on the background thread started by SearchIdFetchOnlineManager
     * and a call on the UI thread cannot both see null and build two lists.
     */
    public static synchronized List<SearchEngineBO> loadEngines() {
        if (engines == null) {
            engines = new ArrayList<SearchEngineBO>();
            engines.add(createEngine("baidu", "百度", "https://m.baidu.com/s?word=%s"));
            engines.add(createEngine("sogou", "搜狗", "https://wap.sogou.com/web/searchList.jsp?keyword=%s"));
            engines.add(createEngine("360", "360搜索", "https://m.so.com/s?q=%s"));
            engines.add(createEngine("bing", "必应", "https://cn.bing.com/search?q=%s"));
        }
        return engines;
    }

    private static SearchEngineBO createEngine(String code, String name, String url) {
        SearchEngineBO engine = new SearchEngineBO();
        engine.code = code;
        engine.name = name;
        engine.url = url;
        // img is set to code, so every built-in engine's icon key is also a key of getEngineIcons,
        // e.g. "bing" finds search_engine_bing.
        engine.img = code;
        return engine;
    }

    /**
     * The engine the user chose, else the first of the list; never null.
     */
    public static SearchEngineBO getCurrent(Context context) {
        String saved = PreferenceHelper.getString2(KEY_CURRENT_ENGINE, null);
        if (!TextUtils.isEmpty(saved)) {
            try {
                SearchEngineBO engine = JSON.parseObject(saved, SearchEngineBO.class);
                // A saved value that fails to parse, or that has no url, is ignored, so a corrupt
                // preference falls back to the first engine instead of failing.
                if (engine != null && !TextUtils.isEmpty(engine.url)) {
                    return engine;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With the fixed order of loadEngines, this is always the "baidu" entry.
        return loadEngines().get(0);
    }

    public static void saveEngine(Context context, SearchEngineBO engine) {
        if (engine != null) {
            // The whole engine is stored as JSON, and getCurrent returns that saved copy rather
            // than the matching list entry. A null engine leaves the previous choice in place.
            PreferenceHelper.putString2(KEY_CURRENT_ENGINE, JSON.toJSONString(engine));
        }
    }

    public static String getSearchUrl(Context context) {
        // Never null and never empty: a saved engine is used only when its url is non-empty, and
        // every built-in fallback has a url.
        return getCurrent(context).url;
    }

    /**
     * Icons of the built-in engines: img key to drawable.
     */
    public static synchronized Map<String, Integer> getEngineIcons() {
        if (iconResMap == null) {
            iconResMap = new HashMap<String, Integer>();
            iconResMap.put("baidu", R.drawable.search_engine_baidu);
            iconResMap.put("sogou", R.drawable.search_engine_sogou);
            iconResMap.put("360", R.drawable.search_engine_360);
            iconResMap.put("bing", R.drawable.search_engine_bing);
        }
        return iconResMap;
    }
}
