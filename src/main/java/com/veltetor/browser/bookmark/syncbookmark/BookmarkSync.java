/*
 * Pushes local bookmark changes to the sync server and then updates the local bookmarks provider
 * to match each reply. syncDirtyBookmarks reads the pending rows, oldest first, and sends each one
 * to add, delete, edit or move; it stops at the first failure. The single-item methods can call it
 * first (needSync) so that older pending changes reach the server before the new one. The blocking
 * variants wait up to two seconds on a CountDownLatch and read the outcome from a SyncResult flag,
 * while the Async variants only issue the request. Each successful reply also goes through
 * saveBookmarkVersion.
 */
package com.veltetor.browser.bookmark.syncbookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.account.session.LoginSession;
import com.veltetor.browser.BrowserContract;
import com.veltetor.browser.bookmark.syncbookmark.model.BookmarkJsonItem;
import com.veltetor.utils.NetworkUtils2;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.callback.JsonCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 书签同步类
 */
public class BookmarkSync {

    /**
     * Projection for the query in syncDirtyBookmarks, which reads the cursor by position. For
     * example, index 8 is parent, 12 is sync5, 13 is sync3, 14 is sync4, 15 is modified and 16 is
     * to_index. Reordering or inserting entries shifts those reads onto the wrong columns.
     */
    public static final String[] columns = {
            "_id",
            "url",
            "title",
            "favicon",
            "thumbnail",
            "touch_icon",
            "folder",
            "position",
            "parent",
            "sourceid",
            "dirty",
            "deleted",
            "sync5",
            "sync3",
            "sync4",
            "modified",
            "to_index",
    };

    /**
     * Mutable holder so the anonymous callback can report its outcome, because captured locals
     * must be effectively final. The callback writes the flag before latch.countDown() and the
     * caller reads it after await(), and the latch makes that write visible to the waiting thread.
     */
    static class SyncResult {
        boolean success = false;
    }

    /**
     * 添加书签
     */
    public static boolean addBookmark(final Context mContext, final BookmarkJsonItem item, final boolean needSync, final String lastMoveTime) {
        // Precondition shared by every public entry point: without a logged-in session or a
        // connection, the method returns false at once and touches neither the server nor the
        // database.
        if (!LoginSession.getInstance().isLoggedIn() || !NetworkUtils2.isNetworkConnected(false)) {
            Log.d("BookmarkSyncOrSave", "add,not login,just return!");
            return false;
        }

        if (item == null) {
            Log.d("BookmarkSyncOrSave", "add,not login,just return!");
            return false;
        }

        // Pushes all dirty rows modified before lastMoveTime first, so the server sees changes in
        // their local order. If any of them fails, this add is not sent.
        if (needSync) {
            boolean syncResult = syncDirtyBookmarks(mContext, lastMoveTime);
            if (!syncResult) {
                Log.d("BookmarkSyncOrSave", "add,sync failed,just return!");
                return false;
            }
        }

        // Count of one: exactly one of onSuccess (in its finally block) or onError releases it, so
        // the waiting thread wakes as soon as any reply arrives.
        final CountDownLatch latch = new CountDownLatch(1);
        final SyncResult syncResult = new SyncResult();
        BookmarkSyncClient.addBookmark(mContext, item, new JsonCallback() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                super.onSuccess(response);
                JSONObject jsonResponse = response.body();
                try {
                    if (jsonResponse != null) {
                        // Only the literal string "true" counts as success. Any other status, or a
                        // missing one, leaves success false but still releases the latch.
                        if ("true".equals(jsonResponse.getString("status"))) {
                            saveBookmarkVersion(jsonResponse);
                            //add成功
                            String sourceId = jsonResponse.getString("data");
                            Log.d("BookmarkSyncOrSave", "add,url and fid is:" + item.url + "," + sourceId);
                            //保存fid
                            ContentValues values = new ContentValues();
                            values.put("sourceid", sourceId);
                            values.put("dirty", "0");
                            // Matches by url among rows that have no server id and are not
                            // deleted, stores the id and clears dirty. The next syncDirtyBookmarks
                            // pass then takes the add branch no longer. Several unsynced rows with
                            // the same url all receive this one id.
                            mContext.getContentResolver().update(BrowserContract.Bookmarks.CONTENT_URI, values,
                                    "url=? and sourceid is NULL and deleted=?", new String[]{item.url, "0"});
                            syncResult.success = true;
                            // When a move time is given, the new bookmark is also moved to index 0
                            // with sourceId "-1". The update time is one more than lastMoveTime,
                            // e.g. "1000" gives "1001". A non-numeric value makes parseLong throw
                            // NumberFormatException, which the JSONException handler does not
                            // catch.
                            if (lastMoveTime != null) {
                                item.toIndex = "0";
                                item.sourceId = "-1";
                                long ut = Long.parseLong(lastMoveTime) + 1;
                                moveBookmark(mContext, item, ut + "", false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when a JSONException is caught, so the waiting thread is never
                    // left hanging until the timeout because of a malformed body.
                    latch.countDown();
                }
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                Log.d("BookmarkSyncOrSave", "add,onFailure,content:" + (response == null ? "" : response.b()));
                latch.countDown();
            }
        });
        try {
            // True only if a reply came within two seconds and it reported success. On a timeout
            // this returns false, yet a late success callback still updates the local row
            // afterwards.
            return latch.await(2, TimeUnit.SECONDS) && syncResult.success;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only when the wait is interrupted.
        return false;

    }

    /**
     * 异步添加书签
     */
    public static void addBookmarkAsync(final Context mContext, final BookmarkJsonItem item, final boolean needSync, final String lastMoveTime) {
        // Same checks and optional pre-sync as addBookmark. The pre-sync still blocks the calling
        // thread, because syncDirtyBookmarks waits on each request in turn.
        if (!LoginSession.getInstance().isLoggedIn() || !NetworkUtils2.isNetworkConnected(false)) {
            Log.d("BookmarkSyncOrSave", "add,not login,just return!");
            return;
        }

        if (item == null) {
            Log.d("BookmarkSyncOrSave", "add,not login,just return!");
            return;
        }

        if (needSync) {
            boolean syncResult = syncDirtyBookmarks(mContext, lastMoveTime);
            if (!syncResult) {
                Log.d("BookmarkSyncOrSave", "add,sync failed,just return!");
                return;
            }
        }

        // No latch here: the method returns as soon as the request is issued, and the outcome
        // shows only through the database changes made in the callback.
        BookmarkSyncClient.addBookmark(mContext, item, new JsonCallback() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                super.onSuccess(response);
                JSONObject jsonResponse = response.body();
                try {
                    if (jsonResponse != null) {
                        if ("true".equals(jsonResponse.getString("status"))) {
                            saveBookmarkVersion(jsonResponse);
                            //add成功
                            String sourceId = jsonResponse.getString("data");
                            Log.d("BookmarkSyncOrSave", "add,url and fid is:" + item.url + "," + sourceId);
                            //保存fid
                            ContentValues values = new ContentValues();
                            values.put("sourceid", sourceId);
                            values.put("dirty", "0");
                            mContext.getContentResolver().update(BrowserContract.Bookmarks.CONTENT_URI, values,
                                    "url=? and sourceid is NULL and deleted=?", new String[]{item.url, "0"});
                            // Chains the non-blocking move, so this callback does not wait on a
                            // second request.
                            if (lastMoveTime != null) {
                                item.toIndex = "0";
                                item.sourceId = "-1";
                                long ut = Long.parseLong(lastMoveTime) + 1;
                                moveBookmarkAsync(mContext, item, ut + "", false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                Log.d("BookmarkSyncOrSave", "add,onFailure,content:" + (response == null ? "" : response.b()));
            }
        });
    }

    /**
     * 同步删除书签
     */
    public static boolean syncDeletedBookmarks(Context mContext, String lastMoveTime, boolean needSync) {
        // Uploads a batch of local deletions: rows flagged deleted that already have a server id
        // and were stamped with exactly lastMoveTime.
        if (!LoginSession.getInstance().isLoggedIn() || !NetworkUtils2.isNetworkConnected(false)) {
            Log.d("BookmarkSyncOrSave", "delLinks,not login,just return!");
            return false;
        }
        if (needSync) {
            // Uses the current time as the cutoff, so every dirty row modified before now is
            // pushed before the deletions.
            boolean syncResult = syncDirtyBookmarks(mContext, System.currentTimeMillis() + "");
            if (!syncResult) {
                Log.d("BookmarkSyncOrSave", "add,sync failed,just return!");
                return false;
            }
        }

        // Matches modified by equality, not by a range, so only rows carrying this exact timestamp
        // are sent. Values are read by position from BookmarkDao.columns.
        Cursor cursor = mContext.getContentResolver().query(BrowserContract.Bookmarks.CONTENT_URI, BookmarkDao.columns, "deleted=? and sourceid IS NOT NULL and dirty=? and modified=?", new String[]{"1", "1", lastMoveTime}, null);
        if (cursor == null) {
            // No cursor is treated as nothing to delete and counts as success.
            return true;
        }
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                BookmarkJsonItem item = new BookmarkJsonItem();
                item.parent = cursor.getString(8);
                item.parentFid = cursor.getString(12);
                item.url = cursor.getString(1);
                item.title = cursor.getString(2);
                item.sourceId = cursor.getString(9);
                // Stops at the first failed delete and closes the cursor before returning. The
                // rows not yet processed keep their flags for a later pass.
                if (!deleteBookmark(mContext, item)) {
                    cursor.close();
                    return false;
                }
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            cursor.close();
        }
        return true;
    }

    /**
     * 删除书签
     */
    public static boolean deleteBookmark(final Context mContext, final BookmarkJsonItem item) {
        // Stays false when item is null, so a null item reports failure without a request.
        boolean result = false;
        if (item != null) {
            final CountDownLatch latch = new CountDownLatch(1);
            final SyncResult syncResult = new SyncResult();
            BookmarkSyncClient.deleteBookmark(item, new JsonCallback() {
                @Override
                public void onSuccess(Response<JSONObject> response) {
                    super.onSuccess(response);
                    JSONObject jsonResponse = response.body();
                    try {
                        if (jsonResponse != null) {
                            if (TextUtils.equals(jsonResponse.getString("status"), "true")) {
                                saveBookmarkVersion(jsonResponse);
                                //删除成功
                                Log.d("BookmarkSyncOrSave", "delLink,url is:" + item.url);
                                // Deletes by url, so every locally deleted row with that url is
                                // removed, not only the row that produced this item.
                                mContext.getContentResolver().delete(BrowserContract.Bookmarks.CONTENT_URI, "url=? and deleted=?", new String[]{item.url, "1"});
                                syncResult.success = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        latch.countDown();
                    }
                }

                @Override
                public void onError(Response<JSONObject> response) {
                    super.onError(response);
                    Log.d("BookmarkSyncOrSave", "delLink,onFailure,content:" + (response == null ? "" : response.b()));
                    latch.countDown();
                }
            });
            try {
                // Same two-second rule as addBookmark: a timeout or a non-"true" status gives
                // false.
                result = latch.await(2, TimeUnit.SECONDS) && syncResult.success;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 编辑书签
     */
    public static boolean editBookmark(final Context mContext, final BookmarkJsonItem item, final boolean needSync) {
        // Same login and network precondition as addBookmark. With needSync, pending rows older
        // than item.modified are pushed first.
        if (!LoginSession.getInstance().isLoggedIn() || !NetworkUtils2.isNetworkConnected(false)) {
            Log.d("BookmarkSyncOrSave", "editLink,not login,just return!");
            return false;
        }

        if (item == null) {
            Log.d("BookmarkSyncOrSave", "editLink,not login,just return!");
            return false;
        }

        if (needSync) {
            boolean syncResult = syncDirtyBookmarks(mContext, item.modified);
            if (!syncResult) {
                Log.d("BookmarkSyncOrSave", "add,sync failed,just return!");
                return false;
            }
        }
        boolean result = false;
        final CountDownLatch latch = new CountDownLatch(1);
        final SyncResult syncResult = new SyncResult();
        BookmarkSyncClient.editBookmark(mContext, item, new JsonCallback() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                super.onSuccess(response);
                JSONObject jsonResponse = response.body();
                try {
                    if (jsonResponse != null) {
                        if (TextUtils.equals(jsonResponse.getString("status"), "true")) {
                            saveBookmarkVersion(jsonResponse);
                            //edit成功
                            Log.d("BookmarkSyncOrSave", "editLink,url is:" + item.url);
                            // The only local change after a successful edit: it removes the row
                            // with this _id if its sourceid is -1. Any other row is left as it is.
                            mContext.getContentResolver().delete(BrowserContract.Bookmarks.CONTENT_URI, "_id=? and sourceid = -1", new String[]{item.id});
                            syncResult.success = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    latch.countDown();
                }
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);
                Log.d("BookmarkSyncOrSave", "onFailure:" + (response == null ? "" : response.b()));
                latch.countDown();
            }
        });
        try {
            result = latch.await(2, TimeUnit.SECONDS) && syncResult.success;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 移动书签
     */
    public static boolean moveBookmark(final Context mContext, final BookmarkJsonItem item, final String updateTime, final boolean needSync) {
        // Blocking move. When needSync is set, updateTime serves as the cutoff for the pre-sync.
        if (!LoginSession.getInstance().isLoggedIn() || !NetworkUtils2.isNetworkConnected(false)) {
            Log.d("BookmarkSyncOrSave", "moveLink,not login,just return!");
            return false;
        }

        if (item == null) {
            Log.d("BookmarkSyncOrSave", "moveLink,not login,just return!");
            return false;
        }

        if (needSync) {
            boolean syncResult = syncDirtyBookmarks(mContext, updateTime);
            if (!syncResult) {
                Log.d("BookmarkSyncOrSave", "move,sync failed,just return!");
                return false;
            }
        }
        boolean result = false;
        final CountDownLatch latch = new CountDownLatch(1);
        final SyncResult syncResult = new SyncResult();
        Log.d("BookmarkSyncOrSave", "move start!");
        BookmarkSyncClient.moveBookmark(mContext, item, new JsonCallback() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                super.onSuccess(response);
                JSONObject jsonResponse = response.body();

                try {
                    if (jsonResponse != null) {
                        if ("true".equals(jsonResponse.getString("status"))) {
                            saveBookmarkVersion(jsonResponse);
                            //move成功
                            Log.d("BookmarkSyncOrSave", "moveLink,url and index is:" + item.url + "," + item.toIndex);
                            ContentValues values = new ContentValues();
                            values.putNull("to_index");
                            values.put("dirty", "0");
                            // On success, deletes local rows with this url whose modified equals
                            // updateTime. Callers pass the row's own modified value, or
                            // lastMoveTime+1 after an add, so only that stamped row goes.
                            mContext.getContentResolver().delete(BrowserContract.Bookmarks.CONTENT_URI, "url = ? and modified = ?", new String[]{item.url, updateTime});
                            Log.d("BookmarkSyncOrSave", "move server end,and updatetime is:" + updateTime);
                            syncResult.success = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    latch.countDown();
                }
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);

                Log.d("BookmarkSyncOrSave", "moveLink,onFailure1:" + (response == null ? "" : response.b()));
                latch.countDown();
            }
        });
        try {
            // The result depends only on the reply arriving within two seconds with status "true".
            result = latch.await(2, TimeUnit.SECONDS) && syncResult.success;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 移动书签异步
     */
    public static void moveBookmarkAsync(final Context mContext, final BookmarkJsonItem item, final String updateTime, final boolean needSync) {
        // Same flow as moveBookmark without waiting: the local delete happens only if the callback
        // later sees "true".
        if (!LoginSession.getInstance().isLoggedIn() || !NetworkUtils2.isNetworkConnected(false)) {
            Log.d("BookmarkSyncOrSave", "moveLink,not login,just return!");
            return;
        }

        if (item == null) {
            Log.d("BookmarkSyncOrSave", "moveLink,not login,just return!");
            return;
        }

        // This pre-sync still blocks the caller before the asynchronous request is issued.
        if (needSync) {
            boolean syncResult = syncDirtyBookmarks(mContext, updateTime);
            if (!syncResult) {
                Log.d("BookmarkSyncOrSave", "move,sync failed,just return!");
                return;
            }
        }
        Log.d("BookmarkSyncOrSave", "move start!");
        BookmarkSyncClient.moveBookmark(mContext, item, new JsonCallback() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                super.onSuccess(response);
                JSONObject jsonResponse = response.body();
                try {
                    if (jsonResponse != null) {
                        if (TextUtils.equals(jsonResponse.getString("status"), "true")) {
                            saveBookmarkVersion(jsonResponse);
                            //move成功
                            Log.d("BookmarkSyncOrSave", "moveLink,url and index is:" + item.url + "," + item.toIndex);
                            ContentValues values = new ContentValues();
                            values.putNull("to_index");
                            values.put("dirty", "0");
                            mContext.getContentResolver().delete(BrowserContract.Bookmarks.CONTENT_URI, "url = ? and modified = ?", new String[]{item.url, updateTime});
                            Log.d("BookmarkSyncOrSave", "move server end,and updatetime is:" + updateTime);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<JSONObject> response) {
                super.onError(response);

                Log.d("BookmarkSyncOrSave", "moveLink,onFailure1:" + (response == null ? "" : response.b()));
            }
        });

    }

    /**
     * 同步未上传的书签
     */
    public static boolean syncDirtyBookmarks(final Context mContext, final String lastMoveTime) {
        // Drains pending local changes to the server one row at a time and returns false at the
        // first row that fails.
        boolean result = false;
        //过滤掉收藏的新闻
        String selection = "dirty=? and _id != 10000 and (category !=? or category is null) and folder !=1 and modified < " + lastMoveTime;
        Cursor cursor = mContext.getContentResolver().query(BrowserContract.Bookmarks.CONTENT_URI, columns, selection, new String[]{"1", "news_collect"}, "modified");
        if (cursor == null) {
            // A null cursor is treated as nothing pending and counts as success.
            return true;
        }
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            //无需同步操作的行视为成功
            boolean oneResult = false;
            while (!cursor.isAfterLast()) {
                BookmarkJsonItem item = new BookmarkJsonItem();
                item.id = cursor.getString(0);
                //parent
                item.parent = cursor.getString(8);
                //sync5即parent fid
                item.parentFid = cursor.getString(12);
                //title
                item.title = cursor.getString(2);
                //url
                item.url = cursor.getString(1);
                //sync3即newIndex
                item.newIndex = cursor.getString(13);
                //sync4即index
                item.index = cursor.getString(14);
                //sourceId
                item.sourceId = cursor.getString(9);
                String isDeleted = cursor.getString(11);//获取是否删除

                //to_index
                item.toIndex = cursor.getString(16);
                item.modified = cursor.getString(15);
                // Branch order decides the operation. A deleted row with no server id was never
                // uploaded, so only the local row is removed. A deleted row with an id becomes a
                // server delete, and a row without an id becomes an add. Otherwise, index fields
                // lead to an edit and to_index leads to a move. For example, a row with no
                // sourceid and sync3 "2" is added, not edited, because the add branch is checked
                // first.
                if (item.sourceId == null && TextUtils.equals(isDeleted, "1")) {
                    //添加之后又删除了，只做本地删除操作
                    mContext.getContentResolver().delete(BrowserContract.Bookmarks.CONTENT_URI, "_id =?", new String[]{item.id});
                    oneResult = true;
                } else if (TextUtils.equals(isDeleted, "1") && item.sourceId != null) {
                    //删除同步
                    oneResult = deleteBookmark(mContext, item);
                } else if (item.sourceId == null) {
                    //添加同步
                    oneResult = addBookmark(mContext, item, false, null);
                } else if (item.newIndex != null || item.index != null) {
                    //编辑同步
                    oneResult = editBookmark(mContext, item, false);
                } else if (item.toIndex != null) {
                    // Passes the row's own modified value, so that moveBookmark's success path
                    // deletes exactly this row.
                    oneResult = moveBookmark(mContext, item, item.modified, false);
                } else {
                    oneResult = true;
                }
                //如果同步失败，直接返回
                if (!oneResult) {
                    cursor.close();
                    return false;
                }
                cursor.moveToNext();
            }
            cursor.close();
            result = true;
        } else {
            Log.d("BookmarkSyncOrSave", "No need sync,just return!");
            cursor.close();
            // An empty result means nothing is pending, which counts as success.
            result = true;
        }
        return result;
    }

    /**
     * 保存同步版本，和待同步版本
     */
    private static void saveBookmarkVersion(JSONObject jsonResponse) {
        // Stores one server version string as both the synced version and the bookmark version.
        // With fastjson, a missing key makes getString return null, so a reply without a version
        // leaves both stored values unchanged.
        if (jsonResponse != null) {
            try {
                String ver = jsonResponse.getString("version");
                if (ver != null) {
                    Log.d("BookmarkSyncOrSave", "setBookmarkVer,ver is:" + ver);
                    BookmarkSyncUtil.setSyncedVersion(ver);
                    BookmarkSyncUtil.setBookmarkVersion(ver);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
