/*
 * Saves bookmarks through BookmarkSyncOrSave and reads the bookmarks table back through the
 * content resolver. A non-null sourceid is taken as the sign that a row reached the account's copy
 * on the server. Signing in goes through UserCenterActivityTest.signIn, and asynchronous results
 * are awaited with waitFor. The last test feeds a refused upload answer straight into a
 * BookmarkSyncStarter callback and records the messages sent to its handler.
 */
package com.veltetor.browser.bookmark.syncbookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.veltetor.AppTestBase;
import com.veltetor.R;
import com.veltetor.account.UserCenterActivityTest;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.veltetor.browser.BrowserContract;
import com.veltetor.browser.bookmark.BookmarkAdapter;
import com.veltetor.browser.bookmark.HistoryAndFavoriteActivity;
import com.veltetor.webframe.BrowserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Saving bookmarks: one row per URL, a taken title gets "(n)", and the store fills the account:
 * the current one (logged out: "vendor"), news favourites "2345". Signed in, a saved bookmark
 * goes to the account's copy on the sync server, and those saved before go up, each under its own
 * URL and title, when the favourites page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkSyncOrSaveTest extends AppTestBase {

    /**
     * Lists every bookmark as "title/account_name;" in insertion order.
     */
    private static String rows(Context context) {
        StringBuilder out = new StringBuilder();
        Cursor c = context.getContentResolver().query(BrowserContract.Bookmarks.CONTENT_URI,
                new String[]{"title", "account_name"}, null, null, "_id");
        while (c.moveToNext()) {
            out.append(c.getString(0)).append('/').append(c.getString(1)).append(';');
        }
        c.close();
        return out.toString();
    }

    @Test
    public void savesOncePerUrlWithUniqueTitleAndAccount() {
        Context context = RuntimeEnvironment.getApplication();
        BookmarkSyncOrSave.addBookmarkNow(context, "http://a.example/", "News", "10000", "root");
        // A second save of the same URL adds no row, even with a different title.
        BookmarkSyncOrSave.addBookmarkNow(context, "http://a.example/", "Again", "10000", "root");
        // "News" is taken, so this row becomes News(1) and the next one News(2).
        BookmarkSyncOrSave.addBookmarkNow(context, "http://b.example/", "News", "10000", "root");
        BookmarkSyncOrSave.addBookmarkNow(context, "http://c.example/", "News", "10000", "root");
        // The news_collect parent gives the account 2345 instead of the logged-out vendor.
        BookmarkSyncOrSave.addBookmarkNow(context, "http://d.example/", "Story", "10000", "news_collect");
        assertEquals("News/vendor;News(1)/vendor;News(2)/vendor;Story/2345;", rows(context));
    }

    /**
     * Returns the sourceid of the first row with this URL, or null if there is no such row or its
     * sourceid is empty.
     */
    private static String sourceId(Context context, String url) {
        Cursor c = context.getContentResolver().query(BrowserContract.Bookmarks.CONTENT_URI,
                new String[]{"sourceid"}, "url=?", new String[]{url}, null);
        String id = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return id;
    }

    @Test
    public void signedInBookmarkReachesTheAccountsCopy() {
        Context context = UserCenterActivityTest.signIn("xiaoming", "xm123456").getApplicationContext();
        // the account page's sync has the server make the account's mobile folder, then stops at
        // the upload (the blanked first column name)
        assertNotEquals("10000", BrowserSettings.getInstance().getMobileFolderId());
        assertTrue(UserCenterActivityTest.crashes.get(0) instanceof SQLiteException);
        BookmarkSyncOrSave.addBookmarkNow(context, "http://m.book.example/", "小说", "10000", "root");
        // The upload finishes later, so the test waits for the server id instead of checking at
        // once.
        waitFor(() -> sourceId(context, "http://m.book.example/") != null);
        assertNotNull(sourceId(context, "http://m.book.example/"));
    }

    @Test
    public void favouritesPageUploadsBookmarksSavedBeforeSignIn() {
        Context context = RuntimeEnvironment.getApplication();
        BookmarkSyncOrSave.addBookmarkNow(context, "http://a.example/", "甲", "10000", "root");
        BookmarkSyncOrSave.addBookmarkNow(context, "http://b.example/", "乙", "10000", "root");
        // The two bookmarks were saved while logged out; signing in and then opening the
        // favourites page should upload both.
        UserCenterActivityTest.signIn("xiaoming", "xm123456");
        Robolectric.buildActivity(HistoryAndFavoriteActivity.class).setup();
        waitFor(() -> sourceId(context, "http://a.example/") != null && sourceId(context, "http://b.example/") != null);
        StringBuilder server = new StringBuilder();
        // Reads the account's copy straight from the server, so the check does not rely on the
        // local table.
        BookmarkSyncClient.downloadBookmarks(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                server.append(response.body());
            }
        });
        waitFor(() -> server.length() > 0);
        // each link of the server's copy reads title, then url
        String links = server.toString();
        // "[^{}]*" stops a match from crossing a brace, so each title and its URL must sit in the
        // same object, in that order.
        assertTrue(links, links.matches(".*甲[^{}]*http://a\\.example/.*") && links.matches(".*乙[^{}]*http://b\\.example/.*"));
    }

    private static int count(Context context, String selection) {
        Cursor c = context.getContentResolver().query(BrowserContract.Bookmarks.CONTENT_URI,
                new String[]{"_id"}, selection, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void bookmarkSavedAfterAReorderReachesTheAccountsCopy() {
        Context context = UserCenterActivityTest.signIn("xiaoming", "xm123456").getApplicationContext();
        BookmarkSyncOrSave.addBookmarkNow(context, "http://a.example/", "甲", "10000", "root");
        BookmarkSyncOrSave.addBookmarkNow(context, "http://b.example/", "乙", "10000", "root");
        // Both rows must hold a real server id first, since a sourceid of -1 is counted as not yet
        // uploaded here.
        waitFor(() -> count(context, "sourceid is null or sourceid = -1") == 0);
        ListView list = (ListView) Robolectric.buildActivity(HistoryAndFavoriteActivity.class).setup().get()
                .findViewById(R.id.bookmark_listview);
        // Waits until the list holds both bookmarks besides its header rows.
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
        ((BookmarkAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).drop(0, 1);
        // The reorder leaves exactly one row with sourceid -1. The test waits for that before
        // saving again.
        waitFor(() -> count(context, "sourceid = -1") == 1);
        // as the menu's add-favourite popup saves it: with the time of saving
        BookmarkSyncOrSave.addBookmarkNow(context, "http://c.example/", "丙", "" + System.currentTimeMillis(), "root");
        waitFor(() -> sourceId(context, "http://c.example/") != null);
        assertNotNull(sourceId(context, "http://c.example/"));
    }

    @Test
    public void refusedUploadEndsTheSyncAsFailed() {
        // Records the what code of every message the sync sends to its handler.
        List<Integer> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        };
        BookmarkSyncStarter starter = new BookmarkSyncStarter(RuntimeEnvironment.getApplication(), handler);
        // A response whose status is "false" is fed straight to the upload callback, with no
        // network involved. The sync must then send exactly one message, with what 1.
        starter.uploadCallback.onSuccess(Response.success(
                JSON.parseObject("{\"status\":\"false\",\"msg\":\"上传失败\"}"), null, null));
        waitFor(() -> !got.isEmpty());
        assertEquals("[1]", got.toString());
    }
}
