/*
 * Seeds the read-mark string in the default shared preferences, loads it through the ReadTagStore
 * singleton, adds marks, saves, and checks the stored string. The same preference key links
 * loading and saving across restarts.
 */
package com.veltetor.module.news.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The read marks of news rows: kept across restarts, the oldest hundred dropped past 300. */
@RunWith(RobolectricTestRunner.class)
public class ReadTagStoreTest {

    @Test
    public void savedMarksLoadBackAndTheOldestHundredGoPastThreeHundred() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The empty entries between and after commas are skipped on load, which leaves two marks,
        // a and b.
        prefs.edit().putString("newsreadtag", "a,,b,").commit();
        ReadTagStore store = ReadTagStore.getInstance();
        List<String> tags = store.load(context);
        assertEquals(2, tags.size());
        assertTrue(store.isRead("b"));

        for (int i = 0; i < 299; i++) {
            store.markRead("row" + i);
        }
        // Trace: 2 loaded marks plus 299 new ones make 301, and the repeated row5 adds nothing.
        // Saving drops the oldest hundred (a, b and row0 to row97), which leaves row98 to row298:
        // 201 entries.
        store.markRead("row5");
        store.save(context);

        String saved = prefs.getString("newsreadtag", "");
        assertEquals(201, saved.split(",").length);
        assertTrue(saved.startsWith("row98,"));
        // The marks in memory are trimmed as well, not only the saved string.
        assertFalse(store.isRead("a"));
        assertTrue(store.isRead("row298"));
    }
}
