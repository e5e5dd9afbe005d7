/*
 * Drives the favourites and history screen through Robolectric. History rows and bookmarks are
 * written to the content providers first, and the activity is then built. Work is let through with
 * idle(), and the results are read back both from the views and from the bookmarks table. Page 1
 * of the pager shows history and page 0 shows favourites. Bookmark rows are found by walking up
 * from their title's text view.
 */
package com.veltetor.browser.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.AppTestBase;
import com.veltetor.R;
import com.veltetor.browser.BrowserContract;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncOrSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The favourites/history screen: a visited page is starred into the favourites; a favourite is edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndFavoriteActivityTest extends AppTestBase {

    /**
     * Advances about one second of main-looper time in ten steps, sleeping 20 ms in real time
     * between steps. Posted UI work runs, and work on other threads can deliver its results in the
     * meantime.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Inserts one history row with the current time and a single visit through the history content
     * URI.
     */
    private static void visit(String url, String title) {
        ContentValues visit = new ContentValues();
        visit.put("url", url);
        visit.put("title", title);
        visit.put("date", System.currentTimeMillis());
        visit.put("visits", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(BrowserContract.History.CONTENT_URI, visit);
    }

    @Test
    public void starInHistoryAddsFavourite() throws Exception {
        visit("http://visited.example/page", "Visited page");

        HistoryAndFavoriteActivity activity = Robolectric.buildActivity(HistoryAndFavoriteActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        View row = findText(activity.getWindow().getDecorView(), "Visited page");
        assertNotNull(row);
        View item = row;
        // Climbs from the title text to the first ancestor that contains the star button of its
        // row.
        while (item.findViewById(R.id.star_right_layout) == null) {
            item = (View) item.getParent();
        }
        item.findViewById(R.id.star_right_layout).performClick();
        idle();

        Cursor c = activity.getContentResolver().query(BrowserContract.Bookmarks.CONTENT_URI,
                new String[]{"title", "deleted"}, "url = ?", new String[]{"http://visited.example/page"}, null);
        // Exactly one bookmark row exists for the visited URL after the star click.
        assertEquals(1, c.getCount());
        c.close();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        idle();
        // Back on page 0, the favourites list shows the page that was just starred.
        assertNotNull(findText(activity.getWindow().getDecorView(), "Visited page"));
    }

    @Test
    public void historySelectAllThenUnselectAll() throws Exception {
        visit("http://visited.example/a", "a");
        visit("http://visited.example/b", "b");
        HistoryAndFavoriteActivity activity = Robolectric.buildActivity(HistoryAndFavoriteActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        // Nothing in the screen calls historyManager, so the test enters the manage state itself.
        activity.historyManager();
        TextView left = (TextView) activity.findViewById(R.id.activity_hf_left);
        TextView delete = (TextView) activity.findViewById(R.id.activity_hf_delete);
        // The first click selects both history rows: the button now offers unselect-all, and the
        // delete label counts 2.
        left.performClick();
        assertEquals(HistoryAndFavoriteActivity.UNSELECT_ALL, left.getText().toString());
        assertEquals("删除(2)", delete.getText().toString());
        // A second click clears the selection, so the label goes back to select-all and delete is
        // disabled.
        left.performClick();
        assertEquals(HistoryAndFavoriteActivity.SELECT_ALL, left.getText().toString());
        assertFalse(delete.isEnabled());
    }

    /**
     * Lists bookmark rows with a null sourceid, in insertion order, as "title/deleted;". A
     * soft-deleted row still appears, with flag 1.
     */
    private static String bookmarks(HistoryAndFavoriteActivity activity) {
        StringBuilder out = new StringBuilder();
        Cursor c = activity.getContentResolver().query(BrowserContract.Bookmarks.CONTENT_URI,
                new String[]{"title", "deleted"}, "sourceid is null", null, "_id");
        while (c.moveToNext()) {
            out.append(c.getString(0)).append('/').append(c.getInt(1)).append(';');
        }
        c.close();
        return out.toString();
    }

    /**
     * Climbs to the direct child of the ListView, because getPositionForView only accepts such a
     * child.
     */
    private static View row(HistoryAndFavoriteActivity activity, String title) {
        View view = findText(activity.getWindow().getDecorView(), title);
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Calls the list's long-click listener directly, then clicks the chosen option in the dialog
     * it opened.
     */
    private static void longPressAndPick(HistoryAndFavoriteActivity activity, String title, int choice) throws Exception {
        View item = row(activity, title);
        ListView list = (ListView) item.getParent();
        int position = list.getPositionForView(item);
        list.getOnItemLongClickListener().onItemLongClick(list, item, position, list.getItemIdAtPosition(position));
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        idle();
    }

    /**
     * Reads the titles in adapter order and skips positions whose item is null, such as header
     * rows.
     */
    private static String listed(HistoryAndFavoriteActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.bookmark_listview)).getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null) {
                out.append(((BookmarkEntity) adapter.getItem(i)).getTitle()).append(';');
            }
        }
        return out.toString();
    }

    @Test
    public void draggedBookmarkKeepsItsNewPlace() throws Exception {
        for (String title : new String[]{"A", "B", "C"}) {
            // Saved in the order A, B, C, which the first check expects the list to show.
            BookmarkSyncOrSave.addBookmarkNow(RuntimeEnvironment.getApplication(), "http://" + title + ".example/", title, "10000", "root");
        }
        HistoryAndFavoriteActivity activity = Robolectric.buildActivity(HistoryAndFavoriteActivity.class).setup().get();
        idle();
        assertEquals("A;B;C;", listed(activity));
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.bookmark_listview)).getAdapter();
        // The list may wrap the bookmark adapter to add header views; drop lives on the inner
        // adapter.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        ((BookmarkAdapter) adapter).drop(0, 2);
        // drop(0, 2) moved A from the top to the third place, giving B;C;A. Idling lets the new
        // order be stored.
        idle();

        // A fresh activity reads the store again, so this checks the saved order and not the old
        // adapter's memory.
        HistoryAndFavoriteActivity reopened = Robolectric.buildActivity(HistoryAndFavoriteActivity.class).setup().get();
        idle();
        assertEquals("B;C;A;", listed(reopened));
    }

    @Test
    public void bookmarkEditedAndDeletedFromItsMenu() throws Exception {
        BookmarkSyncOrSave.addBookmarkNow(RuntimeEnvironment.getApplication(), "http://keep.example/", "Keep", "10000", "root");
        BookmarkSyncOrSave.addBookmarkNow(RuntimeEnvironment.getApplication(), "http://gone.example/", "Gone", "10000", "root");
        HistoryAndFavoriteActivity activity = Robolectric.buildActivity(HistoryAndFavoriteActivity.class).setup().get();
        idle();

        // The edit option opens a second dialog with the name field and a done button.
        longPressAndPick(activity, "Keep", R.id.bookmark_choose_ed);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.marks_name_editText)).setText("Kept");
        edit.findViewById(R.id.donebutton).performClick();
        idle();

        longPressAndPick(activity, "Gone", R.id.bookmark_choose_del);
        // The edited row keeps its place with the new title. The deleted row stays in the table
        // with deleted set to 1.
        assertEquals("Kept/0;Gone/1;", bookmarks(activity));
        // The soft-deleted bookmark is no longer shown in the list.
        assertNull(findText(activity.getWindow().getDecorView(), "Gone"));
        assertNotNull(findText(activity.getWindow().getDecorView(), "Kept"));
    }
}
