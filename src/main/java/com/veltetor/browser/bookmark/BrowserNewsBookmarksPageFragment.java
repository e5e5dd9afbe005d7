/*
 * Shows the bookmarks saved under the "news_collect" category in a drag-sortable list that a
 * LoaderManager loader fills, and asks that loader to load again when the bookmarks content URI
 * reports a change. Loading starts in onViewCreated when the page is visible, or later from
 * setUserVisibleHint if no data has arrived yet. onBookmarksLoaded swaps in a new adapter only
 * when ids, titles or urls differ, then sets dataLoaded. A tap opens the news url in
 * BrowserActivity, or toggles a checkbox in edit mode, and a long press pops up a delete/edit menu
 * placed above or below the row. Edit mode, selection counts and deletions are reported to the
 * hosting HistoryAndFavoriteActivity through its bookmark* methods, and rows are deleted through
 * BookmarkSyncOrSave.deleteBookmarksAsync.
 */
package com.veltetor.browser.bookmark;

import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.AppContext;
import com.veltetor.BaseFragment;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.stats.StatsReporter;
import com.veltetor.browser.BrowserContract;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncOrSave;
import com.veltetor.browser.bookmark.syncbookmark.model.BookmarkJsonItem;
import com.veltetor.search.searchengine.SearchEngineHelper;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.MainThreadBus;
import com.veltetor.utils.eventmodel.BookmarksPageEvent;
import com.veltetor.webframe.UrlUtils;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.PagerSlidingTabStrip;
import com.mobeta.android.dslv.DragSortListView;

import java.util.HashSet;
import java.util.List;

public class BrowserNewsBookmarksPageFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Page index sent in the BookmarksPageEvent posted from onViewCreated and onResume.
     */
    private static final int NEWS_COLLECT_PAGE = 2;
    /**
     * Loader id shared by restartLoader, the content observer, onCreateLoader and destroyLoader;
     * onCreateLoader returns null for any other id.
     */
    private static final int BOOKMARK_LOADER = 110;
    private HistoryAndFavoriteActivity activity;
    private LoaderManager loaderManager;
    private BookmarkAdapter adapter;
    private View contentView;
    private View emptyView;
    private String title;
    private DragSortListView listView;
    /**
     * Fragment-level edit flag, kept apart from the adapter's own flag so that a new adapter built
     * in onBookmarksLoaded can be put back into edit mode.
     */
    private boolean editMode = false;
    /**
     * Copy of the ids removed by the bottom delete dialog; cleared and set to null in onDestroy.
     */
    private HashSet<String> deletedIds;
    /**
     * Set true at the end of onBookmarksLoaded; until then setUserVisibleHint restarts the loader,
     * and afterwards onViewCreated refreshes the activity's bookmark view at once.
     */
    private boolean dataLoaded = false;
    /**
     * Popup size and padding values read in onCreate and used only by showItemDialog to place the
     * long-press menu.
     */
    private int chooseDialogHeight;
    private int chooseDialogWidth;
    private int chooseDialogPaddingRight;
    private int chooseDialogPaddingTop;
    private int screenHeight;
    private int screenWidth;
    private int bottomBarHeight;
    /**
     * Adapter index of the last long-pressed row, with header rows already subtracted; stays -1
     * until a long press, and the edit button checks for that.
     */
    private int longClickPosition = -1;

    /**
     * @param title 标题
     * @return 收藏列表的fragment
     */
    public static BrowserNewsBookmarksPageFragment newInstance(String title) {
        // The title is stored under the "title" key, and onCreate reads it back from there.
        BrowserNewsBookmarksPageFragment fragment = new BrowserNewsBookmarksPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onViewCreated, when loaderManager is still null; in that case
        // loading is left to onViewCreated, which checks getUserVisibleHint itself.
        if (!dataLoaded) {
            if (loaderManager != null) {
                // forceLoad makes the loader run its query right away instead of waiting for its
                // next start.
                loaderManager.restartLoader(BOOKMARK_LOADER, null, this).forceLoad();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        // The host must be a HistoryAndFavoriteActivity; any other activity makes this cast throw
        // ClassCastException.
        activity = (HistoryAndFavoriteActivity) getActivity();
        deletedIds = new HashSet<>();
        screenHeight = DeviceInfo.getScreenHeight();
        screenWidth = DeviceInfo.getScreenWidth();
        // Dimension values are cut down to whole pixels by the int cast.
        chooseDialogHeight = (int) activity.getResources().getDimension(R.dimen.bookmark_choose_dialog_height);
        chooseDialogWidth = (int) activity.getResources().getDimension(R.dimen.bookmark_choose_dialog_width);
        chooseDialogPaddingRight = (int) activity.getResources().getDimension(R.dimen.bookmark_choose_dialog_prigth);
        chooseDialogPaddingTop = (int) activity.getResources().getDimension(R.dimen.bookmark_choose_dialog_ptop);
        bottomBarHeight = (int) activity.getResources().getDimension(R.dimen.download_bottom_height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.browser_bookmark_layout, container, false);
        listView = contentView.findViewById(R.id.bookmark_listview);
        //拖动item时，并不拖动整个item，而是弹出一个用于item内容显示的拖动布局
        listView.setDragFloatViewListener(new DragSortListView.l() {
            @Override
            public View a(View view) {
                //返回拖动item中可显示的部分布局，即可以拖动可以看到的部分
                View floatView = view.findViewById(R.id.bookmarklink_layout);
                if (floatView != null) {
                    return floatView;
                } else {
                    return view;
                }
            }
        });
        emptyView = contentView.findViewById(R.id.bookmark_folder_empty);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated view whose data was loaded earlier updates the activity's bookmark view at
        // once, without waiting for a new load.
        if (dataLoaded) {
            activity.bookmarkInitView(isPlaceholderOnly(), title);
        }
        initAdapter();
        // loaderManager is assigned before any load starts, so setUserVisibleHint and the content
        // observer can use it from here on.
        loaderManager = getLoaderManager();
        if (getUserVisibleHint()) {
            loaderManager.restartLoader(BOOKMARK_LOADER, null, this).forceLoad();
        }
        // Registered here and unregistered in onDestroyView, so the observer is active only while
        // the view exists; with notifyForDescendants false it reacts only to changes on exactly
        // this URI.
        getContext().getContentResolver().registerContentObserver(BrowserContract.Bookmarks.CONTENT_URI.buildUpon().build(), false, bookmarkObserver);
        MainThreadBus.getInstance().post(new BookmarksPageEvent(NEWS_COLLECT_PAGE, true));
    }

    public void refreshTabView() {
        if (activity != null) {
            activity.bookmarkInitView(isPlaceholderOnly(), title);
        }
    }

    private void initAdapter() {
        adapter = new BookmarkAdapter(activity, listView);
        adapter.setFolderId("news_collect");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setSelector(R.drawable.download_select_item_bg);
        listView.setBackgroundResource(R.color.B020);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (contentView != null) {
            MainThreadBus.getInstance().post(new BookmarksPageEvent(NEWS_COLLECT_PAGE, true));
            // The syncing indicator is hidden each time the page resumes with a view.
            View syncing_layout = contentView.findViewById(R.id.syncing_layout);
            syncing_layout.setVisibility(View.GONE);
        }
    }

    /**
     * 底部item的删除dialog
     * @param vp vp
     * @param tabPosition tab
     */
    public void showDeleteDialog(final PagerSlidingTabStrip vp, final int tabPosition) {
        // The dialog is shown first and then filled in; the confirm button closes it before
        // deleting.
        final CustomDialog dialog = new CustomDialog(activity, R.layout.bookmark_dialog_custom);
        dialog.show();
        dialog.setContentText(R.string.bah_delete_choose_bookmark);
        dialog.setConfirmBackground(R.drawable.btn_dialog_clearhistory);
        dialog.setConfirmText(activity.getString(R.string.bah_delete));
        dialog.setConfirmTextColor(R.color.dialog_clearhistory_text_clear);
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (adapter != null) {
                    //选中项id
                    HashSet<String> selectedIds = adapter.getSelectedIds();
                    //选中项url
                    HashSet<String> selectedUrls = adapter.getSelectedUrls();
                    // The selected urls go to the activity's syncBookmarkField before the rows are
                    // deleted.
                    activity.syncBookmarkField(selectedUrls);
                    // The ids are cloned before toggleSelectAll runs, because that call may clear
                    // the adapter's selection.
                    BrowserNewsBookmarksPageFragment.this.deletedIds = (HashSet<String>) selectedIds.clone();
                    BookmarkSyncOrSave.deleteBookmarksAsync(activity, BrowserNewsBookmarksPageFragment.this.deletedIds, "news_collect");
                    StatsReporter.onEvent(new String[]{"fav_del"});
                    // If every row was selected this leaves edit mode; otherwise it clears the
                    // selection and stays in edit mode.
                    toggleSelectAll(vp, tabPosition);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (adapter != null) {
            BookmarkEntity bookmarkEntity = (BookmarkEntity) adapter.getItem(position);
            // In edit mode a tap only toggles a visible checkbox, and the new state is passed to
            // onItemSelectChanged so the bottom delete count stays in step.
            if (adapter.isEditMode()) {
                CheckBox deleteCheckBox = view.findViewById(R.id.delcheckbox);
                if (deleteCheckBox != null) {
                    if (deleteCheckBox.getVisibility() == View.VISIBLE) {
                        boolean isChecked = !deleteCheckBox.isChecked();
                        deleteCheckBox.setChecked(isChecked);
                        onItemSelectChanged(bookmarkEntity.getId(), deleteCheckBox.isChecked(), bookmarkEntity.getUrl());
                    }
                }
            } else {
                // Bookmarks in the "news_collect" category open through openNewsUrl; all others
                // open through SearchEngineHelper in the current activity.
                if (TextUtils.equals(bookmarkEntity.category, "news_collect")) {
                    openNewsUrl(bookmarkEntity.getUrl());
                    StatsReporter.onEvent(new String[]{"fav_click_news"});
                } else {
                    SearchEngineHelper.openUrl(getActivity(), bookmarkEntity.getUrl());
                }
            }
        }
    }

    //如果是网页新闻，则启动主界面打开网页新闻，并关闭列表activity
    private void openNewsUrl(String url) {
        // An invalid url does nothing: no activity starts and the list stays open.
        if (UrlUtils.isValidUrl(url) && activity != null) {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.setData(Uri.parse(url));
            // The intent carries the url as its data and "news_collect_item" as its action; the
            // list activity is finished once BrowserActivity has been started.
            intent.setAction("news_collect_item");
            startActivity(intent);
            activity.finish();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The menu appears only outside edit mode; returning true always consumes the long press,
        // so no ordinary item click follows it.
        if (adapter == null || !adapter.isEditMode()) {
            // Header rows are subtracted: with one header, a press at position 3 gives adapter
            // index 2, and presses on a header row (position below the header count) are ignored.
            int i = listView.getHeaderViewsCount();
            if (position >= i) {
                longClickPosition = position - i;
                BookmarkEntity entity = (BookmarkEntity) adapter.getItem(position - i);
                showItemDialog(entity.getId(), entity.getUrl(), view, getResources().getString(R.string.bookmarks_del_link), getResources().getString(R.string.bookmarks_edit_link));
            }
        }
        return true;
    }

    /**
     * 弹出删除和编辑选项dialog
     * @param id id
     * @param link url
     * @param v 长按的item，dialog显示在其附近
     * @param delete 删除text
     * @param ed 编辑text
     */
    private void showItemDialog(final String id, final String link, View v, String delete, String ed) {
        final Dialog dialog = new Dialog(activity, R.style.bookmarkDialog);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        Integer viewHeigth = v.getHeight();
        LinearLayout chooseDialog = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.bookmark_choose_dialog, null);
        final TextView bookmarkDel = (TextView) chooseDialog.findViewById(R.id.bookmark_choose_del);
        final TextView bookmarkEd = (TextView) chooseDialog.findViewById(R.id.bookmark_choose_ed);

        bookmarkDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding the pressed row to the adapter's selection lets the shared selected-url
                // and selected-id sets carry it into syncBookmarkField and deleteBookmarksAsync.
                adapter.addSelection(id, link);
                HashSet<String> selectedUrls = adapter.getSelectedUrls();
                activity.syncBookmarkField(selectedUrls);
                HashSet<String> ids = adapter.getSelectedIds();
                BookmarkSyncOrSave.deleteBookmarksAsync(activity, ids, "news_collect");
                adapter.setEditMode(false);
                listView.setDragEnabled(false);
                // The row is taken out of the adapter at once rather than waiting for the loader's
                // next result.
                adapter.removeItem(longClickPosition);
                activity.bookmarkDelete(isPlaceholderOnly());
                adapter.notifyDataSetChanged();
                if (listView != null) {
                    listView.invalidate();
                }
                StatsReporter.onEvent(new String[]{"fav_long_del"});
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        bookmarkEd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookmarkJsonItem item = new BookmarkJsonItem();
                if (longClickPosition != -1) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Edit copies the entity's fields into a BookmarkJsonItem and hands it to the
                    // adapter's modify dialog.
                    BookmarkEntity entity = (BookmarkEntity) adapter.getItem(longClickPosition);
                    item.id = entity.getId();
                    item.url = entity.getUrl();
                    item.title = entity.getTitle();
                    item.isFolder = entity.getIsFolder();
                    item.parent = entity.getParent();
                    item.sourceId = entity.getSourceId();
                    item.category = entity.category;
                    adapter.showModifyDialog(activity, item);
                }
            }
        });

        bookmarkDel.setText(delete);
        bookmarkEd.setText(ed);

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.TOP;
            // Horizontal offset is half the screen minus half the popup minus the right padding,
            // e.g. 1080/2 - 300/2 - 20 = 370.
            lp.x = screenWidth / 2 - chooseDialogWidth / 2 - chooseDialogPaddingRight;
            // The popup goes below the row's top edge when the space left under it fits twice the
            // popup height plus the bottom bar, half the row and the top padding; otherwise it
            // goes above. Example: screen 1920, row top 1500, popup 120, bar 150, row 100, padding
            // 10 gives 420 < 450, so y = 1500 - 240 - 10 = 1250.
            if ((screenHeight - location[1]) >= (chooseDialogHeight * 2 + bottomBarHeight + viewHeigth / 2 + chooseDialogPaddingTop)) {
                lp.y = location[1] + chooseDialogPaddingTop;
            } else {
                lp.y = location[1] - chooseDialogHeight * 2 - chooseDialogPaddingTop;
            }

        }
        dialog.setContentView(chooseDialog);
        dialog.setCanceledOnTouchOutside(true); // Close dialog when touch outside
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The id set is emptied before the reference is dropped.
        if (deletedIds != null) {
            deletedIds.clear();
            deletedIds = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the registration in onViewCreated; destroying the loader means the next
        // view starts a fresh one.
        getContext().getContentResolver().unregisterContentObserver(bookmarkObserver);
        loaderManager.destroyLoader(BOOKMARK_LOADER);
    }

    @Override
    public Loader<List<BookmarkEntity>> onCreateLoader(int id, Bundle bundle) {
        Loader<List<BookmarkEntity>> loader = null;
        if (id == BOOKMARK_LOADER) {
            BookmarkLoader2 bookmarkLoader2 = new BookmarkLoader2(AppContext.getApplication(),
                    "parent = ? and category =? and folder =? and deleted = ? and (sourceid !=-1 or sourceid is null) and account_name IN ('2345')");
            String[] selArgs = new String[4];
            selArgs[0] = "10000";
            selArgs[1] = "news_collect";
            selArgs[2] = "0";
            selArgs[3] = "0";
            bookmarkLoader2.setSelectionArgs(selArgs);
            loader = bookmarkLoader2;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // The cast relies on onCreateLoader returning only loaders of List<BookmarkEntity>.
        onBookmarksLoaded(loader, (List<BookmarkEntity>) o);
    }

    public void onBookmarksLoaded(Loader<List<BookmarkEntity>> loader, List<BookmarkEntity> bookmarks) {
        // The adapter is rebuilt only when the content differs; isSameList returns false whenever
        // either list is null or empty, so an empty result always rebuilds and updates the empty
        // view.
        if (!isSameList(bookmarks, adapter.getBookmarks())) {
            adapter = new BookmarkAdapter(activity, listView);
            adapter.setMode(1);
            adapter.setBookmarks(bookmarks);
            adapter.setFolderId("news_collect");
            listView.setAdapter(adapter);
            if (bookmarks != null && !bookmarks.isEmpty()) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // The fragment's editMode flag is applied to the new adapter through enterEditMode.
            if (editMode) {
                enterEditMode();
            }
        }

        // The list is refreshed only while the activity's current item is 0.
        if (activity.getCurrentItem() == 0) {
            refreshList();
        }
        if (editMode) {
            activity.setMyTitle(title, true);
        } else {
            // The tab view is refreshed only when not in edit mode and the activity is not showing
            // history.
            if (!activity.isHistoryShow()) {
                refreshTabView();
            }
        }

        if (listView != null) {
            // The empty view is attached to the list only once.
            if (listView.getEmptyView() == null) {
                listView.setEmptyView(emptyView);
            }
        }
        // Set last, so setUserVisibleHint stops restarting the loader only after a result has been
        // fully applied.
        dataLoaded = true;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // When the loader is reset, the adapter's data is cleared.
        adapter.setBookmarks((List<BookmarkEntity>) null);
    }

    @Override
    public void registerForContextMenu(View view) {
        super.registerForContextMenu(view);
    }

    private void updateTitle(boolean editMode) {
        if (adapter != null) {
            if (activity != null) {
                String currentTitle = activity.getString(R.string.news_collect_title);
                activity.setMyTitle(currentTitle, editMode);
            }
        }
    }

    /**
     * True when there is no adapter, no rows, or exactly one row whose getIsFolder is "1"; e.g. a
     * single folder row gives true, while a single link row gives false.
     */
    public boolean isPlaceholderOnly() {
        // 若是adapter不包含item，或者，包含一项item并该item是文件夹
        return adapter == null || (adapter.getCount() <= 0 || (adapter.getCount() == 1 && "1".equals(((BookmarkEntity) adapter.getItem(0)).getIsFolder())));
    }

    /**
     * 在编辑模式下 点击返回，退出编辑模式
     * @return true：编辑模式返回true，否则，返回false
     */
    public boolean exitEditMode() {
        // The return value tells the caller whether the back press was used to leave edit mode.
        boolean isEditMode = adapter != null && adapter.isEditMode();
        if (isEditMode) {
            editMode = false;
            adapter.setEditMode(false);
            refreshList();
            activity.bookmarkInitView(isPlaceholderOnly(), title);
            return true;
        }
        return isEditMode;

    }

    //刷新列表
    public void refreshList() {
        if (adapter != null) {
            // Outside edit mode, dragging is turned off and the selection is cleared; the title is
            // updated in both modes.
            if (!adapter.isEditMode()) {
                listView.setDragEnabled(false);
                adapter.clearSelection();
            }
            adapter.notifyDataSetChanged();
            updateTitle(adapter.isEditMode());
        }
    }

    public void selectAll() {
        if (adapter != null) {
            int count = adapter.getCount();
            // Every row's id and url are added to the selection; the label then shows the size of
            // the selected-id set.
            for (int i = 0; i < count; i++) {
                adapter.addSelection(((BookmarkEntity) adapter.getItem(i)).getId(), ((BookmarkEntity) adapter.getItem(i)).getUrl());
            }
            adapter.notifyDataSetChanged();
            activity.bookmarkSelectAll(String.format(activity.getString(R.string.bah_delete_item_format), adapter.getSelectedIds().size()));
        }
    }

    public void deselectAll() {
        if (adapter != null) {
            // Deselecting keeps edit mode on and only empties the selection.
            adapter.setEditMode(true);
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
            activity.bookmarkUnSelectAll();
        }
    }

    public void enterEditMode() {
        editMode = true;
        if (adapter != null) {
            adapter.setEditMode(true);
            listView.setDragEnabled(true);
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
            // This passes adapter.isEmpty() to the activity, not isPlaceholderOnly().
            activity.bookmarkInitView(adapter.isEmpty(), title);
        }
        // The activity is told about edit mode even when no adapter exists yet.
        if (activity != null) {
            activity.bookmarkManager();
            updateTitle(true);
        }
    }

    public void exitEditModeAndRefresh() {
        editMode = false;
        if (adapter != null) {
            adapter.setEditMode(false);
            listView.setDragEnabled(false);
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
        activity.bookmarkComplete(isPlaceholderOnly());
        updateTitle(false);
    }

    /**
     * 删除后，若全部删除则退出编辑模式，否则清空选择并保持编辑模式
     * @param vp vp
     * @param tabPosition tab
     */
    public void toggleSelectAll(final PagerSlidingTabStrip vp, final int tabPosition) {
        if (adapter != null) {
            int selectSize = adapter.getSelectedIds().size();
            int AdapterSize = adapter.getCount();
            // Equal sizes mean every row was selected: e.g. 5 rows with 5 selected leaves edit
            // mode and resets the tab colours, while 5 rows with 3 selected stays in edit mode and
            // clears the selection.
            if (AdapterSize == selectSize) {
                editMode = false;
                adapter.setEditMode(false);
                listView.setDragEnabled(false);
                activity.bookmarkDelete(true);
                updateTitle(false);
                if (vp != null) {
                    vp.updateTabColors(tabPosition, R.color.A01, R.color.C020);
                }
            } else {
                editMode = true;
                adapter.setEditMode(true);
                listView.setDragEnabled(true);
                adapter.clearSelection();
                activity.bookmarkUnSelectAll();
            }
        }
    }

    /**
     * 单个item选中状态改变时调用函数来更新底部“删除”字样
     * @param id id
     * @param checked 是否选中
     * @param url url
     */
    public void onItemSelectChanged(String id, boolean checked, String url) {
        if (adapter != null) {
            int count = adapter.getCount();
            // After updating the selection, the count picks the bottom-bar state: 0 selected gives
            // none, fewer than the row count gives part, and equal gives all; e.g. 4 rows with 2
            // selected shows "part" with 2.
            if (checked) {
                adapter.addSelection(id, url);
            } else {
                adapter.removeSelection(id, url);
            }
            adapter.notifyDataSetChanged();
            int downloadSelectedSize = adapter.getSelectedIds().size();
            if (downloadSelectedSize == 0) {
                activity.bookmarkItemSelectNone();
            } else if (downloadSelectedSize < count) {
                activity.bookmarkItemSelectPart(String.format(activity.getString(R.string.bah_delete_item_format), adapter.getSelectedIds().size()));
            } else if (downloadSelectedSize == count) {
                activity.bookmarkItemSelectAll(String.format(activity.getString(R.string.bah_delete_item_format), adapter.getSelectedIds().size()));
            }

        }
    }

    /**
     * The Handler binds to the thread that builds the fragment, and onChange runs there; it asks
     * for a new load only while the loader exists, so it does nothing after destroyLoader in
     * onDestroyView.
     */
    private ContentObserver bookmarkObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (loaderManager != null) {
                if (loaderManager.getLoader(BOOKMARK_LOADER) != null) {
                    loaderManager.getLoader(BOOKMARK_LOADER).forceLoad();
                }
            }
        }
    };

    //判断两个list是否相等
    private boolean isSameList(List<BookmarkEntity> first, List<BookmarkEntity> second) {
        // Lists match only when both are non-empty, the same size, and each pair at the same index
        // has equal id, title and url; TextUtils.equals treats two nulls as equal, and two empty
        // lists count as different.
        if (first != null && !first.isEmpty()) {
            if (second != null && !second.isEmpty()) {
                if (first.size() == second.size()) {
                    for (int i = 0, len = first.size(); i < len; i++) {
                        if (!TextUtils.equals(first.get(i).getId(), second.get(i).getId())
                                || !TextUtils.equals(first.get(i).getTitle(), second.get(i).getTitle())
                                || !TextUtils.equals(first.get(i).getUrl(), second.get(i).getUrl())) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

}
