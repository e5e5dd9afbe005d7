package com.veltetor.database;

/**
 * An ad element the user blocked by hand: the site's host, the element's src and its tag.
 */
public class ManualAdBlockRule {
    Long _id;
    public String host;
    public String src;
    public String tag;

    public Long get_id() {
        return _id;
    }

    public String getHost() {
        return host;
    }

    public String getSrc() {
        return src;
    }

    public String getTag() {
        return tag;
    }
}
