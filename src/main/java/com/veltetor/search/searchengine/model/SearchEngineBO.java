/*
 * Holds one search engine record as public fields, with changeTimstamp defaulting to 0.
 */
package com.veltetor.search.searchengine.model;

import com.veltetor.INoProGuard;

public class SearchEngineBO implements INoProGuard {

    public String code;
    public String url;
    public String img;
    public String name;
    public long changeTimstamp = 0;

}
