package com.veltetor.seachidfetchonline;

import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.utils.BackgroundExecutor;

/**
 * 启动后准备搜索引擎（搜索id）列表，放到后台线程里做，不占启动时间。
 */
public class SearchIdFetchOnlineManager {

    public static void start() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SearchEngineManager.loadEngines();
            }
        });
    }
}
