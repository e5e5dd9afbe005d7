/*
 * A full-screen tab switcher. A RecyclerView lists the tabs of the TabController's TabManager
 * through a TabSwitcherAdapter. Taps, swipes and the new-tab and close-all buttons become
 * TabController calls, followed by adapter notifications. Only the constructor taking a
 * TabController and BrowserFrame runs init, so the panel must be built with it to get an adapter,
 * a tabManager and bound views. Closing the last remaining tab first opens a home-page tab, and
 * BrowserFrame is told through prepareTabSwitch before most tab changes.
 */
package com.veltetor.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.webframe.BrowserFrame;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.webframe.Tab;
import com.veltetor.webframe.TabManager;
import com.veltetor.webframe.controller.TabController;

import java.util.LinkedList;
import java.util.List;

public class TabSwitcherPanelLayout extends RelativeLayout {

    private TabManager tabManager;
    private TabController tabController;
    private BrowserFrame browserFrame;
    private boolean nightMode;
    private TabSwitcherAdapter adapter;

    @Bind(R.id.btn_new_tab)
    View mNewTabButton;

    @Bind(R.id.btn_close_all_tabs)
    View mCloseAllTabsButton;

    @Bind(R.id.content)
    View mContentView;

    @Bind(R.id.text_new_tab)
    TextView mNewTabText;

    @Bind(R.id.img_new_tab)
    ImageView mNewTabImage;

    @Bind(R.id.tabs_recyclerview)
    RecyclerView mRecyclerView;

    public TabSwitcherPanelLayout(Context context) {
        this(context, null);
    }

    public TabSwitcherPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabSwitcherPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TabSwitcherPanelLayout(Context context, TabController tabController,BrowserFrame browserFrame) {
        super(context, null, 0);
        this.browserFrame = browserFrame;
        this.tabController = tabController;
        init(context);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tab_switcher, this);
        // The panel gets this id so ButterKnife can attach the outside-click handler to it. That
        // is why setId must come before bind.
        setId(R.id.tab_switcher_panel);
        ButterKnife.bind(this);
        setBackgroundResource(R.color.translucent_background);
        // Starts fully transparent, so the panel is not seen until something raises its alpha.
        setAlpha(0f);

        // The adapter takes the TabManager straight from the controller because the tabManager
        // field is only filled further down. The swipe and click callbacks below read that field
        // only when they run, after init has finished.
        adapter = new TabSwitcherAdapter(getContext(), tabController.getTabManager(), this);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        DividerDecoration divider = new DividerDecoration.Builder(AppContext.getApplication())
                .heightRes(R.dimen.tab_divider_height)
                .colorRes(R.color.tab_divider_color)
                .build();
        mRecyclerView.addItemDecoration(divider);
        // Swipe left or right closes a tab
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            // Drag flags are 0 and onMove always refuses, so rows can only be swiped away, never
            // reordered.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            // The position is read before any tab is closed. With more than one tab, the tab at
            // that position is closed and the row removal is announced to the adapter. With one
            // tab, the tab is replaced instead, and openNewTab's full refresh updates the list.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                // Example: with a single tab A, openNewTab adds tab B and makes it current, then A
                // is closed, so the list shows only B rather than becoming empty.
                if (tabManager.getTabCount() == 1) {
                    Tab originalTab = tabManager.getCurrentTab();
                    openNewTab();
                    removeTab(originalTab);
                    browserFrame.prepareTabSwitch();
                } else {
                    Tab tab = tabManager.getTab(position);
                    removeTab(tab);
                    adapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                }
                StatsReporter.onEvent(new String[]{"navbar_changewindow_close"});
            }
        });
        helper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new TabSwitcherAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The statistic is sent only when a different tab is picked. prepareTabSwitch and
                // switchToTab run either way, and switchToTab does nothing for the tab that is
                // already current.
                if (position != tabManager.getCurrentPosition()) {
                    StatsReporter.onEvent(new String[]{"navbar_changewindow"});
                }
                Tab tab = tabManager.getTab(position);
                browserFrame.prepareTabSwitch();
                switchToTab(tab);
            }
        });

        // Kept in a field for the callbacks and methods below; it is the same manager the adapter
        // reads.
        tabManager = tabController.getTabManager();

        nightMode = BrowserSettings.getInstance().isNightMode();
        setNightMode(nightMode);
    }


    /**
     * The adapter's close button calls this with the row's current adapter position. It follows
     * the same rule as a swipe: the last tab is replaced by a fresh home-page tab instead of
     * leaving the list empty.
     */
    public void closeTabAt(int position) {
        if (tabManager.getTabCount() == 1) {
            Tab originalTab = tabManager.getCurrentTab();
            openNewTab();
            removeTab(originalTab);
            browserFrame.prepareTabSwitch();
        } else {
            removeTab(tabManager.getTab(position));
            adapter.notifyItemRemoved(position);
        }
    }

    @OnClick(R.id.tab_switcher_panel)
    public void onOutsideTabSwitcherPanelClick() {
        // Hides with index 0 and no forced switch. selectTabAt makes the same call with
        // caller-chosen values.
        if (browserFrame.isTabSwitcherShowing()) {
            browserFrame.hideTabSwitcher(0, false);
        }
    }

    /**
     * Compares against the frame's current tab, not the controller's, and only a different tab is
     * made active.
     */
    private void switchToTab(Tab nextTab) {
        Tab currentTab = browserFrame.getCurrentTab();
        if (nextTab != currentTab) {
            tabController.setActiveTab(nextTab);
        }
    }

    /**
     * Opens the home page in a new tab with all three flags false. If the controller returns null,
     * nothing more happens. Otherwise the new tab becomes active, and the list is redrawn while
     * the controller's refreshing flag is set, then the flag is cleared.
     */
    private void openNewTab() {
        Tab tab = tabController.openTab(BrowserSettings.getInstance().getHomePage(), false, false,
                false);
        if (tab != null) {
            switchToTab(tab);
            tabController.setRefreshingTabs(true);
            refreshTabs();
            tabController.setRefreshingTabs(false);
        }
    }

    /**
     * The current tab is closed through closeCurrentTab and any other tab through closeTab; null
     * is ignored.
     */
    private void removeTab(Tab tab) {
        if (tab != null) {
            if (tab == tabController.getCurrentTab()) {
                tabController.closeCurrentTab();
            } else {
                tabController.closeTab(tab);
            }
        }
    }

    /**
     * Opens a home-page tab with the last flag true, unlike openNewTab, and makes it active. It
     * then removes every other tab through the TabManager directly. The tabs are collected first
     * because removing inside the index loop would skip entries: with tabs A, B, C and new tab D,
     * removing A at index 0 shifts B to index 0 while the loop moves on to index 1.
     */
    private void closeAllTabs() {
        Tab currentTab = tabController.openTab(BrowserSettings.getInstance().getHomePage(), false, false,
                true);
        switchToTab(currentTab);

        List<Tab> tabsToRemove = new LinkedList<>();
        for (int i = 0; i < tabManager.getTabCount(); i++) {
            Tab tab = tabManager.getTab(i);
            if (currentTab != tab) {
                tabsToRemove.add(tab);
            }
        }
        for (Tab tab : tabsToRemove) {
            tabManager.removeTab(tab);
        }
        refreshTabs();
    }

    private void refreshTabs() {
        adapter.notifyDataSetChanged();
        mRecyclerView.requestLayout();
    }

    /**
     * Always forces the switch. selectTabAt leaves that choice to the caller and only asks
     * BrowserFrame to hide the switcher at the given index.
     */
    public void selectTab(int position) {
        selectTabAt(position, true);
    }

    protected void selectTabAt(int indexOfSelectedTab, boolean forceSwitch) {
        browserFrame.hideTabSwitcher(indexOfSelectedTab, forceSwitch);
    }

    /**
     * Besides hiding the panel, this moves its content down by the full screen height.
     */
    public void hide() {
        setVisibility(INVISIBLE);
        mContentView.setTranslationY(DeviceInfo.getScreenHeight());
    }

    @OnClick(R.id.btn_new_tab)
    public void onNewTabButtonClick() {
        browserFrame.prepareTabSwitch();
        openNewTab();
        // Scrolls to the last row once openNewTab has refreshed the list. If no tab was opened,
        // this is the last existing tab.
        mRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        StatsReporter.onEvent(new String[]{"navbar_changewindow_add"});
    }

    @OnClick(R.id.btn_close_all_tabs)
    public void onCloseAllTabsButtonClick() {
        browserFrame.prepareTabSwitch();
        closeAllTabs();
        StatsReporter.onEvent(new String[]{"navbar_changewindow_closeall"});
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Only notifies the adapter, without the layout request that refreshTabs adds.
     */
    public void refreshTabList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Detaches the list's adapter. updateLayout sets the same adapter again.
     */
    public void clearAdapter() {
        mRecyclerView.setAdapter(null);
    }

    /**
     * The shadow view's top margin is 0 in full screen and the title bar height otherwise. A
     * layout without a shadow view gives null here, which is skipped, and the adapter is still
     * reattached.
     */
    public void updateLayout() {

        View shadowView = findViewById(R.id.shadow_view);
        if (shadowView != null) {
            RelativeLayout.LayoutParams shadowParams = (RelativeLayout.LayoutParams) shadowView.getLayoutParams();

            if (browserFrame.isFullScreen()) {
                shadowParams.topMargin = 0;
            } else {
                int height = (int) browserFrame.getActivity().getResources().getDimension(R.dimen.top_title_bar_hight);
                shadowParams.topMargin = height;
            }
            shadowView.setLayoutParams(shadowParams);
        }
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Must run only after the adapter exists, since the flag is handed to it. The full notify
     * rebinds every row, because rows read the flag only when they are bound.
     */
    public void setNightMode(boolean isNightMode) {
        nightMode = isNightMode;
        adapter.setNightMode(nightMode);
        if (nightMode) {
            mContentView.setBackgroundColor(getResources().getColor(R.color.multitab_panel_background_night));
            mNewTabButton.setBackgroundResource(R.drawable.btn_tab_switch);
            mCloseAllTabsButton.setBackgroundResource(R.drawable.btn_tab_switch);
            mNewTabText.setTextColor(getResources().getColor(R.color.multitabs_new_tab_text_night));
            mNewTabImage.setImageResource(R.drawable.ic_add_night);
        } else {
            mContentView.setBackgroundColor(getResources().getColor(R.color.multitab_panel_background));
            mNewTabButton.setBackgroundResource(R.drawable.website_item_bg);
            mCloseAllTabsButton.setBackgroundResource(R.drawable.website_item_bg);
            mNewTabText.setTextColor(getResources().getColor(R.color.C010));
            mNewTabImage.setImageResource(R.drawable.ic_add);
        }
        adapter.notifyDataSetChanged();
    }
}
