/*
 * Plain data model for a search engine setup: a default engine entry with code, version and change
 * timestamp, a versioned list of SearchEngineBO records, and a stat field.
 */
package com.veltetor.search.searchengine.model;

import com.veltetor.INoProGuard;

import java.util.List;

public class SearchEngineBean implements INoProGuard {

    public DefSearchEngineBean defaultSearchEngine;
    public SearchContentBean searchContent;
    public int stat;

    public static class DefSearchEngineBean implements INoProGuard {

        public long changeTimstamp = 0;
        public String code;
        public String version;
    }

    public static class SearchContentBean implements INoProGuard {
        public List<SearchEngineBO> data;
        public String version;

    }

}
