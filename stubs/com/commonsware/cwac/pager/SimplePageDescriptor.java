package com.commonsware.cwac.pager;

/**
 * Stand-in for the cwac pager library's plain page description: a fragment tag and a title.
 */
public class SimplePageDescriptor implements PageDescriptor {

    private final String tag;
    private final String title;

    public SimplePageDescriptor(String tag, String title) {
        this.tag = tag;
        this.title = title;
    }

    @Override
    public String a() {
        return tag;
    }

    public String getTitle() {
        return title;
    }
}
