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
 * 新闻详情页的页面栈：详情页盖在浏览器界面上（android.R.id.content），新打开的页面在最上层，
 * 下面的页面隐藏；返回键、退出动画和滑动返回都从栈顶关闭。第一页打开时暂停当前标签页，最后一页关闭时恢复。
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
     * pop 为 true 时关闭全部详情页，否则只关闭最上层的一页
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
     * 详情页退出动画结束后关闭最上层的一页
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
     * 从推送、快捷方式等外部打开新闻前关闭已有的详情页；animate 决定下一页是否带进入动画
     */
    public void prepareForExternalOpen(boolean animate) {
        hideNewsPage(true);
        animateNextPage = animate;
    }

    /**
     * 滑动返回开始：露出下面的一页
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
     * 滑动返回取消：重新隐藏下面的一页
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
     * 滑动返回完成：关闭滑走的那一页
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
