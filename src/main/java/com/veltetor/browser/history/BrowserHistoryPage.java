/*
 * Fragment that shows browsing history grouped by date in a pinned-header expandable list, and
 * drives long-press delete, multi-select and clear-all through the hosting
 * HistoryAndFavoriteActivity. Data comes from HistoryItemLoader under loader id 0: onLoadFinished
 * hands the list to onHistoryLoaded, which copies it into historyItems and posts a message to
 * PageHandler on the main looper. The handler pushes the items into the adapter, expands every
 * group, sets the pinned title and clears any selection. A ContentObserver registered on the
 * history URI in onCreateView forces loader 0 to reload when the table changes; onDestroyView
 * unregisters it and destroys the loader. Selection lives in the adapter's edit mode and
 * selected-id collection, and this page reports counts back to the activity.
 */
package com.veltetor.browser.history;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.AppContext;
import com.veltetor.BaseFragment;
import com.veltetor.R;
import com.veltetor.stats.StatsReporter;
import com.veltetor.browser.BrowserContract;
import com.veltetor.browser.bookmark.HistoryAndFavoriteActivity;
import com.veltetor.browser.history.HistoryLiteAdapter.DateGroup;
import com.veltetor.search.searchengine.SearchEngineHelper;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.Logger;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 历史记录主页
 *
 */
public class BrowserHistoryPage extends BaseFragment implements
        LoaderManager.LoaderCallbacks,
        AdapterView.OnItemLongClickListener,
        ExpandableListView.OnChildClickListener,
        PinnedHeaderExpandableListView.HeaderUpdateListener {

    /**
     * Latest loaded rows, replaced as a whole by onHistoryLoaded and read by setItemChecked,
     * selectAll and deleteAllHistory; it stays null until the first load result arrives.
     */
    private ArrayList<HistoryItem> historyItems;
    /**
     * Set once PageHandler has bound a load result; setUserVisibleHint and onActivityCreated use
     * it to choose between rebinding kept data and starting the loader.
     */
    private boolean loaded = false;
    private boolean selectable;
    private boolean selecting = false; // 是否记录为正在选着选项

    /**
     * Posts load results onto the main looper so adapter and list updates run on the UI thread.
     */
    private PageHandler handler;
    private LoaderManager loaderManager;
    /**
     * Screen and dialog sizes are cached in onCreateView and used only by showItemMenu to place
     * the long-press popup.
     */
    private int screenHeight;
    private int screenWidth;
    private int dialogHeight;
    private int dialogWidth;
    private int dialogPaddingRight;
    private int dialogPaddingTop;
    private int bottomBarHeight;
    /**
     * Pinned header view, inflated once by getHeaderView and reused; setGroupTitle writes the
     * current date group's title into it.
     */
    private View headerView;
    @Override
    public void onLoadFinished(Loader objectLoader, Object items) {
        // The raw LoaderCallbacks signature passes an Object; loader 0, the only one
        // onCreateLoader builds, yields a List<HistoryItem>, which is what this cast expects.
        onHistoryLoaded(objectLoader, (List<HistoryItem>) items);
    }

    public boolean isSelecting() {
        return selecting;
    }

    /**
     * Static class holding only a weak reference, so a queued message does not keep the fragment
     * alive; a message is dropped when the page is gone or no items have been loaded yet.
     */
    private static class PageHandler extends Handler {
        WeakReference<BrowserHistoryPage> pageRef;

        public PageHandler(BrowserHistoryPage page, Looper looper) {
            super(looper);
            pageRef = new WeakReference<BrowserHistoryPage>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            BrowserHistoryPage page = pageRef.get();
            if (page == null || page.historyItems == null) {
                return;
            }

            // The adapter is normally created in onCreateView; this branch rebuilds it if it is
            // missing. Both branches set the items and expand every group so each date section
            // shows open.
            if (page.adapter == null) {
                // init adapter
                page.adapter = new HistoryFavoriteAdapter(page.listView, page.activity);
                page.listView.setAdapter(page.adapter);
                page.adapter.setItems(page.historyItems);
                int groupCount = page.adapter.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    page.listView.expandGroup(i);
                }
            } else {
                page.adapter.setItems(page.historyItems);
                int groupCount = page.adapter.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    page.listView.expandGroup(i);
                }
            }

            // 初始化显示第一个Group
            DateGroup firstGroup = (DateGroup) page.adapter.getGroup(0);
            if (firstGroup != null) {
                page.setGroupTitle(firstGroup);
            }

            page.loaded = true;
            // Ends edit mode and empties the selected ids once fresh data is bound, so a selection
            // made against the old list is not carried over.
            page.clearSelection(); // 刷新完数据后若仍处于选择模式清空
            super.handleMessage(msg);
        }
    }

    /**
     * 数据库的变化回调
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (loaderManager == null || loaderManager.getLoader(0) == null) {
                return;
            }
            loaderManager.getLoader(0).forceLoad();
        }
    };

    private HistoryAndFavoriteActivity activity;
    //自定义历史记录和收藏视图
    private View contentView;
    private PinnedHeaderExpandableListView listView;
    private HistoryFavoriteAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (HistoryAndFavoriteActivity) getActivity();
        // Bound to the main looper so handleMessage touches views on the UI thread.
        handler = new PageHandler(this, Looper.getMainLooper());
        loaderManager = getLoaderManager();
    }

    /**
     * 当Fragment对用户可见或者不可见的时候就会调用这个函数
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only after onCreateView has built the view: with loaded data it refreshes the
        // adapter and tells the activity whether the list is empty, otherwise it passes false and
        // starts a load.
        if (isVisibleToUser && contentView != null) {
            if (loaded && adapter != null && historyItems != null) {
                adapter.notifyDataSetChanged();
                activity.historyInitView(isAdapterEmpty());
            } else {
                activity.historyInitView(false);
                startLoader();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same choice as in setUserVisibleHint: when data survived view recreation it is rebound,
        // otherwise a fresh load starts.
        if (loaded && adapter != null && historyItems != null) {
            adapter.setItems(historyItems);
            activity.historyInitView(isAdapterEmpty());
        } else {
            activity.historyInitView(false);
            startLoader();
        }

    }

    private void startLoader() {
        // initLoader reuses loader 0 if it already exists and creates it otherwise; forceLoad then
        // makes it query again even if it already holds a result.
        loaderManager.initLoader(0, null, this).forceLoad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.history, container, false);

        screenHeight = DeviceInfo.getScreenHeight();
        screenWidth = DeviceInfo.getScreenWidth();
        dialogHeight = (int) activity.getResources().getDimension(R.dimen.bookmark_choose_dialog_height);
        dialogWidth = (int) activity.getResources().getDimension(R.dimen.bookmark_choose_dialog_width);
        dialogPaddingRight = (int) activity.getResources().getDimension(R.dimen.bookmark_choose_dialog_prigth);
        dialogPaddingTop = (int) activity.getResources().getDimension(R.dimen.bookmark_choose_dialog_ptop);
        bottomBarHeight = (int) activity.getResources().getDimension(R.dimen.download_bottom_height);
        // view
        listView = (PinnedHeaderExpandableListView) contentView.findViewById(R.id.history);
        listView.setEmptyView(contentView.findViewById(R.id.history_empty));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new HistoryFavoriteAdapter(listView, activity);
        listView.setAdapter(adapter);
        listView.setSelector(R.drawable.history_list_item_selector);
        listView.setOnHeaderUpdateListener(this);
        listView.setOnChildClickListener(this);
        listView.setOnItemLongClickListener(this);
        // 禁止点击组，点击操作由mOnChildClickListener接管处理
        listView.setGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        }, false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Row animations last 200 ms only while the list is idle; during scrolling or
                // flinging the duration is set to 0.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    adapter.setAnimDuration(200);
                } else {
                    adapter.setAnimDuration(0);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // 注册数据库变化监听
        getContext().getContentResolver().registerContentObserver(
                BrowserContract.History.CONTENT_URI.buildUpon().build(), false, contentObserver);
        return contentView;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        HistoryItem item = (HistoryItem) adapter.getChild(groupPosition, childPosition);
        // Opens the row's URL through SearchEngineHelper; returning false leaves the click
        // unconsumed.
        SearchEngineHelper.search(getActivity(), item.getUrl());
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only history rows open the menu, and only while adapter.isEditMode() is false.
        if (!(view instanceof HistoryItemLayout) || adapter == null || adapter.isEditMode()) {
            return false;
        }
        HistoryItemLayout itemLayout = (HistoryItemLayout) view;
        showItemMenu(view, itemLayout.getEntity().getId());
        return true;
    }
    /**
     * 更新条目的选中状态并刷新编辑栏
     * @param item
     * @param checked
     */
    public void setItemChecked(HistoryItem item, boolean checked) {
        // Adds or removes the item's id in the adapter's selected set, then reports none, part or
        // all to the activity by comparing the count with historyItems.size(). For example, 3 of
        // 10 selected calls historyItemSelectPart with the format filled with 3, and 10 of 10
        // calls historyItemSelectAll with 10.
        if (adapter != null) {
            // historyItems is dereferenced here without a check, so this needs a completed load.
            int all = historyItems.size();
            if (item != null) {
                if (checked) {
                    adapter.getSelectedUrls().add(item.getId());
                } else if (adapter.getSelectedUrls() != null && adapter.getSelectedUrls().size() != 0) {
                    adapter.getSelectedUrls().remove(item.getId());
                }
            }
            int ct;
            if (adapter.getSelectedUrls() != null) {
                ct = adapter.getSelectedUrls().size();
            } else {
                ct = 0;
            }
            if (ct == 0) {
                activity.historyItemSelectNone();
            } else if (ct < all) {
                activity.historyItemSelectPart(String.format(activity.getString(R.string.bah_delete_item_format), ct));
            } else if (ct == all) {
                activity.historyItemSelectAll(String.format(activity.getString(R.string.bah_delete_item_format), all));
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新历史记录条目
     */
    public void refreshItems() {
        if (adapter != null) {
            adapter.setItems(historyItems);
        }
    }
    //长按历史记录条目后显示菜单
    private void showItemMenu(View view, final String id) {

        // Popup anchored to the long-pressed row; its delete button removes that single history
        // row by id.
        final Dialog dialog = new Dialog(this.activity, R.style.bookmarkDialog);

        final int[] location = new int[2];
        // location[1] is the row's top edge on screen, used below to decide whether the popup fits
        // under the row.
        view.getLocationOnScreen(location);
        int h = view.getHeight();
        final LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
                this.activity).inflate(R.layout.history_choose_dialog, null);
        linearLayout.findViewById(R.id.bookmark_choose_del).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 历史记录长按删除
                StatsReporter.report(new String[]{"his_long_del"});
                // A result above 0 counts as success; 0 shows the failure toast, and the dialog is
                // closed either way.
                int result = HistoryUtil.deleteHistoryItem(activity, id);
                if (result > 0) {

                    CustomToast.showResource(activity, R.string.bah_del_success);

                } else {

                    CustomToast.showResource(activity, R.string.bah_del_fail);
                }
                if (dialog.isShowing()) {

                    dialog.dismiss();
                }

                activity.historyDelete(isAdapterEmpty());
                // ensureLoader only creates loader 0 when none exists; an existing loader is
                // refreshed through the content observer when the history URI is notified.
                ensureLoader();
            }
        });
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();

            params.gravity = Gravity.TOP;
            // Centres the popup horizontally and shifts it left by dialogPaddingRight; with
            // Gravity.TOP, y is an offset from the top of the screen.
            params.x = (screenWidth / 2 - dialogWidth / 2) - dialogPaddingRight;
            int bHeight = bottomBarHeight + dialogHeight * 2;
            // Space needed below the row: e.g. padding 10, bar 50, dialog 40 and row height 60
            // give top = 10 + (50 + 80 + 30) = 170, so a row at y=900 on a 1920-pixel screen (1020
            // left) gets the popup below at y=910, otherwise above at 900 - 40 - 10 = 850.
            int top = dialogPaddingTop + (bHeight + h / 2);

            if ((screenHeight - location[1]) >= top) {

                params.y = location[1] + dialogPaddingTop;

            } else {

                params.y = location[1] - dialogHeight - dialogPaddingTop;
            }
        }
        dialog.setContentView(linearLayout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Recreates loader 0 and forces a query only when the manager or loader is missing, for
     * example after onDestroyView destroyed it.
     */
    private void ensureLoader() {
        if (loaderManager == null || loaderManager.getLoader(0) == null) {

            loaderManager = getLoaderManager();
            loaderManager.initLoader(0, null, this).forceLoad();
        }
    }

    private boolean isAdapterEmpty() {
        // A missing adapter counts as empty.
        return adapter != null ? adapter.isEmpty() : true;
    }

    private void updateTitle(boolean selectAll) {
        if (adapter == null || activity == null) return;
        activity.setMyTitle(activity.mTitleName,selectAll);
    }

    /**
     * 清除所有选中的项目
     */
    public void clearSelection() {
        // Leaves edit mode and empties the selected ids, then tells the activity whether the list
        // is empty and refreshes the title.
        if (adapter != null) {
            adapter.setEditMode(false);
            adapter.getSelectedUrls().clear();
            adapter.notifyDataSetChanged();
        }
        selecting = false;
        activity.historyInitView(isAdapterEmpty());
        if (adapter == null) {
            updateTitle(false);
        } else {
            updateTitle(adapter.isEditMode());
        }
    }
    /**
     * 选择所有的项目
     */
    public void selectAll() {

        // Enters edit mode and adds every loaded id; the count sent to the activity is the size of
        // the selected collection after the additions.
        if (adapter != null) {
            adapter.setEditMode(true);
            for (HistoryItem item : historyItems) {
                adapter.getSelectedUrls().add(item.getId());

            }
            adapter.onSelectionStarted();
            activity.historySelectAll(String.format(activity.getString(R.string.bah_delete_item_format), adapter.getSelectedUrls().size()));
        }
    }
    /**
     * 删除所有历史记录
     */
    public void deleteAllHistory() {
        // Marks every loaded id as selected, copies the ids into a new HashSet and deletes them on
        // a new thread, so the delete runs off the UI thread on a snapshot of the selection.
        if (adapter != null && historyItems != null) {
            adapter.setEditMode(true);
            for (HistoryItem item : historyItems) {
                adapter.getSelectedUrls().add(item.getId());
            }
            final HashSet<String> maps = new HashSet<String>(adapter.getSelectedUrls());
            new Thread(new Runnable() {

                @Override
                public void run() {

                    HistoryUtil.deleteSelectedHistory(maps);
                }
            }).start();
        }
        // Runs even when nothing was deleted, so a missing loader is restored in both cases.
        ensureLoader();
    }

    /**
     * 请空所有选中的项目
     */
    public void unselectAll() {
        // Unlike clearSelection, this keeps edit mode on while emptying the selection, so the page
        // stays in multi-select with nothing chosen.
        if (null != adapter) {
            adapter.setEditMode(true);
            adapter.getSelectedUrls().clear();
            adapter.onSelectionEnded();
            activity.historyUnSelectAll();
        }
    }
    public void showClearDialog() {
        if (activity == null) {
            Logger.warn("BrowserHistoryPage", "nullpoiter in showDeleteDialog");
            return;
        }
        final CustomDialog dialog = new CustomDialog(this.activity,
                R.layout.bookmark_dialog_custom);
        dialog.show();
        dialog.setTitleRes(R.string.bah_delete_choose_history);
        dialog.setIcon(R.drawable.btn_dialog_clearhistory);
        dialog.setButtonText(activity.getString(R.string.bah_delete));
        ColorStateList mColorStateList = null;
        // Button text colours are read from an XML colour resource; on a parse error
        // mColorStateList stays null and the button keeps its default colour, and the parser is
        // closed in every case.
        XmlResourceParser xrp = getActivity().getResources().getXml(R.color.dialog_clearhistory_text_clear);
        try {
            mColorStateList = ColorStateList.createFromXml(getActivity().getResources(), xrp);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            xrp.close();
        }
        if (mColorStateList != null) {
            dialog.setButtonTextColor(mColorStateList);
        }
        dialog.setButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 历史记录全部删除
                MobclickAgent.onEvent(activity, "his_man_del");
                // The dialog closes before deleteAllHistory starts the background delete and the
                // stats event is sent.
                dialog.dismiss();
                deleteAllHistory();
                StatsReporter.report(new String[]{"history_clear_all"});
            }
        });
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; destroying loader 0 also makes ensureLoader
        // build a new one later.
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
        loaderManager.destroyLoader(0);
    }

    @Override
    public void onLoaderReset(Loader objectLoader) {

    }

    /**
     * @return true表示有消费此次事件
     */
    public boolean cancelSelection() {
        // Back is consumed only when adapter.isEditMode() is true; otherwise the caller
        // handles it.
        if (adapter != null && adapter.isEditMode()) {
            // 有消费掉退出多选模式的事件
            clearSelection();
            return true;
        }
        // 没有消费此事件
        return false;
    }

    @Override
    public View getHeaderView() {
        // Inflated once and cached; if activity is not set yet it is fetched from getActivity()
        // first.
        if (headerView != null)
            return headerView;
        if (activity == null)
            activity = (HistoryAndFavoriteActivity) getActivity();
        headerView = activity.getLayoutInflater().inflate(R.layout.history_header_forbh, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return headerView;
    }

    @Override
    public void updateHeader(View headerView, int groupPosition) {
        // Positions below 0 are skipped; otherwise the pinned header shows the title of the group
        // at that position.
        if (groupPosition > -1) {
            DateGroup group = (DateGroup) adapter.getGroup(groupPosition);
            if (group != null)
                setGroupTitle(group);
        }

    }
    /**
     * 设置悬停头部的分组标题
     * @param group
     */
    private void setGroupTitle(DateGroup group) {
        // headerView must already exist from getHeaderView, since it is dereferenced here.
        if (group == null) return;
        String groupTitle = group.title;
        TextView title = (TextView) headerView.findViewById(R.id.history_group_title);
        title.setText(groupTitle);
    }
    /**
     * 设置是否可选
     * @param aBoolean
     */
    public void setSelectable(Boolean aBoolean) {
        selectable = aBoolean;
    }

    @Override
    public Loader<List<HistoryItem>> onCreateLoader(int id, Bundle args) {
        HistoryItemLoader loader = null;
        switch (id) {
            case 0:
                loader = new HistoryItemLoader(AppContext.getApplication());
                break;

            default:
                break;
        }

        return loader;
    }

    public void onHistoryLoaded(Loader<List<HistoryItem>> objectLoader, List<HistoryItem> items) {
        // The result is copied into a new list before the handler is notified; the message code is
        // not read by handleMessage.
        if (objectLoader != null) {
            int id = objectLoader.getId();
            switch (id) {
                case 0:
                    historyItems = new ArrayList<HistoryItem>(items);
                    handler.sendEmptyMessage(0);
                    break;

                default:
                    break;
            }

        }
    }
}
