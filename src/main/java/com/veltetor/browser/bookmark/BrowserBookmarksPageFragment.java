/*
 * Shows the bookmark list of one tab in HistoryAndFavoriteActivity. Rows come from BookmarkLoader2
 * under loader id 110 and are rendered by BookmarkAdapter inside a DragSortListView. When the page
 * title matches R.string.bah_title, up to two header rows sit above the bookmarks, so list
 * positions are offset by the header count: a computer folder, attached only when
 * SyncStatusManager reports isSyncing(), and a news folder. Loads start when the tab becomes
 * visible or in onViewCreated, and rerun on bookmark URI changes, on sync status changes and after
 * login; onLoadFinished rebuilds the adapter and headers only when the rows differ. Edit mode,
 * selection and deletion are public methods that report back through the activity's bookmark*
 * callbacks, while sync results arrive as messages on FragmentHandler.
 */
package com.veltetor.browser.bookmark;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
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
import com.veltetor.account.UserCenterActivity;
import com.veltetor.account.session.LoginSession;
import com.veltetor.browser.BrowserContract;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncClient;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncOrSave;
import com.veltetor.browser.bookmark.syncbookmark.SyncStatusManager;
import com.veltetor.browser.bookmark.syncbookmark.model.BookmarkJsonItem;
import com.veltetor.search.searchengine.SearchEngineHelper;
import com.veltetor.statistics.Statistics;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.Logger;
import com.veltetor.utils.MainThreadBus;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.utils.TimeFormatUtils;
import com.veltetor.utils.eventmodel.BookmarksPageEvent;
import com.veltetor.view.BookmarkComputerFolderItemLayout;
import com.veltetor.view.BookmarkNewsFolderItemLayout;
import com.veltetor.webframe.UrlUtils;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.PagerSlidingTabStrip;
import com.mobeta.android.dslv.DragSortListView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * 浏览器的书签界面
 */
public class BrowserBookmarksPageFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<BookmarkEntity>>, 
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SyncStatusManager.SyncStatusListener {

	/**
	 * Host activity, cast in onCreate; list state changes (empty state, edit mode, selection
	 * counts) are reported to it.
	 */
	private HistoryAndFavoriteActivity activity;
	private DragSortListView listView;
	private BookmarkComputerFolderItemLayout computerFolderItem;
	private BookmarkNewsFolderItemLayout newsFolderItem;
	private String pageTitle;
	private boolean syncEnabled;
	/**
	 * Screen and dialog sizes in pixels, cached in onCreate for positioning the long-press popup
	 * in showItemDialog.
	 */
	private int dialogRightPadding, dialogHeight, bottomHeight, screenHeight;
	private int dialogTopPadding, dialogWidth, screenWidth;
	/**
	 * Receives sync result codes 0 to 4 through BookmarkSyncClient.startSync and also holds the 10
	 * s timeout posted by startSync; clearing its queue cancels both.
	 */
	private FragmentHandler handler = new FragmentHandler(this);
	private SharedPreferences preferences;
	/**
	 * Set by reloadBookmarks and by a successful sync message; the next onLoadFinished clears it
	 * and passes the loaded rows to activity.refreshBookmarkForHis.
	 */
	private boolean refreshPending = false;
	private View emptyView, rootView;
	private BookmarkAdapter adapter;
	/**
	 * Fragment-level edit flag kept apart from the adapter's own flag, because onLoadFinished may
	 * replace the adapter and uses this to reapply edit mode to the new one.
	 */
	private boolean editMode = false;
	/**
	 * Adapter index of the last long-pressed row, with header rows already subtracted, or -1
	 * before any long press; read by the popup's delete and edit buttons.
	 */
	private int longClickPosition = -1;
	/**
	 * Account id and domain from LoginSession, passed to BookmarkLoader2; reloadBookmarks
	 * refreshes both after login.
	 */
	private String userName;
	/**
	 * Copy of the ids handed to the asynchronous delete in showDeleteDialog, so later changes to
	 * the adapter's selection do not alter the set being deleted.
	 */
	private HashSet<String> selectedKeys;
	private String userId;
	private LoaderManager loaderManager;
	/**
	 * False until the first onLoadFinished; while false, setUserVisibleHint starts a load on every
	 * visibility change, and once true onViewCreated reloads even when the tab is hidden.
	 */
	private boolean loaded=false;

	/**
	 * onCreate reads the title back, and addFolderHeaders compares it with R.string.bah_title to
	 * decide whether folder headers appear.
	 */
	public static BrowserBookmarksPageFragment newInstance(String title) {
		BrowserBookmarksPageFragment fragment = new BrowserBookmarksPageFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Lazy load: until the first result arrives, a visibility change restarts loader 110;
		// loaderManager stays null until onViewCreated, so calls before the view exists do
		// nothing.
		if(!loaded){
			if(loaderManager != null){
				loaderManager.restartLoader(110, null, this).forceLoad();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageTitle = getArguments().getString("title");
		// The cast ties this fragment to HistoryAndFavoriteActivity; any other host throws
		// ClassCastException here.
		activity = (HistoryAndFavoriteActivity) getActivity();
		userName = LoginSession.getAccountId();
		userId = LoginSession.getAccountDomain();
		selectedKeys = new HashSet<String>();
		screenHeight = DeviceInfo.getScreenHeight();
		screenWidth = DeviceInfo.getScreenWidth();
		dialogHeight = (int) activity.getResources().getDimension(R.dimen.bookmark_choose_dialog_height);
		dialogWidth = (int) activity.getResources().getDimension(R.dimen.bookmark_choose_dialog_width);
		dialogRightPadding = (int) activity.getResources().getDimension(R.dimen.bookmark_choose_dialog_prigth);
		dialogTopPadding = (int) activity.getResources().getDimension(R.dimen.bookmark_choose_dialog_ptop);
		bottomHeight = (int) activity.getResources().getDimension(R.dimen.download_bottom_height);
		if (LoginSession.getInstance().isLoggedIn() && NetworkUtils2.isNetworkAvailable(false)) {
			BookmarkSyncOrSave.logAllSyncResult();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.browser_bookmark_layout, container, false);
		listView = (DragSortListView)rootView.findViewById(R.id.bookmark_listview);
		// Returns the row's bookmarklink_layout child when the row has one, and the whole row
		// otherwise.
		listView.setDragFloatViewListener(new DragSortListView.l() {
			@Override
			public View a(View ititemView) {
				View bookmarklinkTextView = ititemView.findViewById(R.id.bookmarklink_layout);
				if (bookmarklinkTextView != null) {
					return bookmarklinkTextView;
				}
				return ititemView;
			}
		});
		emptyView = rootView.findViewById(R.id.bookmark_folder_empty);
		return rootView;
	}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		// After an earlier load, for example when the view is recreated, the activity gets the
		// empty state before headers and adapter are rebuilt, so it is computed from the previous
		// adapter.
		if(loaded){
			activity.bookmarkInitView(hasNoBookmarks(), pageTitle);
		}
		// Headers go in before setupListView attaches the adapter, because ListView on older
		// platform versions rejects addHeaderView once an adapter is set.
		addFolderHeaders();
		setupListView();
		loaderManager=getLoaderManager();
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);

		// Loads now only when visible or already loaded once; otherwise setUserVisibleHint starts
		// the first load later.
		if(getUserVisibleHint() || loaded) {
			loaderManager.restartLoader(110, null, this).forceLoad();
		}
		// notifyForDescendants is false, so only notifications for the Bookmarks content URI
		// itself trigger a reload; onDestroyView unregisters it.
		getContext().getContentResolver().registerContentObserver(BrowserContract.Bookmarks.CONTENT_URI.buildUpon().build(), false, bookmarkObserver);
		MainThreadBus.getInstance().post(new BookmarksPageEvent(2, false));
    }

	/**
	 * The Handler takes the looper of the thread constructing the fragment, so onChange runs
	 * there; it forces loader 110 to reload only while that loader exists, i.e. between
	 * onViewCreated and onDestroyView.
	 */
	private ContentObserver bookmarkObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			if(loaderManager!=null&&loaderManager.getLoader(110)!=null){
				loaderManager.getLoader(110).forceLoad();
			}
		}
	};

    /**
     * Pushes the current empty state and page title to the activity; skipped before onCreate has
     * set activity.
     */
    public void refreshView(){
		if(activity != null){
			activity.bookmarkInitView(hasNoBookmarks(), pageTitle);
		}
	}

	private void setupListView(){
    	adapter = new BookmarkAdapter(activity, listView);
		// All adapters in this fragment are scoped to folder root, the same folder id the
		// deletions use.
		adapter.setFolderId("root");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setSelector(R.drawable.download_select_item_bg);
		listView.setBackgroundResource(R.color.B020);
	}

	private void addFolderHeaders(){
		// 当是收藏夹界面时才显示
		if(TextUtils.equals(pageTitle, getString(R.string.bah_title))){
			// The computer folder header is added only when logged in and isSyncing() is true;
			// otherwise the fragment listens for sync status, and a later true status reloads the
			// list.
			if(LoginSession.getInstance().isLoggedIn()){
				if(SyncStatusManager.getInstance().isSyncing()){
					computerFolderItem = (BookmarkComputerFolderItemLayout) LayoutInflater.from(activity).inflate(R.layout.bookmark_item_folder, null);
					listView.addHeaderView(computerFolderItem);
				}else{
					SyncStatusManager.getInstance().addListener(this);
				}
			}
			// The news folder header is added last on this page, so with two headers it sits at
			// position 1 and with one header at position 0, which onItemClick relies on.
			newsFolderItem = (BookmarkNewsFolderItemLayout) LayoutInflater.from(activity).inflate(
					R.layout.bookmark_item_news_folder, null);
			listView.addHeaderView(newsFolderItem);
			// The split bar shows only when logged out; onLoadFinished reapplies this after each
			// load.
			newsFolderItem.setSplitBarShow(!LoginSession.getInstance().isLoggedIn());
			newsFolderItem.setLongClickable(false);
		}
	}

	@Override
    public void onResume() {
		super.onResume();
		// rootView is null until onCreateView, so a resume before the view exists changes nothing.
		if (rootView != null) {
			MainThreadBus.getInstance().post(new BookmarksPageEvent(2, false));

			// Logged in, the list shows syncing_layout when empty instead of emptyView; logged
			// out, syncing_layout is hidden and onLoadFinished later installs emptyView if no
			// empty view is set.
			if (LoginSession.getInstance().isLoggedIn()) {
				emptyView.setVisibility(View.GONE);
				listView.setEmptyView(rootView.findViewById(R.id.syncing_layout));
			} else {
				rootView.findViewById(R.id.syncing_layout).setVisibility(View.GONE);
			}
		}
	}

	// 收藏页面的删除dialog
	public void showDeleteDialog(Context context, final PagerSlidingTabStrip pagerSlidingTabStripStrip,
								 final int nCurTabIndex) {
		final CustomDialog dialog = new CustomDialog(context, R.layout.bookmark_dialog_custom);
		dialog.show();
		dialog.setTitleText(R.string.bah_delete_choose_bookmark);
		dialog.setIcon(R.drawable.btn_dialog_clearhistory);
		dialog.setPositiveText(activity.getString(R.string.bah_delete));
		dialog.setPositiveTextColor(R.color.dialog_clearhistory_text_clear);
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Deletes the adapter's selected rows: urls go to the activity, ids are copied
				// into selectedKeys for the asynchronous delete in folder root, and the event is
				// logged.
				dialog.dismiss();
				if (adapter != null) {
					HashSet<String> ids = adapter.getSelectedIds();
					HashSet<String> urls = adapter.getSelectedUrls();
					activity.syncBookmarkField(urls);
					selectedKeys = (HashSet<String>)ids.clone();
					BookmarkSyncOrSave.deleteBookmarksAsync(activity, selectedKeys, "root");
					Statistics.onEvent(new String[]{"fav_del"});
					// toggleSelectAll compares the adapter count with the selection size:
					// everything selected leaves edit mode, a partial selection is cleared and
					// edit mode stays on.
					toggleSelectAll(pagerSlidingTabStripStrip, nCurTabIndex);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With two headers, position 0 is the computer folder and 1 the news folder; with one
		// header only the news folder at 0; with none, as on the non-favorites page, each position
		// is a bookmark.
		int headerCount = listView.getHeaderViewsCount();
		if (headerCount == 2 && position == 0) {
			if (adapter != null && adapter.isEditMode()) {
				return;
			}
			// Opens the computer folder with source 10001; taps are ignored in edit mode.
			Intent intent = new Intent(getActivity(), BookmarkFolderActivity.class);
			intent.putExtra("title", getActivity().getResources().getString(R.string.bookmarks_pc));
			intent.putExtra("source", "10001");
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.hot_bookmark_folder_in, R.anim.hot_bookmark_folder_out);
			Statistics.onEvent(new String[]{"fav_open_floder"});
		} else if ((headerCount == 2 && position == 1) || (headerCount == 1 && position == 0)) {
			if (adapter != null && adapter.isEditMode()) {
				return;
			}
			MainThreadBus.getInstance().post(new BookmarksPageEvent(1, false));
			Statistics.onEvent(new String[]{"fav_open_newsfloder"});
			// Clearing the handler queue drops pending sync result messages and the 10 s timeout
			// runnable when moving to the news folder.
			if(handler != null){
				handler.removeCallbacksAndMessages(null);
			}
		} else {
			if (adapter == null) {
				return;
			}
			// Bookmark rows map to adapter index position minus headerCount, e.g. position 5 with
			// two headers is item 3.
			BookmarkEntity entity = (BookmarkEntity) adapter.getItem(position - headerCount);
			if (adapter.isEditMode()) {
				// In edit mode a tap toggles the row's checkbox only when it is visible, then
				// updateItemSelection adjusts the selection and the activity's counter.
				CheckBox delcheckBox = (CheckBox) view.findViewById(R.id.delcheckbox);
				if (delcheckBox != null && delcheckBox.getVisibility() == View.VISIBLE) {
					delcheckBox.setChecked(!delcheckBox.isChecked());
					updateItemSelection(entity.getId(), delcheckBox.isChecked(), entity.getUrl());
				}
			} else {
				// Rows in category news_collect open through openNewsUrl; all other rows go to
				// SearchEngineHelper.openUrl.
				if (TextUtils.equals(entity.category, "news_collect")) {
					openNewsUrl(entity.getUrl());
					Statistics.onEvent(new String[]{"fav_click_news"});
				} else {
					SearchEngineHelper.openUrl(getActivity(), entity.getUrl());
				}
			}
		}
	}

	private void openNewsUrl(String url) {
		// Only URLs accepted by UrlUtils.isHttpUrl are opened, by starting BrowserActivity with
		// action news_collect_item and finishing this activity; other URLs do nothing.
		if (UrlUtils.isHttpUrl(url) && activity != null) {
			Intent i = new Intent(getActivity(), BrowserActivity.class);
			i.setData(Uri.parse(url));
			i.setAction("news_collect_item");
			startActivity(i);
			activity.finish();
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press is consumed without a popup in edit mode or on header rows; returning true
		// keeps a click from following.
		if (adapter != null && adapter.isEditMode()) {
			return true;
		}
		int headerCount = listView.getHeaderViewsCount();
		if (position < headerCount) {
			return true;
		}

		// Stored header-adjusted so the popup's buttons can index the adapter directly.
		longClickPosition = position - headerCount;
		final BookmarkEntity entity = (BookmarkEntity) adapter.getItem(position - headerCount);
		showItemDialog(entity.getId(), entity.getUrl(), view, getResources().getString(R.string.bookmarks_del_link), getResources().getString(R.string.bookmarks_edit_link));
		return true;
	}
	
	/**
	 * Shows a small delete/edit popup anchored vertically to the pressed row; id and url identify
	 * the row for deletion, while the edit button rereads the row through longClickPosition.
	 */
	private void showItemDialog(final String id, final String url, final View view,
			String delName,String editName) {

		final Dialog dialog = new Dialog(activity, R.style.bookmarkDialog);
		int[] parent = new int[2];
		view.getLocationOnScreen(parent);
		int parentHeight = view.getHeight();
		LinearLayout frameLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.bookmark_choose_dialog, null);
		TextView bzw_del = (TextView) frameLayout.findViewById(R.id.bookmark_choose_del);
		TextView bzw_ed = (TextView) frameLayout.findViewById(R.id.bookmark_choose_ed);
		bzw_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes through the selection set: the pressed row is added, the whole selected
				// set is deleted asynchronously, and the row at longClickPosition is removed from
				// the adapter at once so the list updates before the loader reruns.
				adapter.addSelection(id, url);
				HashSet<String> urls = adapter.getSelectedUrls();
				activity.syncBookmarkField(urls);
				HashSet<String> ids = adapter.getSelectedIds();
				BookmarkSyncOrSave.deleteBookmarksAsync(activity, ids, "root");
				// Leaves edit mode, re-enables the headers and turns drag off after the deletion.
				adapter.setEditMode(false);
				setHeadersEnabled(false);
				listView.setDragEnabled(false);
				adapter.removeItem(longClickPosition);
				activity.bookmarkDelete(hasNoBookmarks());
				adapter.notifyDataSetChanged();
				if (listView != null) {
					listView.invalidate();
				}
				Statistics.onEvent(new String[]{"fav_long_del"});
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		bzw_ed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the row's fields into a BookmarkJsonItem for the adapter's modify dialog;
				// while longClickPosition is -1 nothing happens and the popup stays open.
				BookmarkJsonItem bookmarkItem = new BookmarkJsonItem();
				if (longClickPosition != -1) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					BookmarkEntity entity= (BookmarkEntity)adapter.getItem(longClickPosition);
					bookmarkItem.id= entity.getId();
					bookmarkItem.url=entity.getUrl();
					bookmarkItem.title=entity.getTitle();
					bookmarkItem.isFolder=entity.getIsFolder();
					bookmarkItem.position=entity.getSort();
					bookmarkItem.parent=entity.getParent();
					bookmarkItem.category=entity.category;
					adapter.showModifyDialog(activity, bookmarkItem);
				}
			}

		});
		bzw_del.setText(delName);
		bzw_ed.setText(editName);
		Window window = dialog.getWindow();
		if (null != window) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.gravity = Gravity.TOP;
			// Example: screenWidth 1080, dialogWidth 300 and dialogRightPadding 40 give x = 540 -
			// 150 - 40 = 350.
			lp.x = screenWidth / 2 - dialogWidth / 2 - dialogRightPadding;
			// Worked case: screenHeight 1920, row top 1500, bottomHeight 150, dialogHeight 100,
			// row height 120 and dialogTopPadding 20 need 150 + 200 + 60 + 20 = 430 pixels, but
			// only 420 remain, so y = 1500 - 200 - 20 = 1280 puts the popup above the row.
			if (screenHeight - parent[1] >= bottomHeight + dialogHeight * 2 + parentHeight / 2 + dialogTopPadding) {// 条目下方空间足够时显示在下方
				lp.y = parent[1] + dialogTopPadding;
			} else {// 否则显示在条目上方
				lp.y = parent[1] - dialogHeight * 2 - dialogTopPadding;
			}
		}

		dialog.setContentView(frameLayout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(selectedKeys!=null){
			selectedKeys.clear();
			selectedKeys=null;
		}
		// Queued sync messages and the pending timeout runnable are discarded so they do not run
		// after destruction.
		handler.removeCallbacksAndMessages(null);
		SyncStatusManager.getInstance().removeListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes what onViewCreated set up, the content observer and loader 110, so a recreated
		// view registers and loads afresh.
		getContext().getContentResolver().unregisterContentObserver(bookmarkObserver);
		loaderManager.destroyLoader(110);
		SyncStatusManager.getInstance().removeListener(this);
	}

	@Override
	public Loader<List<BookmarkEntity>> onCreateLoader(int id, Bundle args) {
		// Only id 110 yields a loader; any other id returns null.
		BookmarkLoader2 loader=null;
		if(id==110) {
			loader=new BookmarkLoader2(AppContext.getApplication(), userId, userName);

			// Selects rows with parent 10000, folder 0 and deleted 0, excluding category
			// news_collect and sourceid -1; NULL category or sourceid is kept explicitly because
			// SQL comparisons with NULL never evaluate true.
			String[] args1 = {"10000", "news_collect", "0", "0"};
			loader.setSelection("parent = ? and (category !=? or category is null) and folder =? and deleted = ? and (sourceid !=-1 or sourceid is null)");
			loader.setSelectionArgs(args1);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<BookmarkEntity>> loader, List<BookmarkEntity> data) {
		// 原来与现在一致时，仅刷新数据
		if(!isSameBookmarks(data, adapter.getBookmarks())){
			// isSameBookmarks checks id, title and url in order; when all match, the current
			// adapter is kept and only refreshed below, otherwise a new adapter is built.
			boolean loggedIn = LoginSession.getInstance().isLoggedIn();
			int headerCount = listView.getHeaderViewsCount();
			// One header while logged in means the headers were built while logged out. The
			// adapter is detached before headers change, and the news folder header is always added
			// back, after the computer folder header when isSyncing() is true.
			if (headerCount == 1 && loggedIn) {
				// 原来是未登录状态，现在是登录状态
				listView.setAdapter(null);
				// The news header is removed and re-added so it ends up after the computer header,
				// at position 1 for onItemClick.
				listView.removeHeaderView(newsFolderItem);
				computerFolderItem = (BookmarkComputerFolderItemLayout) LayoutInflater.from(activity)
						.inflate(R.layout.bookmark_item_folder, null);
				// A fresh computer header is inflated on this login transition but attached only
				// when isSyncing() is true; otherwise the list keeps a single header.
				if (SyncStatusManager.getInstance().isSyncing()) {
					listView.addHeaderView(computerFolderItem);
				}
				listView.addHeaderView(newsFolderItem);
				adapter = new BookmarkAdapter(activity, listView);
				adapter.setBookmarks(data);
				adapter.setFolderId("root");
				listView.setAdapter(adapter);
			} else if (headerCount == 2 && !loggedIn) {
				// 原来是登录状态，现在是未登录状态
				listView.removeHeaderView(computerFolderItem);
				adapter = new BookmarkAdapter(activity, listView);
				adapter.setBookmarks(data);
				adapter.setFolderId("root");
				listView.setAdapter(adapter);
				// enterEditMode reapplies the fragment's edit state to the newly built adapter.
				if (editMode) {
					enterEditMode();
				}
			} else {
				adapter = new BookmarkAdapter(activity, listView);
				adapter.setBookmarks(data);
				adapter.setFolderId("root");
				listView.setAdapter(adapter);
				if (editMode) {
					enterEditMode();
				}
			}
		}
		// When getCurrentItem() is 0 the list is refreshed, which outside edit mode also clears
		// the selection and turns drag off.
		if (activity.getCurrentItem() == 0) {
			refreshList();
		}
		// The activity's toolbar follows edit mode; the empty state is pushed only while the
		// history page is not shown.
		if (editMode) {
			activity.bookmarkManager();
		} else {
			if (!activity.isHistoryShow()) {
				refreshView();
			}
		}
		// emptyView is installed only if no empty view is set yet; onResume or a sync failure may
		// already have set one.
		if(listView!=null&&listView.getEmptyView()==null){
			listView.setEmptyView(emptyView);
		}
		// Marks the first load done so setUserVisibleHint stops triggering loads, then calls
		// activity.reCheck().
		loaded=true;
		activity.reCheck();
		if(refreshPending){
			refreshPending = false;
			activity.refreshBookmarkForHis(data);
		}
		newsFolderItem.setSplitBarShow(!LoginSession.getInstance().isLoggedIn());
	}

	@Override
	public void onLoaderReset(Loader<List<BookmarkEntity>> arg0) {
		// Drops the rows when the loader is reset, for example after onDestroyView destroys it.
		adapter.setBookmarks(null);
	}

	@Override
	public void registerForContextMenu(View view) {
		super.registerForContextMenu(view);
	}

	/**
	 * Keeps the activity's current title and passes only the edit flag; skipped when no adapter
	 * exists yet.
	 */
	private void updateTitleBar(boolean isEdit) {
		if (adapter == null || activity == null) {
			return;
		}
		String title = activity.mTitleName;
		activity.setMyTitle(title, isEdit);
	}
	
	// 列表中没有书签时返回true
	public boolean hasNoBookmarks() {
        // True when there is no adapter, no rows, or exactly one row whose isFolder is "1": a lone
        // folder row counts as empty, while one bookmark, or two rows of any kind, do not.
        return !(adapter != null && adapter.getCount() > 0) || ("1".equals(((BookmarkEntity) adapter.getItem(0)).getIsFolder()) && adapter.getCount() == 1);
    }
	
	// 处于编辑状态时退出编辑
	public boolean cancelEditMode() {
		// Returns true only when it actually left edit mode, so callers can tell whether the call
		// did anything.
		if (adapter != null && adapter.isEditMode()) {
			editMode = false;
			adapter.setEditMode(false);
			setHeadersEnabled(false);
			refreshList();
			activity.bookmarkInitView(hasNoBookmarks(), pageTitle);
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 若是登录状态，则开始同步并重新加载
		if (LoginSession.getInstance().isLoggedIn()) {
			// Runs after any activity result, not only the login request 2 from startBookmarkSync;
			// it calls setBusy(true), listens for status, then syncs and reloads with the possibly
			// new account.
			SyncStatusManager.getInstance().setBusy(true);
			SyncStatusManager.getInstance().addListener(this);
			startSync();
			reloadBookmarks();
		}
	}

	/**
	 * The account ids are refreshed first because the loader is recreated with them;
	 * refreshPending makes the next onLoadFinished forward the rows to the activity.
	 */
	private void reloadBookmarks() {
		refreshPending = true;
		userName = LoginSession.getAccountId();
		userId = LoginSession.getAccountDomain();
		loaderManager.restartLoader(110, null,this).forceLoad();
	}
	
	private void startSync() {
		// Proceeds only when the network is available, isSyncing() reports true and the activity
		// is attached; otherwise the call does nothing.
		if (NetworkUtils2.isNetworkAvailable(true) && SyncStatusManager.getInstance().isSyncing() && activity != null) {
			SyncStatusManager.getInstance().addListener(this);
			activity.bookmarkSyncing();
			BookmarkSyncClient.startSync(activity, handler);
			// 先开始同步，10s后如果状态还没拿到，设置超时
			handler.postDelayed(
					new Runnable() {
				@Override
				public void run() {
					// Acts only if isSyncing() is false after 10000 ms: it sets it true, shows the
					// timeout toast and refreshes the list; a result message that set it true
					// first turns the runnable into a no-op.
					if (!SyncStatusManager.getInstance().isSyncing()) {
						SyncStatusManager.getInstance().setSyncing(true);
						if (activity != null) {
							CustomToast.showResource(activity,
									R.string.bah_sync_timeout);
							refreshList();
						}
					}
				}
			}, 10000L);
		}
	}

	public void refreshList() {
		if (adapter != null) {
			if (!adapter.isEditMode()) {
				listView.setDragEnabled(false);
				adapter.clearSelection();
			}
			adapter.notifyDataSetChanged();
			updateTitleBar(adapter.isEditMode());
		}
	}
	
	//同步书签入口的最外一层，网络判断
	public void startBookmarkSync() {
		Statistics.onEvent(new String[] { "history_start_synchronize_bookmark" });
		if (NetworkUtils2.isNetworkAvailable(true)) {
			// 已经登录则直接同步
			if (LoginSession.getInstance().isLoggedIn()) {
				Statistics.onEvent(new String[] { "logined_sync" });
				startSync();
			} else {
				// 未登录，则登录后进行同步
				Statistics.onEvent(new String[] { "nologin_sync" });
				// Not logged in: opens the user center with request code 2, and onActivityResult
				// starts the sync if the user is logged in on return.
				if (activity != null) {
					Intent i = new Intent(activity, UserCenterActivity.class);
					i.putExtra("NEXT_ACTION", 0);
					startActivityForResult(i, 2);
				}
			}
		}
	}
	
	/**
	 * Adds each row to the selection and reports the count, e.g. 7 rows gives the formatted delete
	 * label with 7.
	 */
	public void selectAll() {
		if (adapter != null) {
			int size = adapter.getCount();
			for (int i = 0; i < size; i++) {
				adapter.addSelection(((BookmarkEntity) adapter.getItem(i)).getId(),
						((BookmarkEntity) adapter.getItem(i)).getUrl());
			}
			adapter.notifyDataSetChanged();
			activity.bookmarkSelectAll(String.format(
					activity.getString(R.string.bah_delete_item_format), adapter
							.getSelectedIds().size()));
		}
	}

	/**
	 * Empties the selection but stays in edit mode with the headers disabled.
	 */
	public void clearSelection() {
		if (adapter != null) {
			adapter.setEditMode(true);
			setHeadersEnabled(true);
			adapter.clearSelection();
			adapter.notifyDataSetChanged();
			activity.bookmarkUnSelectAll();
		}
	}

	/**
	 * The flag is set even without an adapter, so onLoadFinished can apply edit mode once one
	 * exists; adapter.isEmpty() is reported as the empty state and, unlike hasNoBookmarks, counts
	 * a lone folder row as content.
	 */
	public void enterEditMode() {
		editMode = true;
		if (adapter != null) {
			adapter.setEditMode(true);
			setHeadersEnabled(true);
			listView.setDragEnabled(true);
			adapter.clearSelection();
			adapter.notifyDataSetChanged();
			activity.bookmarkInitView(adapter.isEmpty(), pageTitle);
		}
		if (activity != null) {
			activity.bookmarkManager();
			updateTitleBar(true);
		}
	}
	
	/**
	 * Reverses enterEditMode and reports hasNoBookmarks through bookmarkComplete.
	 */
	public void exitEditMode() {
		editMode = false;
		if (adapter != null) {
			adapter.setEditMode(false);
			setHeadersEnabled(false);
			listView.setDragEnabled(false);
			adapter.clearSelection();
			adapter.notifyDataSetChanged();
		}
		if (activity != null) {
			activity.bookmarkComplete(hasNoBookmarks());
		}
		updateTitleBar(false);
	}
	
	/**
	 * If every row is selected, leaves edit mode, reports an empty list through
	 * bookmarkDelete(true) and recolors the tab at nCurTabIndex; otherwise stays in edit mode with
	 * the selection cleared.
	 */
	public void toggleSelectAll(final PagerSlidingTabStrip pagerSlidingTabStripStrip,
			final int nCurTabIndex) {
		if (adapter != null) {
			if (adapter.getCount() == adapter.getSelectedIds().size()) {
				editMode = false;
				adapter.setEditMode(false);
				setHeadersEnabled(false);
				listView.setDragEnabled(false);
				activity.bookmarkDelete(true);
				updateTitleBar(false);
				if(pagerSlidingTabStripStrip != null){
					pagerSlidingTabStripStrip.setTabColors(nCurTabIndex, R.color.A01, R.color.C020);
				}
			} else {
				editMode = true;
				adapter.setEditMode(true);
				setHeadersEnabled(true);
				listView.setDragEnabled(true);
				adapter.clearSelection();
				activity.bookmarkUnSelectAll();
			}
		}
	}
	
	/**
	 * Example: with 5 rows, 2 selected calls bookmarkItemSelectPart with a label for 2, 0 selected
	 * calls bookmarkItemSelectNone, and 5 selected calls bookmarkItemSelectAll.
	 */
	public void updateItemSelection(String rowId, boolean selected, String url) {
		if (adapter != null) {
			int size = adapter.getCount();
			if (selected) {
				adapter.addSelection(rowId, url);
			} else {
				adapter.removeSelection(rowId, url);
			}
			adapter.notifyDataSetChanged();
			int selectedCount = adapter.getSelectedIds().size();
			if (selectedCount == 0) {
				activity.bookmarkItemSelectNone();
			} else if (selectedCount < size) {
				activity.bookmarkItemSelectPart(String.format(
						activity.getString(R.string.bah_delete_item_format), adapter
								.getSelectedIds().size()));
			} else if (selectedCount == size) {
				activity.bookmarkItemSelectAll(String.format(
						activity.getString(R.string.bah_delete_item_format), adapter
								.getSelectedIds().size()));
			}
		}
	}

	/**
	 * 同步状态有变化时回调(可能不在主线程上)
	 */
	@Override
	public void onSyncStatusChanged(boolean syncing) {
		// Only a true status triggers work, and the reload of loader 110 is posted to the UI
		// thread.
		if (syncing && activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Logger.debug("BrowserBookmarksPageFragment","onSyncChange");
					loaderManager.restartLoader(110, null, BrowserBookmarksPageFragment.this).forceLoad();
				}
			});
		}
	}
	
	/**
	 * 电脑收藏书签夹和新闻资讯夹的禁用和恢复
	 */
	public void setHeadersEnabled(boolean enabled) {
		if (computerFolderItem != null) {
			computerFolderItem.setEnabled(!enabled);
		}
		if (newsFolderItem != null) {
			newsFolderItem.setEnabled(!enabled);
		}
	}

	public void setSyncEnabled(Boolean enableSignal) {
		this.syncEnabled = enableSignal;
	}

	/**
	 * 同步收藏的处理方法
	 */
	private static class FragmentHandler extends Handler {
		/**
		 * Weak reference, so pending messages do not keep the fragment alive; messages are ignored
		 * once it is collected or no longer added.
		 */
		private WeakReference<BrowserBookmarksPageFragment> fragmentRef;

		public FragmentHandler(BrowserBookmarksPageFragment fragment) {
			this.fragmentRef = new WeakReference<BrowserBookmarksPageFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (this.fragmentRef == null) {
				return;
			}else if (this.fragmentRef.get() == null) {
				return;
			}else {
				final BrowserBookmarksPageFragment fragment = this.fragmentRef.get();
			if (fragment.isAdded()) {
				switch (msg.what) {
				// 同步成功
				case 0:
					// Success stores the time as yyyy-MM-dd HH:mm under bookmarksynctime and sets
					// refreshPending, so the next load hands its rows to the activity.
					Statistics.onEvent(new String[] { "history_synchronize_bookmark", "succ" });
					CustomToast.showResource(fragment.activity, R.string.sync_ok_str);
					String curTime = TimeFormatUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm");
					fragment.preferences.edit().putString("bookmarksynctime", curTime).commit();
					// Cases 0 to 3 each set syncing back to true, which also makes startSync's
					// timeout runnable skip its toast.
					SyncStatusManager.getInstance().setSyncing(true);
					if (fragment.getActivity() == null) {
						return;
					}
					fragment.refreshPending = true;
					break;

				// 同步超时
				case 1:
					Statistics.onEvent(new String[] { "history_synchronize_bookmark", "fail" });
					CustomToast.showResource(fragment.activity, R.string.bah_sync_timeout);
					SyncStatusManager.getInstance().setSyncing(true);
					if (fragment.getActivity() == null) {
						return;
					}
					fragment.refreshList();
					break;

				// 同步失败
				case 2:
					Statistics.onEvent(new String[] { "history_synchronize_bookmark", "fail" });
					CustomToast.showResource(fragment.activity, R.string.bah_sync_fail);
					SyncStatusManager.getInstance().setSyncing(true);
					// Failure swaps syncing_layout for emptyView and reloads; reloadBookmarks sets
					// refreshPending, so the rows reach the activity on that load.
					fragment.rootView.findViewById(R.id.syncing_layout).setVisibility(View.GONE);
					fragment.listView.setEmptyView(fragment.emptyView);
					fragment.reloadBookmarks();
					if (fragment.getActivity() == null) {
						return;
					}
					fragment.refreshList();
					break;

				// 同步被拒绝
				case 3:
					Statistics.onEvent(new String[] { "history_synchronize_bookmark", "fail" });
					CustomToast.showResource(fragment.activity, R.string.bah_sync_denied);
					SyncStatusManager.getInstance().setSyncing(true);
					if (fragment.getActivity() == null) {
						return;
					}
					fragment.refreshList();
					break;

				// 账号异常，提示重新登录
				case 4:
					// Account error: shows a dialog whose confirm button opens the user center and
					// finishes the host activity, passing msg.arg1 along as code.
					if (fragment == null || fragment.activity == null || fragment.activity.isFinishing()) {
						return;
					}
					final int code = msg.arg1;
					final CustomDialog dialog = new CustomDialog(fragment.activity);
					dialog.show();
					dialog.setTitleText(R.string.account_error_msg);
					dialog.setPositiveListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							openUserCenter(fragment.activity, code);
						}
					});
					dialog.setNegativeListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	}
}

	/**
	 * Starts the user center with NEXT_ACTION 1 and finishes the caller, so context must be an
	 * Activity or the cast fails.
	 */
	private static void openUserCenter(Context context, int code){
		Intent i = new Intent(context, UserCenterActivity.class);
		i.putExtra("NEXT_ACTION", 1);
		context.startActivity(i);
		((Activity)context).finish();
	}

	/**
	 * Changes only the fragment flag; the adapter picks it up at the next onLoadFinished, which
	 * calls enterEditMode while the flag is set.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode=editMode;
	}

	/**
	 * Null or empty on either side counts as different, so an empty result always rebuilds the
	 * adapter; otherwise the sizes must match and each row's id, title and url must match in
	 * order, so the same rows in swapped order differ.
	 */
	private boolean isSameBookmarks(List<BookmarkEntity> newData,List<BookmarkEntity> oldData){
		if(newData==null||newData.isEmpty()||oldData==null||oldData.isEmpty()){
			return false;
		}else if(newData.size()!=oldData.size()){
			return false;
		}else {
			for (int i=0;i<newData.size();i++){
                if(!TextUtils.equals(newData.get(i).getId(),oldData.get(i).getId())){
					return false;
				}else if(!TextUtils.equals(newData.get(i).getTitle(),oldData.get(i).getTitle())){
					return false;
				}else if(!TextUtils.equals(newData.get(i).getUrl(),oldData.get(i).getUrl())){
					return false;
				}
			}
			return true;
		}
	}
}
