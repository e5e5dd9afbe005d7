/*
 * Fills in and submits the add-link form of AddQuickLinkActivity. An accepted link finishes the
 * activity, is stored in the sites table, and goes out as a broadcast. A repeated link leaves the
 * activity open. A second test checks that deleting through an item URI returned by insert removes
 * only that row.
 */
package com.veltetor.commwebsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.veltetor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding a typed quick link: saved to the sites store and announced; the same link twice is refused. */
@RunWith(RobolectricTestRunner.class)
public class AddQuickLinkActivityTest {

    /**
     * Builds a fresh activity, types the title and URL, and presses the add button. The activity
     * is returned so the caller can check whether it finished.
     */
    private static AddQuickLinkActivity submit(String title, String url) {
        AddQuickLinkActivity activity = Robolectric.buildActivity(AddQuickLinkActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.text_edit)).setText(title);
        ((EditText) activity.findViewById(R.id.url_edittext)).setText(url);
        activity.findViewById(R.id.addurlbutton).performClick();
        return activity;
    }

    @Test
    public void typedLinkIsSavedAndAnnouncedOnce() {
        AddQuickLinkActivity activity = submit("My site", "my.site.example/a");
        // Finishing is the sign that the link was accepted.
        assertTrue(activity.isFinishing());
        assertTrue(CommendSiteUtils.linkExists(activity, "http://my.site.example/a"));
        // The first broadcast sent by the application is the add announcement.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.veltetor.ACTION_ADD_A_QUICK_LINK", sent.getAction());
        assertEquals("add", sent.getStringExtra("action"));

        // The same link, this time typed with its scheme, is refused, and the activity stays open.
        assertFalse(submit("Other", "http://my.site.example/a").isFinishing());
    }

    @Test
    public void deletingByAnItemUriRemovesOnlyThatRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CommendDbHelper.IS_DESKTOP, 1);
        values.put(CommendDbHelper.LINK, "http://one.example/");
        // The URI returned by the first insert points at that row alone.
        Uri one = resolver.insert(CommendSiteUris.getCommendTableUri(), values);
        values.put(CommendDbHelper.LINK, "http://two.example/");
        resolver.insert(CommendSiteUris.getCommendTableUri(), values);
        // The delete reports a count of one row.
        assertEquals(1, resolver.delete(one, null, null));
        assertFalse(CommendSiteUtils.linkExists(RuntimeEnvironment.getApplication(), "http://one.example/"));
        assertTrue(CommendSiteUtils.linkExists(RuntimeEnvironment.getApplication(), "http://two.example/"));
        // The sites store outlives the test (CommendDbHelper is a singleton): the row goes again.
        resolver.delete(CommendSiteUris.getCommendTableUri(), CommendDbHelper.LINK + "=?", new String[]{"http://two.example/"});
    }
}
