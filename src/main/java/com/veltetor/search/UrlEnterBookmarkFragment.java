/*
 * Lists bookmarks inside the address entry page and lets the user walk folders, open bookmarks or
 * delete top-level entries. One loader with id 110 (a BookmarkLoader2) supplies the adapter; every
 * navigation step rewrites its parent/deleted selection and forces a reload. Folder depth is
 * tracked by folderStack, which holds {sourceId, title} pairs, together with currentParent. A
 * content observer registered in onCreateView forces reloads when the bookmarks URI changes, and
 * onDestroyView removes both the observer and the loader. The owning BrowserUrlEnterFragment is
 * held weakly and is told to hide the keyboard, show a folder title or unlock its pager.
 */
package com.veltetor.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.BaseFragment;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.stats.StatsReporter;
import com.veltetor.account.session.LoginSession;
import com.veltetor.browser.BrowserContract;
import com.veltetor.browser.bookmark.BookmarkEntity;
import com.veltetor.browser.bookmark.BookmarkLoader2;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncOrSave;
import com.veltetor.search.view.BookmarkMenuHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

@SuppressLint("ValidFragment")
public class UrlEnterBookmarkFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, BookmarkMenuHelper.BookmarkMenuListener{
    private LoaderManager loaderManager;
    private ListView bookmarkList;
    private BookmarkAdapter adapter;
    private View rootView;
    private TextView emptyText;
    private Context hostContext;
    private FrameLayout wholeLayout;
    private BookmarkMenuHelper contextMenuHelper;
    /**
     * Each folder opened pushes {sourceId, title}; the top entry usually equals currentParent,
     * which navigateBack relies on to skip back one level.
     */
    private final Stack<String[]> folderStack = new Stack<String[]>();
    /**
     * On any notified change the live loader reloads with whatever selection it currently has, so
     * the open folder stays shown.
     */
    private ContentObserver bookmarkObserver = new ContentObserver(new Handler()){
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (loaderManager != null && loaderManager.getLoader(110) != null) {
                loaderManager.getLoader(110).forceLoad();
            }
        }
    };
    private String accountKey;
    private String accountId;
    /**
     * Holds the sourceId of the open folder; when it is empty, onResume reloads without reapplying
     * a folder selection.
     */
    private String currentParent;
    /**
     * Held weakly so this child does not keep the parent fragment alive.
     */
    private WeakReference<BrowserUrlEnterFragment> fragmentRef;

    /**
     * Night mode is stored here and applied in onActivityCreated, once the views exist.
     */
    public UrlEnterBookmarkFragment(BrowserUrlEnterFragment fragment, boolean isNightMode) {
        nightMode = isNightMode;
        fragmentRef = new WeakReference<BrowserUrlEnterFragment>(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any change of scroll state hides the parent's keyboard.
        bookmarkList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                if (fragmentRef != null && fragmentRef.get() != null) {
                    fragmentRef.get().hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
        bookmarkList.setOnTouchListener(contextMenuHelper.touchListener);
        bookmarkList.setOnItemClickListener(this);
        bookmarkList.setOnItemLongClickListener(this);
        setNightMode(nightMode);
    }

    @Override
    public Loader<List<BookmarkEntity>> onCreateLoader(int id, Bundle args) {
        BookmarkLoader2 ret = null;
        switch (id) {
            case 110:
                ret = new BookmarkLoader2(getActivity(), accountId, accountKey);
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        setBookmarks(loader, (List<BookmarkEntity>) data);
    }
    public void setBookmarks(Loader<List<BookmarkEntity>> loader, List<BookmarkEntity> data) {
        // Data that arrives before onCreateView has created the adapter is dropped.
        if (adapter != null) {
            adapter.setBookmarks(data);
        }
    }
    @Override
    public void onLoaderReset(Loader loader) {
        if (loader != null) {
            switch (loader.getId()) {
                // A reset of loader 110 empties the list so the adapter keeps no stale rows.
                case 110:
                    adapter.setBookmarks(null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per instance; every loader restarted in onResume reuses these stored values.
        accountKey = LoginSession.getAccountId();
        accountId = LoginSession.getAccountDomain();
        hostContext = getActivity();
        setHasOptionsMenu(true);
        loaderManager = getLoaderManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.url_enter_bookmarklist, container, false);
        wholeLayout = (FrameLayout) rootView.findViewById(R.id.whole_tab_layout);
        emptyText = (TextView) rootView.findViewById(R.id.emptytext);
        contextMenuHelper =  new BookmarkMenuHelper(getActivity(), this);
        bookmarkList = (ListView)rootView.findViewById(android.R.id.list);
        bookmarkList.setEmptyView(rootView.findViewById(R.id.empty));
        adapter = new BookmarkAdapter(hostContext, nightMode);
        bookmarkList.setAdapter(adapter);
        // With notifyForDescendants set to false, only changes reported for this exact URI trigger
        // the observer.
        getContext().getContentResolver().registerContentObserver(BrowserContract.Bookmarks.CONTENT_URI.buildUpon().build(), false, bookmarkObserver);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader builds a new loader through onCreateLoader. The selection of an open
        // folder is set again on the new one.
        Loader bookmarkLoader = loaderManager.restartLoader(110, null, this);
        // restartLoader returns a loader with the default selection, so an open folder's parent
        // filter must be set again before the forced load.
        if (bookmarkLoader != null && !folderStack.isEmpty() && !TextUtils.isEmpty(currentParent)) {
            BookmarkLoader2 SBL = (BookmarkLoader2) bookmarkLoader;
            SBL.setSelection("parent=? and deleted=?");
            SBL.setSelectionArgs(new String[]{currentParent, "0"});
        }
        bookmarkLoader.forceLoad();
    }

    @Override
    public void onDestroyView() {
        // Undoes onCreateView's setup: the loader is destroyed and the observer unregistered.
        super.onDestroyView();
        loaderManager.destroyLoader(110);
        getContext().getContentResolver().unregisterContentObserver(bookmarkObserver);
    }

    /**
     * Reuses the live loader by changing its selection and forcing a load, then shows the folder
     * title in the parent. Nothing happens when loader 110 does not exist.
     */
    public void queryBookmarks(String args, String[] selection, String title) {
        Loader bookmarkLoader = getLoaderManager().getLoader(110);
        if (bookmarkLoader != null) {
            BookmarkLoader2 SBL = (BookmarkLoader2) bookmarkLoader;
            SBL.setSelection(args);
            SBL.setSelectionArgs(selection);
            SBL.forceLoad();
            try {
                if (hostContext != null) {
                    fragmentRef.get().openFolder(title);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    public void navigateBack() {
        if (!isAdded()) {
            return;
        }
        // Trace: stack [A,B] with currentParent B pops B, finds B current and one entry left, then
        // loads A while leaving A on the stack. A second back press pops A with nothing left and
        // loads the root. A popped entry that differs from currentParent is loaded directly.
        if (folderStack.size() <= 0) {
            loadRoot();
        } else {
            String[] args = folderStack.pop();
            if (args != null && TextUtils.equals(args[0], currentParent) && folderStack.size() > 0) {
                args = folderStack.lastElement();
            } else if (args != null && TextUtils.equals(args[0], currentParent) && folderStack.size() == 0) {
                loadRoot();
                return;
            }
            // An entry with an empty sourceId means the root, so the root query is used instead of
            // a folder query.
            if (args != null && args.length > 0 && TextUtils.isEmpty(args[0])) {
                loadRoot();
            } else {
                currentParent = args[0];
                String[] strings2 = {args[0], "0",};
                getLoaderManager().getLoader(110).forceLoad();
                queryBookmarks("parent = ? and deleted = ? ", strings2, args[1]);
            }
        }
    }

    public void loadRoot() {
        // The root view lists entries whose parent is "10000" and that are not deleted; it also
        // unlocks the parent's pager.
        String[] strings2 = { "10000", "0", };
        Loader bookmarkLoader = getLoaderManager().getLoader(110);
        if (bookmarkLoader != null) {
            BookmarkLoader2 SBL = (BookmarkLoader2) bookmarkLoader;
            SBL.setSelection("parent = ? and deleted = ? ");

            SBL.setSelectionArgs(strings2);
            SBL.forceLoad();
        }
        fragmentRef.get().setPagerUnlocked(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (getActivity() != null) {
            StatsReporter.report(new String[]{"urlenterbookmarkfragment_item"});
        }
        BookmarkEntity book = (BookmarkEntity) adapter.getItem(i);
        // A folder is pushed, becomes currentParent and is queried by its sourceId; a plain
        // bookmark is loaded in the browser and the entry page is closed.
        if ("1".equals(book.getIsFolder())) {
            String sourceId = book.getSourceId();
            String title = book.getTitle();
            String[] strings2 = { "" + sourceId, "0", };
            folderStack.add(new String[]{sourceId,title});
            currentParent = sourceId;
            queryBookmarks("parent=? and deleted=?", strings2, title);
        } else if(fragmentRef != null && fragmentRef.get() != null){
            fragmentRef.get().hideKeyboard();
            ((BrowserActivity)fragmentRef.get().getHostActivity()).getController().loadUrl(book.getUrl());
            if (getActivity() != null) {
                ((BrowserActivity)getActivity()).hideBrowserUrlPage();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        BookmarkEntity book = (BookmarkEntity) adapter.getItem(i);
        if (getActivity() != null) {
            StatsReporter.report(new String[]{"urlenterhistoryfragment_item_one"});
        }
        String sourceId = book.getSourceId();
        String parent = book.getParent();
        // the menu is only offered for items directly under the root folder
        if (!TextUtils.equals("10001", sourceId)
                && TextUtils.equals("10000", parent)) {
            String id = book.getId();
            contextMenuHelper.setCurrentId(id);
            contextMenuHelper.showMenu(bookmarkList);
        }
        return true;
    }

    @Override
    public void deleteItem(String id) {
        if (adapter != null) {
            HashSet<String> set = new HashSet<String>(1);
            set.add(id);
            BookmarkSyncOrSave.deleteBookmarksAsync(hostContext, set,
                    "root");
        }
    }


    @SuppressLint("ResourceAsColor")
	@Override
    public void setNightMode(Boolean isNightMode) {
		adapter.setNightMode(isNightMode);
        if (isNightMode) {
            if (wholeLayout != null) {
            	wholeLayout.setBackgroundResource(R.color.urlenter_list_night_bg);
            }
			if (emptyText != null) {
				emptyText.setTextColor(getResources().getColorStateList(R.color.urlenter_empty_text_normal_n));
			}
        } else {
        	wholeLayout.setBackgroundResource(R.color.B020);
        }
    }
}
