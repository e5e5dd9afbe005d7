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
 * 搜索引擎列表与当前引擎。url 中的 %s 为关键字；img 为内置图标的键或图片地址
 */
public class SearchEngineManager {

    private static final String KEY_CURRENT_ENGINE = "search_engine_current";

    private static List<SearchEngineBO> engines;
    private static Map<String, Integer> iconResMap;

    /**
     * 启动时准备引擎列表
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
        engine.img = code;
        return engine;
    }

    /**
     * 用户选过的引擎，没有则为列表中的第一个；不会返回 null
     */
    public static SearchEngineBO getCurrent(Context context) {
        String saved = PreferenceHelper.getString2(KEY_CURRENT_ENGINE, null);
        if (!TextUtils.isEmpty(saved)) {
            try {
                SearchEngineBO engine = JSON.parseObject(saved, SearchEngineBO.class);
                if (engine != null && !TextUtils.isEmpty(engine.url)) {
                    return engine;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return loadEngines().get(0);
    }

    public static void saveEngine(Context context, SearchEngineBO engine) {
        if (engine != null) {
            PreferenceHelper.putString2(KEY_CURRENT_ENGINE, JSON.toJSONString(engine));
        }
    }

    public static String getSearchUrl(Context context) {
        return getCurrent(context).url;
    }

    /**
     * 内置引擎的图标：img 键到图片资源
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
