package com.veltetor.webframe;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs in the order they were opened, and the current one.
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
	 * Also destroys the tab's WebView. With the current tab gone there is none; the caller picks
	 * the next.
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
	 * True once the first tab exists.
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
