/*
 * Reads and writes bookmark rows through the content resolver at
 * BrowserContract.Bookmarks.CONTENT_URI, and tracks local changes for sync in the dirty, deleted,
 * modified and sourceid columns. insertBookmark, markDeletedBatch, markDeletedByUrl and
 * updateBookmark set dirty to "1". getPendingChanges then reads dirty rows and splits them into
 * "add", "del" and "edit" lists, depending on whether sourceid is null and whether deleted is set.
 * clearDirtyFlag and resetDirtyFlags set dirty back to "0". Rows in the "news_collect" category
 * are left out of the pending-change and URL queries, and several writes and lookups add an
 * account_name filter for them.
 */
package com.veltetor.browser.bookmark.syncbookmark;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.veltetor.AppContext;
import com.veltetor.account.session.LoginSession;
import com.veltetor.browser.BrowserContract;
import com.veltetor.browser.bookmark.syncbookmark.model.BookmarkJsonItem;
import com.veltetor.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class BookmarkDao {

    private static final String TAG;
    private static Uri bookmarksUri;
    public static final String[] columns;

    static {
        TAG = "BookmarkDao";
        bookmarksUri = BrowserContract.Bookmarks.CONTENT_URI;
        // getPendingChanges reads these columns by index: 0 _id, 1 url, 2 title, 8 parent, 9
        // sourceid, 12 sync5, 13 sync3, 14 sync4 and 16 category. Inserting or reordering names
        // here shifts every one of those reads.
        columns = new String[]{"_id", "url",
                "title", "favicon", "thumbnail",
                "touch_icon", "folder", "position",
                "parent",
                "sourceid", "dirty", "deleted",
                "sync5", "sync3",
                "sync4", "modified", "category"};
    }

    /**
     * 保存数据，并标记为待同步
     */
    public static Uri insertBookmark(Context context, String url, String title,
                                     String modified, String category) {
        // sourceid is not set, so the new row can match the "add" query in getPendingChanges,
        // which requires sourceid IS NULL, dirty "1" and folder "0".
        ContentValues values = new ContentValues();
        values.put("modified", modified);
        values.put("url", url);
        values.put("title", title);
        // sync4 and sync3 start as copies of url and title. updateBookmark stores shortUrl and
        // shortTitle in these same columns, and the "edit" list reads them back.
        values.put("sync4", url);
        values.put("sync3", title);
        // "10000" is the same parent value that resetDirtyFlags and getBookmarkUrls filter on.
        values.put("parent", "10000");
        values.put("folder", 0);
        values.put("dirty", "1");
        values.put("sync5", "");
        values.put("category", category);
        Uri uri = context.getContentResolver().insert(bookmarksUri, values);

        return uri;

    }

    /**
     * Soft-deletes the rows whose _id is in ids by setting deleted and dirty to "1" and stamping
     * modified, all in one update operation. A null set returns at once. One placeholder is
     * appended for each id: for ids {"4","9"} the clause becomes "_id IN ( ? , ?  )" with the args
     * ["4","9"].
     */
    public static void markDeletedBatch(Context context, HashSet<String> ids,
                                        String modified, String category) {
        if (ids == null) return;
        ArrayList<ContentProviderOperation> task = new ArrayList<ContentProviderOperation>();
        Iterator<String> iterator = ids.iterator();
        ContentValues v = new ContentValues();
        v.put("deleted", "1");
        v.put("dirty", "1");
        v.put("modified", modified);
        StringBuilder selection = new StringBuilder("( ");
        ArrayList<String> selectionArgs = new ArrayList<String>();
        while (iterator.hasNext()) {
            selection.append("? ");
            selectionArgs.add(iterator.next());
            if (iterator.hasNext()) {
                selection.append(", ");
            }
        }
        selection.append(" )");
        // The account filter is appended after the closing parenthesis, so it is ANDed with the IN
        // list, for example "_id IN ( ? ) and account_name = 2345".
        if (TextUtils.equals(category, "news_collect")) {
            selection.append(" and account_name = 2345");
        }
        String selectionAll = selection.toString();
        task.add(ContentProviderOperation.newUpdate(bookmarksUri).withSelection
                ("_id IN " + selectionAll, selectionArgs.toArray(new String[0])).withValues
                (v).build());
        try {
            // A failure in applyBatch is only printed, so the caller gets no sign that nothing was
            // marked.
            context.getContentResolver().applyBatch("com.veltetor_phone", task);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every row with exactly this url as deleted and dirty, whatever its category or parent.
     * It returns the provider's count of updated rows. Unlike markDeletedBatch, it leaves modified
     * unchanged.
     */
    public static int markDeletedByUrl(Context context, String url) {
        ContentValues values = new ContentValues();
        values.put("deleted", "1");
        values.put("dirty", "1");
        String whereClause = "url=?";
        String[] whereArgs = new String[]{url};
        return context.getContentResolver().update(bookmarksUri, values,
                whereClause, whereArgs);
    }

    /**
     * 保存数据：先更新原有条目，再插入一条待同步的修改记录
     */
    public static Uri updateBookmark(Context context, String imageUrl, String title,
                                     String id, String shortTitle,
                                     String shortUrl, String category) {
        String whereClause = null;
        whereClause = "_id=?";

        if (TextUtils.equals(category, "news_collect")) {
            whereClause = whereClause + " and account_name = " + "2345";
        }

        String[] whereArgs = new String[]{id};
        ContentValues values = new ContentValues();
        // The url column takes the imageUrl parameter.
        values.put("url", imageUrl);
        values.put("title", title);
        // This first update changes only url and title on the existing row with this _id.
        context.getContentResolver().update(bookmarksUri, values,
                whereClause, whereArgs);

        // The same ContentValues is reused here, so the inserted row gets url and title plus the
        // sync fields added below. These puts must stay after the update above; if they came
        // earlier, the original row would also be marked dirty and given sourceid "-1".
        values.put("dirty", "1");
        values.put("modified", System.currentTimeMillis() + "");
        values.put("sync3", shortTitle);
        values.put("sync4", shortUrl);
        // sourceid "-1" keeps this row out of existsByTitle, existsByUrl and getBookmarkUrls.
        // Because the value is not null, a dirty row with deleted "0" is collected in the "edit"
        // list of getPendingChanges.
        values.put("sourceid", "-1");
        return context.getContentResolver().insert(bookmarksUri, values);
    }

    /**
     * Sets dirty to "0" on one row. It uses the application context, so callers need no Context of
     * their own.
     */
    public static void clearDirtyFlag(String id) {
        ContentValues values = new ContentValues();
        values.put("dirty", "0");
        String whereClause = "_id=?";
        String[] whereArgs = new String[]{id};
        AppContext.getApplication().getContentResolver().update(bookmarksUri, values,
                whereClause, whereArgs);
    }

    /**
     * Clears dirty on non-folder rows under parent "10000" that are outside "news_collect", have a
     * null sourceid and have an account_name, which is the same row shape the "add" query reads.
     * The clause does not test dirty itself. The count of updated rows is logged and returned.
     */
    public static int resetDirtyFlags(Context context) {
        String whereClause = "parent = ? and (category !=? or category is null) and folder = ? and"
                + " sourceid IS NULL and account_name is not null";

        String[] whereArgs = new String[]{"10000", "news_collect", "0"};

        ContentValues values = new ContentValues();
        values.put("dirty", "0");
        int count = context.getContentResolver().update(bookmarksUri, values,
                whereClause, whereArgs);
        Logger.warn(TAG, "更新条目是" + count);
        return count;
    }

    /**
     * Returns true when at least one non-deleted, non-folder row with this title exists under
     * parentId. For "news_collect" it searches only that category and adds the account filter. For
     * any other category, null included, it searches only outside that category. Both branches
     * bind the same five arguments in the same order.
     */
    public static boolean existsByTitle(Context context, String title, String parentId, String category) {
        String selection;
        String[] selectionArgs;
        if (TextUtils.equals(category, "news_collect")) {
            // "sourceid !=-1" alone would drop rows whose sourceid is null, because comparing NULL
            // yields NULL in SQL. The "or sourceid is null" keeps those rows while still excluding
            // the "-1" copies.
            selection = "title=? and category=?  and folder=?  and deleted=? "
                    + " and (sourceid !=-1 or sourceid is null) and parent =? and account_name = 2345";
            selectionArgs = new String[]{title, "news_collect", "0", "0", parentId};
        } else {
            selection = "title=? and (category!=?  or category is null)  and folder=?  and deleted=? "
                    + " and (sourceid !=-1 or sourceid is null) and parent =?";
            selectionArgs = new String[]{title, "news_collect", "0", "0", parentId};
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(bookmarksUri, null,
                    selection,
                    selectionArgs, null);
            if (c != null && c.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            // The finally block closes the cursor even after the early return inside try.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Follows the same rules as existsByTitle but matches on url.
     */
    public static boolean existsByUrl(Context context, String url, String parentId, String category) {
        String selection;
        String[] selectionArgs;
        if (TextUtils.equals(category, "news_collect")) {
            selection = "url=? and category=?  and folder=?  and deleted=? "
                    + " and (sourceid !=-1 or sourceid is null) and parent =? and account_name = 2345";
            selectionArgs = new String[]{url, "news_collect", "0", "0", parentId};
        } else {
            selection = "url=? and (category!=?  or category is null)  and folder=?  and deleted=? "
                    + " and (sourceid !=-1 or sourceid is null) and parent =?";
            selectionArgs = new String[]{url, "news_collect", "0", "0", parentId};
        }

        Cursor c = null;
        try {
            c = context.getContentResolver().query(bookmarksUri, null,
                    selection,
                    selectionArgs, null);
            if (c != null && c.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * 查询待同步的数据，按 add / del / edit 分组
     */
    public static HashMap<String, ArrayList<BookmarkJsonItem>> getPendingChanges(Context
                                                                                         context) {
        // A key is put into the map only when its query returns rows, so with no pending changes
        // the result is an empty map rather than empty lists.
        HashMap<String, ArrayList<BookmarkJsonItem>> data =
                new HashMap<String, ArrayList<BookmarkJsonItem>>();

        String[] whereArgs;
        // The arguments bind, in order, to dirty "1", category not "news_collect", deleted "0" and
        // folder "0".
        whereArgs = new String[]{"1", "news_collect", "0", "0"};
        Cursor cursor = context.getContentResolver().query(bookmarksUri,
                columns, "dirty=? and (category !=? or category is null) and sourceid IS NULL and deleted=? and folder=?",
                whereArgs, null);
        //新增加数据
        Logger.warn(TAG, "新增加:");
        if (cursor != null && cursor.getCount() > 0) {
            ArrayList<BookmarkJsonItem> add = new ArrayList<BookmarkJsonItem>();
            while (cursor.moveToNext()) {
                BookmarkJsonItem item = new BookmarkJsonItem();
                String _id = cursor.getString(0);
                Logger.warn(TAG, "_id:" + _id);

                item.id = _id;
                String bookmarkName = cursor.getString(2);
                String bookmarkUrl = cursor.getString(1);
                String parent = cursor.getString(8);
                String ids = cursor.getString(12);

                item.title = bookmarkName;
                item.url = bookmarkUrl;
                // 父目录为 10001 的条目按根目录上传，且不带 sync5
                if (TextUtils.equals(parent, "10001")) {
                    parent = "0";
                    ids = "";
                }
                item.parent = parent;
                item.sync5 = ids;


                add.add(item);


            }
            data.put("add", add);
        }
        if (cursor != null) {
            cursor.close();
        }
        //删除掉的数据
        whereArgs = new String[]{"1", "news_collect", "1"};
        cursor = context.getContentResolver().query(bookmarksUri, columns,
                "deleted=? and (category !=? or category is null) and sourceid IS NOT NULL and dirty=?",
                whereArgs, null);
        Logger.warn(TAG, "要删除:");
        if (cursor != null && cursor.getCount() > 0) {
            ArrayList<BookmarkJsonItem> delete = new ArrayList<BookmarkJsonItem>();
            while (cursor.moveToNext()) {
                BookmarkJsonItem item = new BookmarkJsonItem();
                String _id = cursor.getString(0);
                Logger.warn(TAG, "_id:" + _id);
                item.id = _id;
                String bookmarkName = cursor.getString(2);
                String bookmarkUrl = cursor.getString(1);
                String parent = cursor.getString(8);
                String sourceId = cursor.getString(9);
                // The "del" items carry sync5 as it is stored. The parent "10001" rewrite is
                // applied only to additions.
                String sync5 = cursor.getString(12);

                item.title = bookmarkName;
                item.url = bookmarkUrl;
                item.parent = parent;
                item.sourceId = sourceId;
                item.sync5 = sync5;
                delete.add(item);
            }
            data.put("del", delete);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        //修改掉的数据
        whereArgs = new String[]{"0", "news_collect", "1"};
        cursor = context.getContentResolver().query(bookmarksUri, columns,
                "deleted=? and (category !=? or category is null) and sourceid IS NOT NULL and dirty=?",
                whereArgs, null);
        Logger.warn(TAG, "要修改:");
        if (cursor != null && cursor.getCount() > 0) {
            ArrayList<BookmarkJsonItem> edit = new ArrayList<BookmarkJsonItem>();

            while (cursor.moveToNext()) {
                BookmarkJsonItem item = new BookmarkJsonItem();
                String _id = cursor.getString(0);
                Logger.warn(TAG, "_id:" + _id);
                item.id = _id;
                String bookmarkName = cursor.getString(2);
                String bookmarkUrl = cursor.getString(1);

                String parent = cursor.getString(8);
                String sourceId = cursor.getString(9);
                String shortTitle = cursor.getString(13);
                String shortUrl = cursor.getString(14);
                String ids = cursor.getString(12);

                // Only the "edit" items carry category, read from index 16.
                item.category = cursor.getString(16);

                item.title = bookmarkName;
                item.url = bookmarkUrl;
                item.parent = parent;
                item.sourceId = sourceId;
                item.sync5 = ids;
                item.shortTitle = shortTitle;
                item.shortUrl = shortUrl;
                edit.add(item);
            }
            data.put("edit", edit);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return data;
    }

    /**
     * Each map entry pairs an _id key with a value for the sort column, and all the updates go in
     * a single batch. dirty is not touched, so sort changes never appear in getPendingChanges. A
     * null map does nothing. The method shares the class lock with the other synchronized inserts.
     */
    public synchronized static void saveSortOrder(Context context, HashMap<String, String>
            sort, String category) {
        if (null != sort) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            Iterator<Map.Entry<String, String>> entryIterator = sort.entrySet().iterator();
            String selection = "_id=? ";
            // For "news_collect" the account filter is added to every per-row selection.
            if (TextUtils.equals(category, "news_collect")) {
                selection = selection + " and account_name = " + "2345";
            }
            while (entryIterator.hasNext()) {
                Map.Entry<String, String> entry = entryIterator.next();
                operations.add(ContentProviderOperation.newUpdate(BrowserContract
                        .Bookmarks.CONTENT_URI).withSelection(selection,
                        new String[]{entry.getKey()}).withValue("sort", entry.getValue
                        ()).build());
                Log.d("saveSortToDb", "id and sort is :" + entry.getKey() + "," + entry.getValue());
            }

            try {
                // Batch failures are printed and swallowed.
                context.getContentResolver().applyBatch("com.veltetor_phone", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Inserts one dirty row with sourceid "-1" and to_index taken from the item, so
     * getPendingChanges reports it under "edit". It returns -1 whether or not anything was
     * inserted. A null item inserts nothing.
     */
    public synchronized static int insertBookmarkEntry(Context context, BookmarkJsonItem
            bookmarkJsonItem, String modified, String category) {
        if (null != bookmarkJsonItem) {
            ContentValues values = new ContentValues();
            values.put("to_index", bookmarkJsonItem.toIndex);
            values.put("dirty", "1");
            values.put("modified", modified);
            values.put("url", bookmarkJsonItem.url);
            values.put("parent", "10000");
            values.put("title", bookmarkJsonItem.title);
            values.put("sourceid", "-1");
            values.put("category", category);
            context.getContentResolver().insert(bookmarksUri, values);
            return -1;
        }
        return -1;
    }

    /**
     * 已登录时插入一条新书签，to_index 为 0
     */
    public synchronized static void insertNewBookmark(Context context, String url, String title,
                                                      String modified, String category) {
        // Nothing is written unless LoginSession reports a logged-in user.
        if (LoginSession.getInstance().isLoggedIn()) {
            ContentValues values = new ContentValues();
            // modified must be a decimal long. The stored value is one greater, so "1700" becomes
            // "1701". A null or non-numeric string makes Long.parseLong throw
            // NumberFormatException.
            long time = Long.parseLong(modified) + 1;
            values.put("to_index", "0");
            values.put("dirty", "1");
            values.put("modified", time + "");
            values.put("url", url);
            values.put("parent", "10000");
            values.put("title", title);
            values.put("sourceid", "-1");
            values.put("category", category);
            context.getContentResolver().insert(bookmarksUri, values);
        }
    }

    /**
     * Collects the urls of non-deleted rows under parent "10000" that are outside "news_collect",
     * leaving out the "-1" sourceid copies. The HashSet merges duplicate urls and does not keep
     * the "sort desc" order.
     */
    public static HashSet<String> getBookmarkUrls(Context context) {

        HashSet<String> urls = new HashSet<String>();
        String whereClause = "parent = ? and (category !=? or category is null) and deleted = ? and"
                + " (sourceid !=-1 or sourceid is null)";
        String[] whereArgs = new String[]{"10000", "news_collect", "0"};

        String sortOrder = "sort desc";
        Cursor c = null;
        // Any exception during the query or the read is printed, and the urls read so far are
        // still returned.
        try {

            c = context.getContentResolver().query(BrowserContract.Bookmarks.CONTENT_URI,
                    new String[]{"url"}, whereClause, whereArgs, sortOrder);
            if (c != null && c.getCount() > 0) {
                // The loop starts from the first row and advances until isAfterLast, adding one
                // url per row.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    urls.add(c.getString(0));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return urls;
    }
}
