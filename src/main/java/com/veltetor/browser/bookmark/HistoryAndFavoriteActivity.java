package com.veltetor.browser.bookmark;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.account.session.LoginSession;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkDao;
import com.veltetor.browser.bookmark.syncbookmark.SyncStatusManager;
import com.veltetor.browser.history.BrowserHistoryPage;
import com.veltetor.setting.SlidingActivity;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.MainThreadBus;
import com.veltetor.utils.eventmodel.BookmarksPageEvent;
import com.veltetor.view.TitleBarLayout;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.LockableViewPager;
import com.veltetor.widget.PagerSlidingTabStrip;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.List;

public class HistoryAndFavoriteActivity extends SlidingActivity implements View.OnClickListener {
    /**
     * These literals are compared against the text currently shown on the buttons, so a branch in
     * onClick or onResume only matches when the displayed resource text is exactly equal to the
     * constant.
     */
    public static final String DELETE = "删除";
    public static final String SELECT_ALL = "全选";
    public static final String UNSELECT_ALL = "取消全选";
    public static final String SYNC_DATA = "同步";
    public static final String HISTORY_CLEAR_TEXT = "清空";
    public static final String HISTORY_MANAGE_TEXT = "管理";

    //页面
    private LockableViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Pager index of the bookmarks page; history is the literal index 1 used throughout.
     */
    public static final int ITEM_BOOKMRAKS = 0;

    /**
     * Shown only while the news folder fragment is attached; the pager adapter is detached at the
     * same time.
     */
    private FrameLayout folderContainer;


    private HistoryFavoritePagerAdapter pagerAdapter;
    private BrowserBookmarksPageFragment bookmarksFragment;
    private BrowserNewsBookmarksPageFragment newsFragment;
    private BrowserHistoryPage historyFragment;

    private TextView leftButton;
    private TextView manageButton;
    private TextView deleteButton;
    private TitleBarLayout titleBar;

    public String mTitleName;

    private LinearLayout syncLayout;
    private LinearLayout showtimeLayout;

    private ProgressBar syncProgressBar;
    private TextView showtimeText;
    private SharedPreferences preferences;
    private Toast toast;
    /**
     * URLs of all saved bookmarks, filled in onCreate and updated by syncBookmarkField, refreshUrl
     * and refreshBookmarkForHis; the history page reads it through getBookMarksArray.
     */
    private HashSet<String> bookmarkUrls = new HashSet<>();

    private boolean nightMode = false;
    /**
     * Attached to the left and delete buttons. While one of them is held down, the manage button
     * is disabled so it cannot be tapped at the same moment. The button is re-enabled on release
     * or cancel only if this listener itself disabled it. Returning false lets the normal click
     * still be delivered.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private boolean pressed = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (manageButton.isEnabled()) {
                    manageButton.setEnabled(false);
                    pressed = true;
                } else {
                    pressed = false;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                if (pressed) {
                    manageButton.setEnabled(true);
                }
            }

            return false;
        }
    };


    public HashSet<String> getBookMarksArray() {
        return bookmarkUrls;
    }

    /**
     * Removes the given URLs, then has the history page redraw so entries that are no longer
     * bookmarked lose their marker.
     */
    public void syncBookmarkField(HashSet<String> bookmarksSet) {
        bookmarkUrls.removeAll(bookmarksSet);
        historyFragment.refreshItems();
    }

    /**
     * A true flag both switches the title bar styling and locks swiping between the two pages.
     */
    public void setMyTitle(Object title, boolean isNightModel) {
        if (title != null) {
            titleBar.setTitle(title.toString());
        }
        titleBar.setNightMode(isNightModel);
        viewPager.setLocked(isNightModel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleName = getString(R.string.bah_title);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to day mode when the settings singleton is not yet available.
        if (BrowserSettings.getInstance() != null) {
            nightMode = BrowserSettings.getInstance().isNightMode();
        } else {
            nightMode = false;
        }

        setContentView(R.layout.activity_historyfavorite);
        // Registers for @Subscribe callbacks such as onBookmarksPageEvent; this must be paired
        // with the unregister in onDestroy.
        MainThreadBus.getInstance().register(this);
        titleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        titleBar.setTitleClickListener(new TitleBarLayout.TitleClickListener() {
            @Override
            public void onBack() {
                // While the folder overlay is shown, the title bar's back action closes the folder
                // instead of finishing the activity.
                if (isFolderVisible()) {
                    exitFolder();
                } else {
                    finish();
                }
            }
        });
        if(nightMode){
            View v=new View(this);
            AppUtils.handleDeprecatedClick(this,nightMode,v);
        }
        titleBar.setNightMode(nightMode);
        titleBar.setTitle(mTitleName);
        titleBar.setSplitLineShow(false);
        // The set is cleared before reloading, so recreating the activity does not merge stale
        // URLs with fresh ones.
        bookmarkUrls.clear();
        setSystemBarTint(this);
        bookmarkUrls.addAll(BookmarkDao.getBookmarkUrls(this));
        // initViews must run after setContentView, because it looks up views and builds the
        // fragments that the later callbacks use.
        initViews();
        createMask();
    }

    @Override
    protected void onResume() {
        // On the history page, the sync button left over from the bookmarks layout is hidden;
        // other left-button texts, such as select all, stay visible.
        if(viewPager!=null && viewPager.getCurrentItem()==1){
            if(SYNC_DATA.equals(leftButton.getText())){
                leftButton.setVisibility(View.INVISIBLE);
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainThreadBus.getInstance().unregister(this);
        // Detaches the sync listener added in bookmarkSyncing, so no reset message is sent after
        // the activity is gone.
        SyncStatusManager.getInstance().removeListener(syncListener);
    }
    /**
     * Re-applies the history-page state: it hides the sync button and the last-sync time, and, if
     * history is in selection mode, refreshes the check state through setItemChecked(null, true).
     */
    public void reCheck()
    {
            if(viewPager!=null && viewPager.getCurrentItem()==1){
                if(SYNC_DATA.equals(leftButton.getText())){
                    leftButton.setVisibility(View.INVISIBLE);
                }
              if(historyFragment!=null && historyFragment.isSelecting()){
                  historyFragment.setItemChecked(null,true);
              }
                    showtimeLayout.setVisibility(View.INVISIBLE);
            }
    }

    private void initViews() {
        folderContainer = (FrameLayout) findViewById(R.id.folder_fragment_container);
        initPager();
        if (nightMode) {
            findViewById(R.id.interval_urlbar).setBackgroundColor(getResources().getColor(R.color.bottom_line_night));
        }
        initButtons();

    }
    public int getCurrentItem(){
        return viewPager.getCurrentItem();

    }
    private void initButtons() {
        leftButton = (TextView) findViewById(R.id.activity_hf_left);
        deleteButton = (TextView) findViewById(R.id.activity_hf_delete);
        manageButton = (TextView) findViewById(R.id.activity_hf_manage);
        showtimeText = (TextView) findViewById(R.id.activity_hf_showtime_tv);
        syncLayout = (LinearLayout) findViewById(R.id.activity_hf_sync_layout);
        syncProgressBar = (ProgressBar) findViewById(R.id.activity_hf_sync_progressbar);
        showtimeLayout = (LinearLayout) findViewById(R.id.activity_hf_showtime_layout);
        leftButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        leftButton.setOnTouchListener(touchListener);
        deleteButton.setOnTouchListener(touchListener);
        manageButton.setOnClickListener(this);
    }

    private void initPager() {
        viewPager = (LockableViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_sliding_tab);

            // Both fragments are created once here and handed to the adapter; exitFolder reuses
            // these same instances when it rebuilds the adapter.
            bookmarksFragment = BrowserBookmarksPageFragment.newInstance(getString(R.string.bah_title));
            mTitleName = getString(R.string.bah_title);
            historyFragment = new BrowserHistoryPage();
            bookmarksFragment.setSyncEnabled(nightMode);
            historyFragment.setSelectable(nightMode);
            pagerAdapter = new HistoryFavoritePagerAdapter(getSupportFragmentManager(), bookmarksFragment, historyFragment);
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.F04));
            if (!nightMode) {
                // Only tab 0 is coloured at start-up because the pager opens on the bookmarks
                // page.
                tabStrip.setTabColors(ITEM_BOOKMRAKS, R.color.A01, R.color.C020);
            } else {
                tabStrip.setBackgroundResource(R.drawable.pager_slidingtab_bg_night);
                tabStrip.setUnderlineColor(getResources().getColor(R.color.tab_underline));
                tabStrip.setTabColors(ITEM_BOOKMRAKS, R.color.A01, R.color.tab_textcolor_night);
            }

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Coming back to the bookmarks page reloads its content, since items may have been
                // changed from the history page or the folder.
                if (position == ITEM_BOOKMRAKS && bookmarksFragment != null) {
                    bookmarksFragment.refreshView();
                }
                tabStrip.setTabColors(position, R.color.A01, nightMode ? R.color.tab_textcolor_night : R.color.C020);
                // The activity's slide gesture is enabled only on page 0. It is switched off on
                // page 1 only when it is currently on, so switching is not repeated needlessly.
                if(position==0){
                    setCanSliding(true);
                }else if(isCanSliding()){
                    setCanSliding(false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in priority order: leave the folder's edit mode, then close the folder,
        // then cancel bookmark edit mode, then cancel history selection; only when none of these
        // applies does the default back run.
        if (newsFragment != null && isFolderVisible() && newsFragment.exitEditMode()) {
            return;
        }
        if (isFolderVisible()) {
            exitFolder();
        } else if (viewPager != null && viewPager.getCurrentItem() == 0 && bookmarksFragment != null && bookmarksFragment.cancelEditMode()) {
            return;
        } else if (viewPager != null && viewPager.getCurrentItem() == 1 && historyFragment != null && historyFragment.cancelSelection()) {
            return;
        }else{
            super.onBackPressed();
        }

    }

    private void exitFolder() {
        // executePendingTransactions applies the removal at once, so isFolderVisible returns false
        // for the rest of this method and for any button update it triggers.
        getSupportFragmentManager().beginTransaction().remove(newsFragment).commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        folderContainer.setVisibility(View.GONE);
        mTitleName = getString(R.string.bah_title);
        titleBar.setTitle(mTitleName);
        // The adapter was set to null when the folder opened, so it has to be attached again for
        // the pager to show pages. A new adapter is built only if none exists and both fragments
        // are present.
        if (viewPager != null) {
            if (pagerAdapter == null) {
                if (bookmarksFragment != null && historyFragment != null) {
                    pagerAdapter = new HistoryFavoritePagerAdapter(getSupportFragmentManager(), bookmarksFragment, historyFragment);
                }
            }
            if (pagerAdapter != null) {
                viewPager.setAdapter(pagerAdapter);
            }
        }
        if (bookmarksFragment != null) {
            bookmarksFragment.refreshView();
            // Leaving the folder also drops the bookmarks page out of edit mode, so the buttons do
            // not stay in a selection layout.
            bookmarksFragment.setEditMode(false);
        }
    }

    private void updateBookmarkButtons(boolean haveData)
    {

            titleBar.setEnabled(true);
            manageButton.setVisibility(View.VISIBLE);
            manageButton.setEnabled(!haveData);
            manageButton.setText(HISTORY_MANAGE_TEXT);
            // Inside the folder (detected by its title), the sync button is hidden; on the main
            // bookmarks page it shows the sync text that onClick matches against SYNC_DATA.
            if(TextUtils.equals(mTitleName, getString(R.string.news_collect_title))) {
                leftButton.setVisibility(View.INVISIBLE);
            }
            else{
                leftButton.setVisibility(View.VISIBLE);
                if(SyncStatusManager.getInstance().isSyncing())
                {
                    leftButton.setEnabled(true);
                }
                else {
                    leftButton.setEnabled(false);
                }
                leftButton.setText(R.string.sync_data);
            }
            syncLayout.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            // The last sync time stored under "bookmarksynctime" is shown only when it is
            // non-empty, the user is logged in and the folder is closed.
            String lastTimeStr = preferences.getString("bookmarksynctime", "");
            if (!TextUtils.isEmpty(lastTimeStr) && LoginSession.getInstance().isLoggedIn()&&!isFolderVisible()) {
                showtimeLayout.setVisibility(View.VISIBLE);
                showtimeText.setText(lastTimeStr);
            } else {
                showtimeLayout.setVisibility(View.INVISIBLE);
            }

    }

    private void updateHistoryButtons(boolean haveData) {
        // These history callbacks can arrive while the bookmarks page is showing. In that case
        // only the sync button is restored, so the bookmarks layout is not overwritten with
        // history buttons.
        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            if(SYNC_DATA.equals(leftButton.getText())){
                leftButton.setVisibility(View.VISIBLE);
            }
        } else {
            leftButton.setVisibility(View.GONE);
            manageButton.setVisibility(View.VISIBLE);
            manageButton.setEnabled(!haveData);
            // On the history page, manage becomes a clear-all button; onClick matches it against
            // HISTORY_CLEAR_TEXT.
            manageButton.setText(HISTORY_CLEAR_TEXT);
            deleteButton.setVisibility(View.INVISIBLE);
            syncLayout.setVisibility(View.INVISIBLE);
            showtimeLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Edit mode with nothing selected: delete shows its plain text and is disabled. onClick treats
     * that plain text as "nothing chosen" and shows a hint instead of deleting.
     */
    private void setManageState() {
        manageButton.setText(R.string.finish);
        leftButton.setEnabled(true);
        leftButton.setText(R.string.select_all);
        leftButton.setVisibility(View.VISIBLE);
        syncLayout.setVisibility(View.INVISIBLE);
        deleteButton.setText(R.string.delete);
        deleteButton.setEnabled(false);
        deleteButton.setVisibility(View.VISIBLE);
        showtimeLayout.setVisibility(View.INVISIBLE);
        titleBar.setEnabled(false);
    }

    /**
     * Every item is selected, so the left button switches to unselect-all and delete takes the
     * caller's text and becomes enabled.
     */
    private void setUnselectAllState(String delButtonText) {
        leftButton.setEnabled(true);
        leftButton.setText(R.string.unselect_all);
        leftButton.setVisibility(View.VISIBLE);
        syncLayout.setVisibility(View.INVISIBLE);
        deleteButton.setText(delButtonText);
        deleteButton.setEnabled(true);
        deleteButton.setVisibility(View.VISIBLE);
        showtimeLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(final View v) {
        // The page is read once up front, so each case below acts on the page that was showing
        // when the click arrived.
        final int currentItem = viewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.activity_hf_left:
                // The text on the left button chooses the action: sync, select all or unselect
                // all. When the folder is open, selection goes to the folder fragment; sync is
                // ignored while the folder is open.
                if (currentItem == ITEM_BOOKMRAKS) {
                    //同步
                    if (SYNC_DATA.equals(leftButton.getText())) {
                        if (!isFolderVisible()) {
                            bookmarksFragment.startBookmarkSync();
                        }
                    }
                    //全选
                    else if (SELECT_ALL.equals(leftButton.getText())) {
                        if (isFolderVisible()) {
                            newsFragment.selectAll();
                        } else {
                            bookmarksFragment.selectAll();
                        }
                    }
                    //取消全选
                    else if (UNSELECT_ALL.equals(leftButton.getText())) {
                        if (isFolderVisible()) {
                            newsFragment.deselectAll();
                        } else {
                            bookmarksFragment.clearSelection();
                        }
                    }
                } else {
                    //历史记录，全选
                    if (TextUtils.equals(SELECT_ALL, leftButton.getText())) {
                        historyFragment.selectAll();
                    }
                    //取消全选
                    else if (UNSELECT_ALL.equals(leftButton.getText())) {
                        historyFragment.unselectAll();
                    }
                }
                break;
            case R.id.activity_hf_delete:
                if (currentItem == ITEM_BOOKMRAKS) {
                    //删除
                    if (DELETE.equals(deleteButton.getText())) {
                        CustomToast.createToastFromResource(this, R.string.bah_choose_del_item, Toast.LENGTH_SHORT).show();
                    } else {
                        if (isFolderVisible()) {
                            newsFragment.showDeleteDialog(tabStrip, currentItem);
                        } else {
                            bookmarksFragment.showDeleteDialog(this,tabStrip, currentItem);
                        }
                    }
                } else {
                    //历史记录删除记录
                    if (DELETE.equals(deleteButton.getText())) {
                        CustomToast.createToastFromResource(this, R.string.bah_choose_del_item, Toast.LENGTH_SHORT).show();
                    } else {
                        historyFragment.showClearDialog();
                    }
                }
                break;
            case R.id.activity_hf_manage:
                if (currentItem == ITEM_BOOKMRAKS) {//收藏夹
                    // The bookmarks manage button toggles edit mode. The tab text is greyed on
                    // entry and its normal colour is restored on exit, and the call goes to
                    // whichever of the folder or the bookmarks list is on screen.
                    if (TextUtils.equals(manageButton.getText(), "管理")) {
                        tabStrip.setTabColors(currentItem, R.color.A01, nightMode ? R.color.tab_textcolor_night_dis : R.color.C030);
                        StatsReporter.reportEvent(new String[]{"fav_manager"});
                        //进入编辑模式
                        if (isFolderVisible()) {
                            newsFragment.enterEditMode();
                        } else {
                            bookmarksFragment.enterEditMode();
                        }
                    }
                    //退出编辑模式
                    else {
                        tabStrip.setTabColors(currentItem, R.color.A01, nightMode ? R.color.tab_textcolor_night : R.color.C020);
                        if (isFolderVisible()) {
                            newsFragment.exitEditModeAndRefresh();
                        } else {
                            bookmarksFragment.exitEditMode();
                        }


                    }
                } else {//历史记录
                    if (TextUtils.equals(manageButton.getText(), HISTORY_CLEAR_TEXT)) {
                        tabStrip.setTabColors(currentItem, R.color.A01, nightMode ? R.color.tab_textcolor_night : R.color.C020);
                        historyFragment.showClearDialog();
                    }
                }
                // This runs after every manage click, on either page, to block double taps.
                disableManageBriefly();
                break;
        }
    }

    private boolean isFolderVisible() {
        return newsFragment != null && newsFragment.isVisible();
    }

    /**
     * Disables manage for 300 ms. When manage is already disabled, nothing is scheduled, so this
     * cannot re-enable a button that something else turned off.
     */
    private void disableManageBriefly() {
        if (manageButton.isEnabled()) {
            manageButton.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (manageButton != null) {
                        manageButton.setEnabled(true);
                    }
                }
            }, 300);
        }
    }


    /**
     * Stops any running simulated progress before the buttons are reset. updateBookmarkButtons
     * still sees the previous mTitleName, because the new title is assigned afterwards.
     */
    public void bookmarkInitView(boolean haveBookmarkItem, String titleName) {
        progress = 0;
        progressHandler.removeCallbacks(progressRunnable);
        updateBookmarkButtons(haveBookmarkItem);
        mTitleName = titleName;
        titleBar.setTitle(mTitleName);
    }

    public void historyInitView(boolean haveHistoryItem) {
        updateHistoryButtons(haveHistoryItem);
    }

    /**
     * Removing pending callbacks before posting keeps exactly one progress chain running, so
     * repeated calls do not speed the bar up. The listener added here triggers the reset once
     * SyncStatusManager reports a change.
     */
    public void bookmarkSyncing() {
        syncLayout.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.INVISIBLE);
        progress = 0;
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.post(progressRunnable);
        deleteButton.setVisibility(View.INVISIBLE);
        showtimeLayout.setVisibility(View.INVISIBLE);
        disableManageBriefly();
        SyncStatusManager.getInstance().addListener(syncListener);
    }

    public void bookmarkSelectAll(String manageButtonText) {
        setUnselectAllState(manageButtonText);
    }

    public void historySelectAll(String manageButtonText) {
        setUnselectAllState(manageButtonText);
    }

    /**
     * Same layout as setPartSelectedState, except that delete gets its default text and stays
     * disabled.
     */
    private void resetButtons() {
        leftButton.setEnabled(true);
        leftButton.setText(R.string.download_select_all);
        leftButton.setVisibility(View.VISIBLE);
        syncLayout.setVisibility(View.INVISIBLE);
        deleteButton.setText(R.string.bah_delete);
        deleteButton.setEnabled(false);
        deleteButton.setVisibility(View.VISIBLE);
        showtimeLayout.setVisibility(View.INVISIBLE);
    }

    public void bookmarkUnSelectAll() {
        resetButtons();
    }

    public void historyUnSelectAll() {
        resetButtons();
    }

    public void bookmarkManager() {
        setManageState();
    }

    public void historyManager() {
        setManageState();
    }

    public void bookmarkComplete(boolean haveBookmarkItem) {
        updateBookmarkButtons(haveBookmarkItem);
        titleBar.setEnabled(true);
    }

    public void historyComplete(boolean haveHistoryItem) {
        updateHistoryButtons(haveHistoryItem);
    }

    public void bookmarkDelete(boolean haveBookmarkItem) {
        updateBookmarkButtons(haveBookmarkItem);
    }

    public void historyDelete(boolean haveHistoryItem) {
        updateHistoryButtons(haveHistoryItem);
    }

    public void bookmarkItemSelectNone() {
        setManageState();
    }

    public void historyItemSelectNone() {
        setManageState();
    }

    public void bookmarkItemSelectAll(String delButtonText) {
        setUnselectAllState(delButtonText);
    }

    public void historyItemSelectAll(String delButtonText) {
        setUnselectAllState(delButtonText);
    }

    /**
     * Some items are selected: the left button offers select all again, and delete is enabled with
     * the caller's text.
     */
    private void setPartSelectedState(String delButtonText) {
        leftButton.setEnabled(true);
        leftButton.setText(R.string.download_select_all);
        leftButton.setVisibility(View.VISIBLE);
        syncLayout.setVisibility(View.INVISIBLE);
        deleteButton.setText(delButtonText);
        deleteButton.setEnabled(true);
        deleteButton.setVisibility(View.VISIBLE);
        showtimeLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Swaps the URL only if the old one was bookmarked; an unknown oldUrl leaves the set
     * unchanged.
     */
    public void refreshUrl(String oldUrl, String newUrl) {
        if (bookmarkUrls.contains(oldUrl)) {
            bookmarkUrls.remove(oldUrl);
            bookmarkUrls.add(newUrl);
        }
    }

    public void bookmarkItemSelectPart(String delButtonText) {
        setPartSelectedState(delButtonText);
    }

    public void historyItemSelectPart(String delButtonText) {
        setPartSelectedState(delButtonText);
    }

    /**
     * Rebuilds the URL set from the full bookmark list and redraws history. If the list or the
     * history page is missing, the old set is kept untouched.
     */
    public void refreshBookmarkForHis(List<BookmarkEntity> mBookmarkItemList) {
        if (mBookmarkItemList != null && bookmarkUrls != null && historyFragment != null) {
            bookmarkUrls.clear();
            for (int i = 0, length = mBookmarkItemList.size(); i < length; i++) {
                bookmarkUrls.add(mBookmarkItemList.get(i).getUrl());
            }
            historyFragment.refreshItems();
        }
    }


    public void showToast(String msg)
    {

        // A fresh view is inflated on every call, but the single Toast instance is reused with
        // that new view.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_toast, null);
        TextView toastTv = (TextView) view.findViewById(R.id.textView);
        toastTv.setText(msg);
        if (toast == null){
            toast = new Toast(this);
            toast.setView(view);
        } else {
            toast.setView(view);
        }
        toast.show();

    }

    /***********************************************************************同步同步同步同步********************************************************************************************************************/
    private int progress = 0;
    /**
     * The default constructor binds this handler to the looper of the thread that creates the
     * activity, which is the main thread, so UI updates here are made on it.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity is finishing or destroyed are dropped;
            // isDestroyed is only checked on API 17 and later, where it exists.
            if (isFinishing()||( Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                return;
            }
            switch (msg.what) {
                case 11: {
                    syncProgressBar.setProgress(progress);
                    // Example: progress starts at 0, and each runnable pass adds 5 and posts
                    // message 11. The chain re-posts every 50 ms while progress is below 95, so
                    // after 19 passes the bar stops at 95 and waits for message 12.
                    if (progress < 95) {
                        postDelayed(progressRunnable, 50);
                    } else {
                        removeCallbacks(progressRunnable);
                    }
                    break;
                }
                case 12: {
                    // Sync finished or changed state: the chain stops, the bar returns to 0, and
                    // the sync button replaces the progress layout.
                    removeCallbacks(progressRunnable);
                    progress = 0;
                    if (syncProgressBar != null) {
                        syncProgressBar.setProgress(progress);
                    }
                    syncLayout.setVisibility(View.INVISIBLE);
                    leftButton.setVisibility(View.VISIBLE);
                    break;

                }
                default:
                    break;
            }
        }
    };
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            progress += 5;
            progressHandler.sendEmptyMessage(11);
        }
    };


    private SyncStatusManager.SyncStatusListener syncListener = new SyncStatusManager.SyncStatusListener() {
        @Override
        public void onSyncStatusChanged(boolean syncing) {
                // The syncing flag is not checked; any status change hides the progress bar.
                progressHandler.sendEmptyMessage(12);
        }

    };


    @Override
    public void setSystemBarTint(Activity act) {
        changeSystemBarTint(act);
    }

    public boolean isHistoryShow(){
        return this.viewPager != null && viewPager.getCurrentItem() == 1;
    }
    /**
     * Bus callback. Event type 1 opens the news folder and type 2 toggles the title split line;
     * null events and other types are ignored.
     */
    @Subscribe
    public void onBookmarksPageEvent(BookmarksPageEvent pageEvent) {
        if (pageEvent == null) {
            return;
        }
        switch (pageEvent.eventType) {
            case 1: {
                folderContainer.setVisibility(View.VISIBLE);
                // A new folder fragment replaces any previous one in the container. The bookmarks
                // fragment is removed in the same transaction, and exitFolder reverses both steps.
                newsFragment = BrowserNewsBookmarksPageFragment.newInstance(getString(R.string.news_collect_title));
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.folder_fragment_container, newsFragment);
                ft.remove(bookmarksFragment);
                ft.commitAllowingStateLoss();
                mTitleName = getString(R.string.news_collect_title);
                //在fragment内，不让viewPager滑动
                if (viewPager != null) {
                    viewPager.setAdapter(null);
                }
                break;
            }
            case 2: {
                // The split line changes only when the parameter is a Boolean; any other parameter
                // type leaves it as it is.
                if(pageEvent.eventParam instanceof Boolean) {
                    if ((Boolean)pageEvent.eventParam) {
                        titleBar.setSplitLineShow(true);
                    } else {
                         titleBar.setSplitLineShow(false);
                      }
                 }
                break;
            }

            default:
                break;
        }

    }
}
