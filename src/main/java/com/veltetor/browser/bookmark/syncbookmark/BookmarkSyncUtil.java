/*
 * Turns the server's bookmark tree into local database rows and builds upload text from local
 * bookmarks. handleSyncResponse parses a download and stores its version. It then walks the nested
 * link/folder array through parseChildren, parseFolder and parseLink, which append to the shared
 * static bookmarkList. applyBookmarkBatches then replaces the clean local rows with that list in
 * chunks. buildUploadPayload reads unsynced root-level links from the same provider, and the
 * version accessors keep two version strings in default SharedPreferences.
 */
package com.veltetor.browser.bookmark.syncbookmark;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.AppContext;
import com.veltetor.browser.BrowserContract;
import com.veltetor.browser.bookmark.syncbookmark.model.BookmarkJsonItem;
import com.veltetor.browser.bookmark.syncbookmark.model.Fav;
import com.veltetor.browser.bookmark.syncbookmark.model.FavSyncBean;
import com.veltetor.browser.bookmark.syncbookmark.model.Folder;
import com.veltetor.utils.Logger;
import com.veltetor.utils.Md5Utils;
import com.veltetor.utils.TimeFormatUtils;
import com.veltetor.webframe.BrowserSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookmarkSyncUtil {
    /**
     * Column order matters: buildUploadPayload reads url at index 1, title at 2 and created at 10
     * by position.
     */
    public static final String[] FAV_PROJECTION = {"", "url", "title", "favicon", "thumbnail", "touch_icon", "folder", "position", "parent", "sourceid", "created"};
    static private String logTag = "BookmarkSyncUtil";
    /**
     * Filled only inside handleSyncResponse and set back to null after a successful apply; since
     * the parse methods write into this static list, two downloads must not be handled at the same
     * time.
     */
    public static ArrayList<BookmarkJsonItem> bookmarkList;

    /**
     * The first batch deletes rows whose dirty flag is 0: non-folder rows of this account and
     * folder rows of any account. Every item is then inserted under the given account name. The
     * list must be non-empty because the deletes go into batch 0; handleSyncResponse ensures this
     * with its root entry.
     */
    public static void applyBookmarkBatches(ArrayList<BookmarkJsonItem> bookmarkListD, String accountName, Handler handler) {
        ArrayList<ArrayList<ContentProviderOperation>> batchDd;
        int batchCount;
        int i;
        ArrayList<ContentProviderOperation> batch = null;
        int batchidx = 0;
        batchDd = new ArrayList<ArrayList<ContentProviderOperation>>();

        // 按每批 500 条拆分批量操作
        batchCount = (int) Math.ceil(bookmarkListD.size() / 500.0);
        for (i = 0; i < batchCount; i++) {
            batchDd.add(new ArrayList<ContentProviderOperation>());
        }
        // Items without a sort value are numbered -1, -2, … in list order; the root entry has sort
        // "" and is left as it is.
        int sort = -1;
        batchDd.get(0).add(ContentProviderOperation.newDelete(BrowserContract.Bookmarks.CONTENT_URI).withSelection("folder=? and dirty=? and account_name=?", new String[]{"0", "0", accountName}).build());
        batchDd.get(0).add(ContentProviderOperation.newDelete(BrowserContract.Bookmarks.CONTENT_URI).withSelection("folder=? and dirty=?", new String[]{"1", "0"}).build());


        for (BookmarkJsonItem item : bookmarkListD) {
            if (item.sort == null) {
                item.sort = sort + "";
                sort--;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", item.title + "");
            contentValues.put("url", item.url + "");
            contentValues.put("folder", item.folder + "");
            contentValues.put("parent", item.parent + "");
            contentValues.put("sourceid", item.sourceId + "");
            contentValues.put("created", item.created + "");
            contentValues.put("modified", System.currentTimeMillis() + "");
            contentValues.put("deleted", "0");
            contentValues.put("account_name", accountName);
            contentValues.put("account_type", "");
            contentValues.put("sync5", item.folderName);
            contentValues.put("sort", item.sort);

            // A list is left once it holds 499 operations, so batch 0, which starts with the two
            // deletes, takes 497 inserts and later ones take 499. When the index passes the last
            // list, the current one keeps growing: with 1000 items, batch 0 takes 497 and batch 1
            // takes the remaining 503.
            if (batch == null) {
                batch = batchDd.get(batchidx);
            } else if (batch.size() >= 499) {
                batchidx++;
                if (batchDd.size() > batchidx) {
                    batch = batchDd.get(batchidx);
                }
            }
            batch.add(ContentProviderOperation.newInsert(
                    BrowserContract.Bookmarks.CONTENT_URI).withValues(contentValues)
                    .build());
        }

        try {
            ContentProviderResult[] results;
            for (ArrayList<ContentProviderOperation> arrBatch : batchDd) {
                Logger.warn(logTag, arrBatch.size() + "");
                // Lists are applied one after another; an exception ends the loop, leaving earlier
                // lists applied and the rest not run.
                results = AppContext.getApplication().getContentResolver().applyBatch("com.veltetor_phone", arrBatch);
                // A non-empty result records the sync time twice: as milliseconds in
                // BrowserSettings and as formatted text under "bookmarksynctime".
                if (results.length > 0) {
                    BrowserSettings.getInstance().setBookmarkSyncTime(System.currentTimeMillis());
                    /**
                     * 同步时间的格式为“yyyy-MM-dd HH:mm”。
                     */
                    String syncTimeFormatDate = TimeFormatUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm");
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication());
                    sp.edit().putString("bookmarksynctime", syncTimeFormatDate).commit();
                }
                // The pause adds 200 ms per list, so the whole call lasts at least that long for
                // each batch.
                Thread.sleep(200);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Written with commit, so the value is stored before returning; getBookmarkVersion returns "0"
     * until something has been saved.
     */
    public static void setBookmarkVersion(String version) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication());
        sp.edit().putString("BookmarkVersion", version).commit();
    }

    public static String getBookmarkVersion() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication());
        String ver = sp.getString("BookmarkVersion", "0");
        return ver;
    }
    /**
     * Uses a separate key from setBookmarkVersion. The folder-creation step updates only this key,
     * while the version, upload and download steps write both.
     */
    public static void setSyncedVersion(String version) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication());
        sp.edit().putString("BookmarkVersionS", version).commit();
    }

    public static String getSyncedVersion() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication());
        String ver = sp.getString("BookmarkVersionS", "0");
        return ver;
    }
    /**
     * Returns without changes when the body contains "code" and that field is 500, or when status
     * is not "true". On success the tree is flattened with the root entry first and applied
     * through applyBookmarkBatches. Any exception is printed and still sets the syncing flag.
     */
    public static void handleSyncResponse(String downlaodJsonStr, String accountName, Handler handler) {
        bookmarkList = new ArrayList<BookmarkJsonItem>();
        try {
            // The contains check lets bodies without a code field skip the extra parse.
            if (downlaodJsonStr.contains("code") && JSON.parseObject(downlaodJsonStr).getIntValue("code") == 500) {
                return;
            }
            FavSyncBean favSyncBean = JSON.parseObject(downlaodJsonStr, FavSyncBean.class);
            if (favSyncBean != null) {
                if ("true".equals(favSyncBean.getStatus())) {
                    String version = favSyncBean.getVersion();
                    setBookmarkVersion(version);
                    setSyncedVersion(version);
                    String children = favSyncBean.getFav();
                    BookmarkJsonItem rootEntry = createRootEntry();
                    bookmarkList.add(0, rootEntry);
                    parseChildren(children, "", "");
                    // Listeners are told before the batches start, since setSyncing notifies them
                    // synchronously.
                    SyncStatusManager.getInstance().setSyncing(true);
                    applyBookmarkBatches(bookmarkList, accountName, handler);
                    bookmarkList = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SyncStatusManager.getInstance().setSyncing(true);
        }
    }

    /**
     * Synthetic folder row whose parent is "10000", the same value parseLink gives top-level
     * links; its sort is "", so applyBookmarkBatches does not renumber it.
     */
    private static BookmarkJsonItem createRootEntry() {
        BookmarkJsonItem rootEntry = new BookmarkJsonItem();
        rootEntry.sourceId = "";
        rootEntry.title = "";
        rootEntry.url = "";
        rootEntry.created = System.currentTimeMillis() + "";
        rootEntry.folder = '1' + "";
        rootEntry.parent = 10000 + "";
        rootEntry.sort = "";
        return rootEntry;
    }

    /**
     * Dispatches each array element by its "type": "link" to parseLink, "folder" to parseFolder,
     * passing the enclosing folder's cid and name ("" at the top). Unknown types are skipped, but
     * a missing type or any exception from a child stops the loop and drops the remaining
     * siblings. Text that is not an array adds nothing.
     */
    private static void parseChildren(String rootStr, String cid, String name) {
        List<Object> jsonArray;
        try {
            jsonArray = JSON.parseArray(rootStr);
        } catch (Exception e) {
            return;
        }
        for (Object json : jsonArray) {
            try {
                String type = (String) ((JSONObject) json).get("type");
                // Each element is serialized back to text so the typed parsers can bind it to Fav
                // or Folder.
                String jsonStr = JSON.toJSONString(json);
                if (type != null) {
                    if (TextUtils.equals(type, "link")) {
                        try {
                            parseLink(cid, name, jsonStr);
                        } catch (Exception e) {
                            break;
                        }
                    }
                    if (TextUtils.equals(type, "folder")) {
                        try {
                            parseFolder(cid, jsonStr);
                        } catch (Exception e) {
                            break;
                        }
                    }
                } else {
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Children are parsed before the folder is appended, so descendants come before their folder
     * in bookmarkList. A folder with an empty name is not added, but its children still are, with
     * its cid as their parent.
     */
    private static void parseFolder(String cid, String jsonStr) throws Exception {
        Folder folder = JSON.parseObject(jsonStr, Folder.class);
        if (folder != null) {
            String children = folder.getChildren();
            BookmarkJsonItem item = new BookmarkJsonItem();
            item.sourceId = folder.getCid();
            item.title = folder.getName();
            item.folder = '1' + "";
            item.parent = cid;
            parseChildren(children, folder.getCid(), folder.getName());
            if (!"".equals(item.title)) {
                bookmarkList.add(item);
            }
        }
    }

    /**
     * Links directly under the root (name "") get parent "10000" and an empty folder name. Nested
     * links take the folder's cid as parent and its name, which applyBookmarkBatches stores in
     * sync5.
     */
    private static void parseLink(String cid, String name, String jsonStr) throws Exception {
        Fav fav = JSON.parseObject(jsonStr, Fav.class);
        if (fav != null) {
            BookmarkJsonItem item = new BookmarkJsonItem();
            item.sourceId = fav.getId();
            item.title = fav.getTitle();
            item.url = fav.getUrl();
            item.created = fav.getAddtime();
            item.folder = '0' + "";
            if ("".equals(name)) {
                item.parent = "10000";
                item.folderName = "";
            } else {
                item.parent = cid;
                item.folderName = name;
            }
            bookmarkList.add(item);
        }
    }

    /**
     * Selects non-folder rows at parent "10000" that have no sourceid, are not deleted, have an
     * account name and are not in the news_collect category. Returns null when there are none or
     * when the mobile folder id equals "10000". Otherwise each row becomes a link Fav, and the
     * objects are joined with commas and wrapped with the mobile folder id, its name and the
     * current time.
     */
    public static String buildUploadPayload(Context context) {
        String bookmarkData = null;
        Cursor cursor = context.getContentResolver().
                query(BrowserContract.Bookmarks.CONTENT_URI, FAV_PROJECTION,
                        "parent = ? and (category !=? or category is null) and folder = ? and sourceid IS NULL and deleted =? and account_name is not null",
                        new String[]{
                                "10000",
                                "news_collect",
                                "0",
                                "0",}
                        , null);
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                String rootId = BrowserSettings.getInstance().getMobileFolderId();
                String rootTitle = BrowserSettings.getInstance().getMobileFolderName();
                if (!TextUtils.equals(rootId, "10000")) {
                    StringBuilder builder = new StringBuilder();
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        Fav fav = new Fav();
                        fav.setId("");
                        fav.setRemark("");
                        fav.setType("link");
                        fav.setTitle(cursor.getString(2));
                        fav.setUrl(cursor.getString(1));
                        fav.setAddtime(cursor.getString(10));
                        builder.append(JSON.toJSONString(fav) + ",");
                    }
                    cursor.close();
                    // substring drops the trailing comma left by the loop; the count check above
                    // ensures at least one element.
                    bookmarkData = "" + rootId + "\",\"name\":\"" + rootTitle + "\",\"children\":[" + builder.substring(0, builder.length() - 1) + "],\"addtime\":\"" + System.currentTimeMillis() + "\"}]";
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }else {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            } else {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return bookmarkData;
    }

    /**
     * Same as xorEncodeBase64 with a null key and no URL encoding.
     */
    @Deprecated
    public static String encodeData(String data) {
        return xorEncodeBase64(data, null, false);
    }

    /**
     * Each byte of data, in the platform default charset, is XORed with the key character at i %
     * keylen; with a 32-character key, byte 35 uses character 3. The result is Base64 encoded
     * without line breaks and URL-encoded when isUrlEncode is set. null is returned if UTF-8 is
     * unsupported.
     */
    public static String xorEncodeBase64(String data, String key, boolean isUrlEncode) {
        key = Md5Utils.md5Hex(key == null ? "" : key);
        byte[] dest_bytes = data.getBytes();
        int keylen = TextUtils.isEmpty(key) ? 0 : key.length();

        int N = dest_bytes.length;
        byte[] ret_bytes = new byte[dest_bytes.length];
        for (int i = 0; i < N; i++) {
            ret_bytes[i] = (byte) (dest_bytes[i] ^ key.charAt(i % keylen));
        }
        String ret_str = null;
        try {
            ret_str = new String(Base64.encode(ret_bytes, Base64.NO_WRAP), "UTF-8");
            if (isUrlEncode)
                ret_str = URLEncoder.encode(ret_str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ret_str = null;
        }
        return ret_str;
    }
}
