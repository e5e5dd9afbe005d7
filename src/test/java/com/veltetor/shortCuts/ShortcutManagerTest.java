/*
 * Robolectric tests for home-screen shortcuts and the quick-search page BaiduActivity. The setup
 * test watches the application's sent broadcasts for launcher install-shortcut intents and
 * collects the class each shortcut launches. The search tests type or hand over a query and check
 * the intent the page starts.
 */
package com.veltetor.shortCuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.veltetor.AppContext;
import com.veltetor.AppTestBase;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.StartBrowserActivity;
import com.veltetor.search.suggest.TextSuggestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Home-screen shortcuts: the app and the quick-search page are added; a search there opens the browser. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutManagerTest extends AppTestBase {

    @Test
    public void setupAddsTheAppAndSearchShortcuts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setStartupFlag(true); // the first start of the process
        ShortcutManager.setupShortcuts(app);
        List<String> added = new ArrayList<>();
        // Shortcuts arrive after setupShortcuts returns, so each poll rebuilds the list from all
        // broadcasts sent so far. Clearing it first keeps earlier polls from counting one shortcut
        // twice.
        waitFor(() -> {
            added.clear();
            for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
                if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
                    Intent target = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                    added.add(target.getComponent().getClassName());
                }
            }
            // The condition is at least two, not exactly two, so extra shortcuts do not stall the
            // wait; the contains checks below pick out the two expected.
            return added.size() >= 2;
        });
        assertTrue(added.contains(StartBrowserActivity.class.getName()));
        assertTrue(added.contains(BaiduActivity.class.getName()));
    }

    @Test
    public void quickSearchSubmitsTheQueryToTheBrowser() {
        BaiduActivity page = Robolectric.buildActivity(BaiduActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.baidu_backedittext)).setText("weather today");
        // A plain click with no idling: the browser intent must be started inside the click
        // handler.
        page.findViewById(R.id.baidu_button).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString(), open.getDataString().contains("weather"));
        // After handing the query to the browser, the page finishes itself.
        assertTrue(page.isFinishing());
    }

    @Test
    public void quickSearchHistoryWordSearchesIt() {
        BaiduActivity page = Robolectric.buildActivity(BaiduActivity.class).setup().get();
        TextSuggestion word = new TextSuggestion();
        word.title = "weather today";
        // onAction is called directly with a TextSuggestion whose title is the word, and it must
        // search that title.
        page.onAction(word);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertTrue(open.getDataString(), open.getDataString().contains("weather"));
    }
}
