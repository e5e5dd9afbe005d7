package com.veltetor.database;

/**
 * 用户在网页上手动屏蔽的一个广告元素：所在网站host、元素地址src和标签tag。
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
