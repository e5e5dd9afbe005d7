/*
 * Background loader that queries the browser history provider for rows with visits > 0, newest
 * date first and then higher _id first. Each row becomes a HistoryItem with id, title, url, time
 * and favicon bytes. Any exception is printed and the rows read so far are returned, so callers
 * get a possibly partial or empty list, never null.
 */
package com.veltetor.browser.history;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步获取历史记录
 *
 */
public class HistoryItemLoader extends AsyncTaskLoader<List<HistoryItem>> {
    private String sortOrder = null;

    /**
     * The column order here must match the index constants below, since rows are read by position.
     */
    private final String[] projection = new String[]{
            "_id",//0
            "date",//1
            "title",//2
            "url",//3
            "favicon",//4
    };

    private final int idColumn = 0;
    private final int dateColumn = 1;
    private final int titleColumn = 2;
    private final int urlColumn = 3;
    private final int faviconColumn = 4;


    public HistoryItemLoader(Context context) {
        super(context);
    }

    @Override
    public List<HistoryItem> loadInBackground() {
        return queryItems();
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public List<HistoryItem> queryItems() {
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        // Any extra text is appended after the fixed ordering; with sortOrder null or empty the
        // clause is just "date DESC , _id DESC ".
        String sortOrderReal = "date DESC , _id DESC " + (TextUtils.isEmpty(sortOrder) ? "" : sortOrder);
        Cursor cursor = null;
        HistoryItem item;
        try {
            cursor = this.getContext()
                    .getContentResolver()
                    .query(com.veltetor.browser.BrowserContract.History.CONTENT_URI.buildUpon().build(),
                            projection,
                            "visits > 0",
                            null,
                            sortOrderReal);
            if (cursor != null) {
                // moveToFirst is false on an empty cursor, which leaves the list empty.
                if (cursor.moveToFirst()) {
                    do {
                        item = new HistoryItem();
                        item.setId(cursor.getString(idColumn));
                        item.setTitle(cursor.getString(titleColumn));
                        item.setUrl(cursor.getString(urlColumn));
                        item.setTime(cursor.getLong(dateColumn));
                        item.setFavicon(cursor.getBlob(faviconColumn));
                        items.add(item);
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Closing in finally frees the cursor on both the normal and the exception path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return items;
    }
}
