package com.veltetor.browser.bookmark.syncbookmark;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.veltetor.browser.BrowserContract;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * Saving bookmarks: one row per URL, a taken title gets "(n)", and the store fills the account:
 * the current one (logged out: "vendor"), news favourites "2345".
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkSyncOrSaveTest {

    @BeforeClass
    public static void startServers() {
        StandInServer.start();
    }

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
        BookmarkSyncOrSave.addBookmarkNow(context, "http://a.example/", "Again", "10000", "root");
        BookmarkSyncOrSave.addBookmarkNow(context, "http://b.example/", "News", "10000", "root");
        BookmarkSyncOrSave.addBookmarkNow(context, "http://c.example/", "News", "10000", "root");
        BookmarkSyncOrSave.addBookmarkNow(context, "http://d.example/", "Story", "10000", "news_collect");
        assertEquals("News/vendor;News(1)/vendor;News(2)/vendor;Story/2345;", rows(context));
    }
}
