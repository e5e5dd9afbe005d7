/*
 * Lists bookmarks so the user can pick one as a quick link. onCreateView builds the list and
 * adapter and restarts loader 110, whose results reach the adapter through bindLoaderResult.
 * Tapping a folder re-queries the same loader with the folder's source id as parent and pushes
 * entries onto the front of three stacks. The back view pops index 0 and reloads that parent.
 * Tapping a bookmark hands its title and URL to listener.addQuickLinks.
 */
package com.veltetor.browser.bookmark;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltetor.R;
import com.veltetor.commwebsite.BookmarksLiteLoader2;
import com.veltetor.commwebsite.QuickLinksBaseFrament;
import com.veltetor.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class BookmarksPageLiteFragment extends QuickLinksBaseFrament implements LoaderManager.LoaderCallbacks  {
    /**
     * Set in onCreate, which runs before onCreateView builds the adapter with it.
     */
    private Context context = null;
    private View rootView;

    private BookmarkAdapter adapter;
    private ListView listView;
    private View backToOneView;

    /**
     * Index 0 holds the most recent entry, which is the parent of the folder last opened;
     * titleStack and parentStack are pushed and popped in step with it.
     */
    private ArrayList<String> idStack = new ArrayList<String>();
    private ArrayList<String> titleStack = new ArrayList<String>();
    private ArrayList<String> parentStack = new ArrayList<String>();
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks use raw types, so the result is cast here before binding.
        bindLoaderResult(loader, (List<BookmarkEntity>) data);
    }

    @Override
    public Loader<List<BookmarkEntity>> onCreateLoader(int id, Bundle args) {
        // Only id 110 yields a loader; any other id returns null.
        Loader loader = null ;
        switch (id){
            case 110:
                loader = new BookmarksLiteLoader2(getActivity());
                Logger.warn("BrowserBookmarksPage", "LOADER_WEB");
                break;
        }

        return loader;
    }

    public void bindLoaderResult(Loader<List<BookmarkEntity>> loader, List<BookmarkEntity> data) {
        // Results from any other loader id are ignored.
        switch(loader.getId()){
            case 110:
                adapter.setBookmarks(data);
                break;

        }


    }

    @Override
    public void onLoaderReset(Loader loader) {

        // Only logs, so the adapter keeps showing the last bookmarks it received.
        switch (loader.getId()){
            case 110:
                Logger.warn("BrowserBookmarksPage", "onLoaderReset:LOADER_WEB");
                break;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.browser_bookmark_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.bookmark_listview);
        listView.setEmptyView(rootView.findViewById(android.R.id.empty));

        adapter = new BookmarkAdapter(context, listView);
        listView.setAdapter(adapter);
        backToOneView=rootView.findViewById(R.id.backtoone);
        backToOneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the parent recorded at index 0 with the parent and deleted filters plus
                // the account filter that setSelection adds. The view hides itself on reaching folder
                // 10000.
                String parentId= idStack.get(0);
                reloadBookmarks( "parent=? and deleted=?", new String[]{""+parentId, "0"});

                if (TextUtils.equals(parentId, "10000")){
                    view.setVisibility(View.GONE);
                }
                // The stacks are popped in the reverse order of pushing. After opening folder A
                // under 10000 and then folder B under A, idStack is [A, 10000]: the first back tap
                // reloads A, and the second reloads 10000 and hides the view.
                idStack.remove(0);
                titleStack.remove(0);
                parentStack.remove(0);
            }
        });
        listView.setOnItemClickListener(this);

        // restartLoader discards any earlier loader 110, so a rebuilt view starts from the
        // loader's default query.
        getLoaderManager().restartLoader(110, null,this).forceLoad();//采用异步操作,切记这里一定要调用forceLoad();方法
        return rootView ;
    }
    /**
     * Does nothing if loader 110 does not exist. Otherwise it casts the loader to BookmarkLoader2,
     * whose setSelection also appends the account filter, then changes the query and forces a new
     * load whose result arrives through onLoadFinished.
     */
    private void reloadBookmarks(String selection, String[] selectionArgs) {
        Loader loader = getLoaderManager().getLoader(110);
        if (loader != null) {
            BookmarkLoader2 bookmarkLoader = (BookmarkLoader2) loader;
            bookmarkLoader.setSelection(selection);
            bookmarkLoader.setSelectionArgs(selectionArgs);
            bookmarkLoader.forceLoad();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        BookmarkEntity bookmark = (BookmarkEntity) adapter.getItem(i);
        // Example: a folder with parent 10000 and sourceid 55 reloads with parent=55 and pushes
        // 10000, so the back view returns to the level that was showing.
        if ("1".equals(bookmark.getIsFolder())) {
            String sourceId = bookmark.getSourceId();
            String parentId=bookmark.getParent();
            String parentTitle=bookmark.getTitle();
            reloadBookmarks("parent=? and deleted=?", new String[]{"" + sourceId, "0"});
            // The stacks are pushed only when the back view exists, which keeps them in step with
            // the view that pops them.
            if (backToOneView !=null) {
                backToOneView.setVisibility(View.VISIBLE);

                idStack.add(0,parentId);
                titleStack.add(0,parentTitle);
                parentStack.add(0,sourceId);
            }
        } else {
            String title = bookmark.getTitle();
            String url = bookmark.getUrl();
            // listener comes from the base class and receives only plain bookmarks, never folders.
            listener.addQuickLinks(title, url);
        }
    }
}
