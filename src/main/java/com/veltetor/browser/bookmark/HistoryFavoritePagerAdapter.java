/*
 * Supplies the two pages of the bookmark/history pager from fragments that the caller builds,
 * under fixed tab titles.
 */
package com.veltetor.browser.bookmark;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.veltetor.browser.history.BrowserHistoryPage;

public class HistoryFavoritePagerAdapter extends FragmentPagerAdapter {
    /**
     * The array length gives a page count of two. Position 0 is bookmarks and 1 is history, the
     * same order getItem uses.
     */
    private final String[] titles = { "收藏","历史" };
    private BrowserBookmarksPageFragment bookmarksFragment;
    private BrowserHistoryPage historyPage;
    public HistoryFavoritePagerAdapter(FragmentManager fm,BrowserBookmarksPageFragment bookmarksFragment,BrowserHistoryPage historyPage) {
        super(fm);
        this.bookmarksFragment=bookmarksFragment;
        this.historyPage=historyPage;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
    @Override
    public int getCount() {
        return titles.length;
    }
    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 fall through the switch and return null; getPageTitle would
        // throw for them instead.
        Fragment fragment=null;
        switch (position){
            case 0:
                fragment=bookmarksFragment;
                break;
            case 1:
                fragment=historyPage;
                break;
        }
        return fragment;
    }
}
