package com.veltetor.module.news;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.module.news.detailpage.NewsDetailFragment;
import com.veltetor.webframe.Tab;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of news detail pages over the browser UI (android.R.id.content). The newest page is on
 * top and the ones below are hidden; the back key, the exit animation and swipe-back close the top
 * page. The current tab pauses when the first page opens and resumes when the last one closes.
 */
public class NewsPageManager {
    private final BrowserActivity activity;
    private final NewsPageHost host;
    private final List<NewsDetailFragment> pages = new ArrayList<>();
    private boolean animateNextPage = true;

    public NewsPageManager(BrowserActivity activity, NewsPageHost host) {
        this.activity = activity;
        this.host = host;
    }

    public void showNewsPage(String url, String newsType) {
        addPage(NewsDetailFragment.newInstanceFromUrl(url, newsType, null));
    }

    public void showNewsPage(DfToutiaoNewsItem newsItem, String newsType, boolean showComment) {
        addPage(NewsDetailFragment.newInstanceFromItem(newsItem, newsType, newsItem.getImageUrl(), showComment));
    }

    private void addPage(NewsDetailFragment fragment) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (animateNextPage) {
            ft.setCustomAnimations(R.anim.slide_in_right, 0);
        }
        animateNextPage = true;
        if (!pages.isEmpty()) {
            ft.hide(getTopPage());
        } else {
            setTabPaused(true);
        }
        ft.add(android.R.id.content, fragment);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        pages.add(fragment);
    }

    /**
     * pop closes all detail pages, otherwise only the top one.
     */
    public void hideNewsPage(boolean pop) {
        if (pop) {
            while (!pages.isEmpty()) {
                removePage(getTopPage());
            }
        } else if (!pages.isEmpty()) {
            removePage(getTopPage());
        }
    }

    public boolean isShowing() {
        return !pages.isEmpty();
    }

    /**
     * Called when a detail page's exit animation ends.
     */
    public void onBackKey() {
        hideNewsPage(false);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (pages.isEmpty()) {
            return false;
        }
        return getTopPage().onKey(keyCode, event);
    }

    /**
     * Closes the open detail pages before news opens from outside (push, shortcut); animate decides
     * whether the next page slides in.
     */
    public void prepareForExternalOpen(boolean animate) {
        hideNewsPage(true);
        animateNextPage = animate;
    }

    /**
     * Swipe-back started: shows the page below.
     */
    public void onSwipeStart() {
        NewsDetailFragment previous = getPreviousPage();
        if (previous != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            fm.beginTransaction().show(previous).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    /**
     * Swipe-back cancelled: hides the page below again.
     */
    public void hidePreFragment() {
        NewsDetailFragment previous = getPreviousPage();
        if (previous != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            fm.beginTransaction().hide(previous).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    /**
     * Swipe-back finished: closes the swiped page.
     */
    public void onSwipeEnd(NewsDetailFragment fragment) {
        if (pages.contains(fragment)) {
            removePage(fragment);
        }
    }

    public int getViewHorizontalDragRange() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    private void removePage(NewsDetailFragment fragment) {
        fragment.reportStatistics();
        pages.remove(fragment);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(fragment);
        if (!pages.isEmpty()) {
            ft.show(getTopPage());
        }
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        if (pages.isEmpty()) {
            setTabPaused(false);
            activity.setSystemBarTint(activity);
        }
    }

    private void setTabPaused(boolean paused) {
        Tab tab = host != null ? host.getCurrentTab() : null;
        if (tab != null) {
            tab.setPaused(paused);
        }
    }

    private NewsDetailFragment getTopPage() {
        return pages.get(pages.size() - 1);
    }

    private NewsDetailFragment getPreviousPage() {
        return pages.size() > 1 ? pages.get(pages.size() - 2) : null;
    }
}
