/*
 * Declares what a tab page exposes to its host: refresh, pause, resume and access to its Fragment.
 */
package com.veltetor.module.news;

import android.support.v4.app.Fragment;

public interface FragmentTabHost {
    public void onTabRefresh();
    public Fragment getTabFragment();
    public void onTabPause();
    public void onTabResume();
}
