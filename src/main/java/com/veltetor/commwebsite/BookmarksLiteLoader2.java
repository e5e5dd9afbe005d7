/*
 * Loads bookmark rows from the browser bookmarks provider on a background thread and turns each
 * row into a BookmarkEntity. The static projection, selection and sort order define the query.
 * loadBookmarks reads cursor columns by their index in PROJECTION, so the array and the index
 * reads must change together.
 */
package com.veltetor.commwebsite;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.veltetor.browser.BrowserContract;
import com.veltetor.browser.bookmark.BookmarkEntity;

import java.util.ArrayList;
import java.util.List;

public class BookmarksLiteLoader2 extends AsyncTaskLoader {
    public static final String[] PROJECTION = new String[]{
            "_id", "url", "title",
            "favicon", "thumbnail", "touch_icon",
            "folder", "position", "parent",
            "sourceid", "sort"
    };
    /**
     * The three placeholders bind parent, deleted and folder, in that order, to the values in
     * SELECTION_ARGS. Rows with a sourceid of -1 are left out, while rows with a null sourceid are
     * kept.
     */
    static String SELECTION = "parent = ? and deleted = ? and folder = ? and (sourceid!=-1 or sourceid is null)";
    static String[] SELECTION_ARGS = new String[]{
            "10000", "0", "0"
    };

    /**
     * Highest sort value comes first.
     */
    static String SORT_ORDER = "sort desc";

    @Override
    public Object loadInBackground() {
        // Returns the list as an Object because the loader is declared without a type argument.
        return loadBookmarks();
    }

    public BookmarksLiteLoader2(Context context) {
        super(context);

    }

    public List<BookmarkEntity> loadBookmarks(){
        List<BookmarkEntity> bookmarks = new ArrayList<BookmarkEntity>();
        Cursor cursor = null;
        // A null cursor or an empty result gives an empty list. Any exception is printed, and
        // whatever rows were read before it are returned.
        try {

            ContentResolver cr =  getContext().getContentResolver();

            Uri.Builder builder = BrowserContract.Bookmarks.CONTENT_URI.buildUpon();
            Uri pageUri = builder.build();

            cursor = cr.query(pageUri, PROJECTION, SELECTION, SELECTION_ARGS, SORT_ORDER);
            if(cursor != null) {
                if (cursor.moveToFirst()) {
                    do{
                        BookmarkEntity bookmark = new BookmarkEntity();
                        // Indexes follow PROJECTION: 0 _id, 1 url, 2 title, 3 favicon, 6 folder, 8
                        // parent, 9 sourceid, 10 sort. The thumbnail, touch_icon and position
                        // columns are queried but not read.
                        bookmark.setTitle(cursor.getString(2));
                        bookmark.setUrl(cursor.getString(1));
                        bookmark.setId(cursor.getString(0));
                        bookmark.setIsFolder(cursor.getString(6));
                        bookmark.setFavIcon(cursor.getBlob(3));
                        bookmark.setSourceId(cursor.getString(9));
                        bookmark.setParent(cursor.getString(8));
                        bookmark.setSort(cursor.getString(10));
                        bookmarks.add(bookmark);
                    }while(cursor.moveToNext());
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return bookmarks;
    }

}
