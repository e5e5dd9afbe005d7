package com.veltetor.seachidfetchonline;

import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.utils.BackgroundExecutor;

/**
 * Prepares the search engine (search id) list on a background thread, off the startup path.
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
