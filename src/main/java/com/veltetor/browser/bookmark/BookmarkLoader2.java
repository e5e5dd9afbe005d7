/*
 * Loads bookmark rows in the background by querying the bookmarks content URI with PROJECTION, a
 * selection and arguments, sorted by "sort" in descending order. Each cursor row becomes a
 * BookmarkEntity. The default query lists non-deleted children of folder 10000, excluding category
 * news_collect and sourceid -1. The three-argument constructor adds an account_name filter when a
 * name is given, and setSelection replaces the selection and always adds that filter. Any
 * exception during the query is caught, and the rows read so far are returned, possibly none.
 */
package com.veltetor.browser.bookmark;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.veltetor.browser.BrowserContract;
import com.veltetor.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookmarkLoader2 extends AsyncTaskLoader {

    /**
     * loadBookmarks reads columns by index, so this order must stay in step with the getString and
     * getBlob positions there.
     */
    final static public String[] PROJECTION = new String[]{
            "_id",
            "url",
            "title",
            "favicon",
            "folder",
            "parent",
            "sourceid",
            "sort",
            "category"
    };

    /**
     * Has three placeholders, which line up with the default args: parent, deleted and the
     * excluded category.
     */
    private final String baseSelectionWithoutRoot = "parent = ? and deleted = ? and (category !=? or category is null) and (sourceid !=-1 or sourceid is null)";
    private String accountName;
    private String accountId;
    private String selection = baseSelectionWithoutRoot;
    /**
     * These pair with the base selection: parent 10000, deleted 0, excluded category news_collect.
     */
    private String[] selectionArgs = new String[]{"10000", "0", "news_collect"};
    private String sortOrder = "sort desc";

    @Override
    public Object loadInBackground() {
        return loadBookmarks();
    }

    /**
     * Replaces the selection wholesale and leaves accountName null. The default three args still
     * apply, so the selection given here needs three placeholders unless setSelectionArgs is
     * called.
     */
    public BookmarkLoader2(Application application, String selection) {
        super(application);
        this.selection = selection;
    }

    /**
     * sqlEscapeString wraps the name in quotes and doubles any inner quote, so the name O'Neil
     * becomes 'O''Neil'.
     */
    public BookmarkLoader2(Context context, String id, String name) {
        super(context);
        this.accountId = id;
        this.accountName = name;
        if (!TextUtils.isEmpty(accountName)) {
            selection = baseSelectionWithoutRoot + " and account_name IN (" + DatabaseUtils.sqlEscapeString(accountName) + ")";
        }
    }

    /**
     * Can also be called directly, in which case it runs on the caller's thread.
     */
    public List<BookmarkEntity> loadBookmarks() {
        List<BookmarkEntity> bookmarkList = new ArrayList<BookmarkEntity>();
        long beginTime = System.currentTimeMillis();
        Cursor mCursor = null;
        Logger.debug("BookmarkLoader2", "loadInBackground : " + selection + "   #   " + Arrays.toString(selectionArgs));
        try {
            mCursor = getContext().getContentResolver().query(BrowserContract.Bookmarks.CONTENT_URI.buildUpon().build(), PROJECTION, selection, selectionArgs, sortOrder);
            // moveToFirst returns false for a query with no rows, which leaves the list empty.
            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    BookmarkEntity bookmark = new BookmarkEntity();
                    bookmark.setTitle(mCursor.getString(2));
                    bookmark.setUrl(mCursor.getString(1));
                    bookmark.setId(mCursor.getString(0));
                    bookmark.setIsFolder(mCursor.getString(4));
                    bookmark.setFavIcon(mCursor.getBlob(3));
                    bookmark.setSourceId(mCursor.getString(6));
                    bookmark.setParent(mCursor.getString(5));
                    bookmark.setSort(mCursor.getString(7));
                    bookmark.category = mCursor.getString(8);
                    bookmarkList.add(bookmark);
                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after both success and failure, so the cursor is released even when reading
            // rows throws.
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
        }
        Logger.debug("BookmarkLoader2", "loadInBackground : queryTime : " + (System.currentTimeMillis() - beginTime));
        return bookmarkList;
    }

    public void setSelection(String selection) {
        // The account clause is always appended. With no account name, String.valueOf gives
        // "null", so the filter matches account_name 'null'.
        this.selection = selection + " and account_name IN (" + DatabaseUtils.sqlEscapeString(String.valueOf(accountName)) + ")";
        Logger.debug("BookmarkLoader2", "setSelection : " + this.selection);
    }

    public void setSelectionArgs(String[] selectionArgs) {
        // The array is stored as given, and its length must match the number of placeholders in
        // the current selection.
        this.selectionArgs = selectionArgs;
        Logger.debug("BookmarkLoader2", "setSelectionArgs : " + Arrays.toString(selectionArgs));
    }


}
