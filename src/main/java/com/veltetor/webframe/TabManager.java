package com.veltetor.webframe;

import java.util.ArrayList;
import java.util.List;

/**
 * 按打开顺序保存标签页，并记住当前标签页。
 */
public class TabManager {

    private final List<Tab> tabs = new ArrayList<Tab>();
    private Tab currentTab;
    private boolean ready;

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTab(int position) {
        return (position >= 0 && position < tabs.size()) ? tabs.get(position) : null;
    }

    public Tab getCurrentTab() {
        return currentTab;
    }

    public int getCurrentPosition() {
        return tabs.indexOf(currentTab);
    }

    /**
     * 移除标签页并销毁它的WebView。移除当前标签页后，当前标签页为空，由调用者另选。
     */
    public void removeTab(Tab tab) {
        if (tab == null || !tabs.remove(tab)) {
            return;
        }
        if (tab == currentTab) {
            currentTab = null;
        }
        tab.destroy();
    }

    /**
     * 启动时第一个标签页建好以后为true。
     */
    public boolean isReady() {
        return ready;
    }

    void addTab(Tab tab) {
        tabs.add(tab);
        ready = true;
    }

    void setCurrentTab(Tab tab) {
        currentTab = tab;
    }

    List<Tab> getTabs() {
        return tabs;
    }
}
