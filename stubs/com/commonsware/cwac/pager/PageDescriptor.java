package com.commonsware.cwac.pager;

/**
 * Stand-in for the cwac pager library's page description (its fork's short name: a() is the
 * fragment tag of the page).
 */
public interface PageDescriptor {

    String a();
}
