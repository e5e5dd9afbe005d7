/*
 * Serves three SQLite tables and one read-only view through a UriMatcher: each call maps its URI
 * to a match code, match() rejects unknown URIs, and getTable turns the code into a table name.
 * The folder URI works on the bookmarks table with a folder = 1 filter added to every query,
 * delete and update. Cursors register for notification on the same URI that writes to their table
 * notify, so observers see changes. applyBatch wraps its operations in one transaction and sets a
 * per-thread flag that mutes notifyChange until the batch ends.
 */
package com.veltetor.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.veltetor.account.session.LoginSession;
import com.veltetor.browser.BrowserContract;

import java.util.ArrayList;

/**
 * Bookmarks, history and searches (authority com.veltetor_phone). A new bookmark without
 * account_name gets the current account (2345 for news favourites), without created the current
 * time, without sort the end of the list (sorted by sort, descending). Writes notify the URI of
 * their table.
 */
public class BrowserProvider2 extends ContentProvider {

    /**
     * Bookmarks for address bar suggestions: bookmark is always 1, account is account_name; takes
     * ?limit=
     */
    public static final class BookmarkColumns {
        /**
         * Appends legacy_bookmarks to the contract's base URI; it reaches the view only when that
         * base carries this provider's authority.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BrowserContract.CONTENT_URI, "legacy_bookmarks");
    }

    private static final String AUTHORITY = "com.veltetor_phone";
    private static final String TABLE_BOOKMARKS = "bookmarks";
    private static final String TABLE_HISTORY = "history";
    private static final String TABLE_SEARCHES = "searches";
    private static final String VIEW_LEGACY_BOOKMARKS = "v_legacy_bookmarks";

    /**
     * Match codes returned by URI_MATCHER; getTable and getNotifyUri switch on them.
     */
    private static final int BOOKMARKS = 1;
    private static final int BOOKMARKS_FOLDER = 2;
    private static final int HISTORY = 3;
    private static final int SEARCHES = 4;
    private static final int LEGACY_BOOKMARKS = 5;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "bookmarks", BOOKMARKS);
        URI_MATCHER.addURI(AUTHORITY, "bookmarks/folder", BOOKMARKS_FOLDER);
        URI_MATCHER.addURI(AUTHORITY, "history", HISTORY);
        URI_MATCHER.addURI(AUTHORITY, "searches", SEARCHES);
        URI_MATCHER.addURI(AUTHORITY, "legacy_bookmarks", LEGACY_BOOKMARKS);
    }

    /**
     * Created in onCreate; the helper opens the database on first use.
     */
    private DatabaseHelper dbHelper;
    /**
     * During applyBatch, notify only once at the end.
     */
    private final ThreadLocal<Boolean> inBatch = new ThreadLocal<Boolean>();

    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Database file browser2.db at schema version 1; onCreate below builds all tables and
            // the view when the file is new.
            super(context, "browser2.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Bookmarks and folders share this table: folder 1 marks a folder row, deleted 1 hides
            // a row from the legacy view, and sort holds the order value insert fills in.
            db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "url TEXT,"
                    + "title TEXT,"
                    + "favicon BLOB,"
                    + "thumbnail BLOB,"
                    + "touch_icon BLOB,"
                    + "folder INTEGER NOT NULL DEFAULT 0,"
                    + "position INTEGER NOT NULL DEFAULT 0,"
                    + "parent INTEGER,"
                    + "sourceid TEXT,"
                    + "dirty INTEGER NOT NULL DEFAULT 0,"
                    + "deleted INTEGER NOT NULL DEFAULT 0,"
                    + "modified INTEGER,"
                    + "created INTEGER,"
                    + "account_name TEXT,"
                    + "account_type TEXT,"
                    + "sync3 TEXT,"
                    + "sync4 TEXT,"
                    + "sync5 TEXT,"
                    + "sort INTEGER,"
                    + "to_index INTEGER,"
                    + "category TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_HISTORY + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "date INTEGER,"
                    + "title TEXT,"
                    + "url TEXT,"
                    + "favicon BLOB,"
                    + "visits INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE " + TABLE_SEARCHES + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "search TEXT,"
                    + "date INTEGER)");
            // Only rows with folder = 0 and deleted = 0 appear; a view cannot be written, which
            // insert, update and delete enforce by throwing for its URI.
            db.execSQL("CREATE VIEW " + VIEW_LEGACY_BOOKMARKS + " AS SELECT _id, url, title, 1 AS bookmark, parent,"
                    + " account_name AS account, category FROM " + TABLE_BOOKMARKS
                    + " WHERE folder = 0 AND deleted = 0");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Only creates the helper; the database is opened on the first query or write.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Returns null only for codes URI_MATCHER never produces, since match() has already rejected
     * unknown URIs.
     */
    private static String getTable(int match) {
        switch (match) {
            case BOOKMARKS:
            case BOOKMARKS_FOLDER:
                return TABLE_BOOKMARKS;
            case HISTORY:
                return TABLE_HISTORY;
            case SEARCHES:
                return TABLE_SEARCHES;
            case LEGACY_BOOKMARKS:
                return VIEW_LEGACY_BOOKMARKS;
            default:
                return null;
        }
    }

    /**
     * Unknown URIs fail with IllegalArgumentException instead of reaching SQLite with a null
     * table.
     */
    private static int match(Uri uri) {
        int match = URI_MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /**
     * The folder URI covers folder rows only.
     */
    private static String appendFolderSelection(int match, String selection) {
        if (match != BOOKMARKS_FOLDER) {
            return selection;
        }
        // Example: selection "url = ?" becomes "(url = ?) AND folder = 1"; the brackets keep an OR
        // in the caller's selection from escaping the filter, and a null or empty selection
        // becomes just "folder = 1".
        return TextUtils.isEmpty(selection) ? "folder = 1" : "(" + selection + ") AND folder = 1";
    }

    /**
     * Every bookmark URI notifies the bookmarks table.
     */
    private static Uri getNotifyUri(int match) {
        // Cursors on the legacy view register on the bookmarks URI too, so they refresh on
        // bookmark writes.
        switch (match) {
            case HISTORY:
                return BrowserContract.History.CONTENT_URI;
            case SEARCHES:
                return BrowserContract.Searches.CONTENT_URI;
            default:
                return BrowserContract.Bookmarks.CONTENT_URI;
        }
    }

    private void notifyChange(int match) {
        // The flag is per thread, so a batch on one thread does not mute writes made on another at
        // the same time; getContext() is null before the provider is attached.
        if (!Boolean.TRUE.equals(inBatch.get()) && getContext() != null) {
            getContext().getContentResolver().notifyChange(getNotifyUri(match), null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The limit query parameter goes to SQL LIMIT as given; when absent it is null and no
        // limit applies. The sort order is the caller's alone.
        Cursor cursor = db.query(getTable(match), projection, appendFolderSelection(match, selection),
                selectionArgs, null, null, sortOrder, uri.getQueryParameter("limit"));
        if (getContext() != null) {
            // Watches the same URI that writes to this table notify.
            cursor.setNotificationUri(getContext().getContentResolver(), getNotifyUri(match));
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        if (match == LEGACY_BOOKMARKS) {
            throw new UnsupportedOperationException("Read-only URI " + uri);
        }
        // Works on a copy so the filled-in defaults stay out of the caller's ContentValues; null
        // values become an empty row.
        ContentValues row = values != null ? new ContentValues(values) : new ContentValues();
        if (match == BOOKMARKS || match == BOOKMARKS_FOLDER) {
            // A key present with a null value counts as set, so it is not replaced.
            if (!row.containsKey("account_name")) {
                row.put("account_name", TextUtils.equals(row.getAsString("category"), "news_collect")
                        ? "2345" : LoginSession.getAccountId());
            }
            if (!row.containsKey("created")) {
                row.put("created", System.currentTimeMillis());
            }
            if (!row.containsKey("sort")) {
                // Places the row after all others in descending sort order: existing sorts 5, 3
                // and -2 give -3; an empty table gives IFNULL(NULL, 0) - 1 = -1.
                row.put("sort", DatabaseUtils.longForQuery(dbHelper.getReadableDatabase(),
                        "SELECT IFNULL(MIN(sort), 0) - 1 FROM " + TABLE_BOOKMARKS, null));
            }
        }
        // SQLiteDatabase.insert returns -1 on failure; that becomes a null result with no
        // notification.
        long id = dbHelper.getWritableDatabase().insert(getTable(match), null, row);
        if (id < 0) {
            return null;
        }
        notifyChange(match);
        // The result is the request URI with the new row id appended.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (match == LEGACY_BOOKMARKS) {
            throw new UnsupportedOperationException("Read-only URI " + uri);
        }
        int count = dbHelper.getWritableDatabase().delete(getTable(match),
                appendFolderSelection(match, selection), selectionArgs);
        // Nothing is notified when no row matched.
        if (count > 0) {
            notifyChange(match);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        if (match == LEGACY_BOOKMARKS) {
            throw new UnsupportedOperationException("Read-only URI " + uri);
        }
        // Values are written as given; the defaults insert fills in do not apply to updates.
        int count = dbHelper.getWritableDatabase().update(getTable(match), values,
                appendFolderSelection(match, selection), selectionArgs);
        if (count > 0) {
            notifyChange(match);
        }
        return count;
    }

    /**
     * One transaction; the bookmarks and history tables are notified at the end.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // The nested insert, update and delete calls use this same writable database, so they all
        // join this transaction; an operation that throws skips setTransactionSuccessful and
        // endTransaction rolls every change back.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        inBatch.set(Boolean.TRUE);
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Cleared in finally before the notifications, so a failed batch never leaves the
            // thread muted.
            inBatch.set(Boolean.FALSE);
            db.endTransaction();
            if (getContext() != null) {
                // Sent even when the batch failed, and only for bookmarks and history; a batch
                // that touches searches sends no search notification.
                getContext().getContentResolver().notifyChange(BrowserContract.Bookmarks.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(BrowserContract.History.CONTENT_URI, null);
            }
        }
    }
}
