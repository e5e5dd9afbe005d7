/*
 * ChannelActivity, the channel editor, is tested in two ways. One test reaches it from the
 * browser's news panel and follows the result back to the tab strip; the other builds it directly
 * and taps a channel twice. Both move a channel from the other grid to the user's grid with an
 * item click. The inherited waitFor polls until the grids, the saved channel list or the tabs
 * change, because these updates are not finished when the click returns.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.veltetor.module.news.channel.ChannelActivity;
import com.veltetor.module.news.channel.ChannelItem;
import com.veltetor.module.news.channel.ChannelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Editing the news channels: "+" opens the editor, a channel taken from "more" is saved last and gets a tab. */
@RunWith(RobolectricTestRunner.class)
public class NewsChannelEditTest extends AppTestBase {

    private static String lastTitle(List<ChannelItem> channels) {
        // Returns the last title. An empty list would make get(-1) throw.
        return channels.get(channels.size() - 1).getTitle();
    }

    @Test
    public void addedChannelIsSavedAtTheEndAndShownAsATab() {
        BrowserActivity browser = AppLauncher.launch(null);
        NewsListTest.expandNews(browser);
        browser.findViewById(R.id.add_iv).performClick();
        // The "+" button starts the editor for a result. The same intent builds the editor, so it
        // runs with the browser's extras, and later carries the result back.
        ShadowActivity.IntentForResult request = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(ChannelActivity.class.getName(), request.intent.getComponent().getClassName());

        ActivityController<ChannelActivity> editor = Robolectric.buildActivity(ChannelActivity.class, request.intent).setup();
        AdapterView<?> others = (AdapterView<?>) editor.get().findViewById(R.id.otherGridView);
        waitFor(() -> others.getChildCount() > 0);
        String added = ((TextView) others.getChildAt(0).findViewById(R.id.text_item)).getText().toString();
        // The count is taken before the click so the move can be seen as a drop in this grid.
        int others0 = others.getCount();
        others.performItemClick(others.getChildAt(0), 0, 0);
        waitFor(() -> others.getCount() < others0);
        editor.get().findViewById(R.id.finish).performClick();
        assertTrue(editor.get().isFinishing());
        // The editor is finished and then paused, and the saved user channels are polled until the
        // picked title comes last.
        editor.pause();
        waitFor(() -> added.equals(lastTitle(ChannelManager.getInstance().loadUserChannels())));
        assertEquals(added, lastTitle(ChannelManager.getInstance().loadUserChannels()));

        Intent result = shadowOf(editor.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).getResultCode());
        // The editor's own result intent and RESULT_OK go back to the browser, which must then
        // show the channel as the last tab.
        shadowOf(browser).receiveResult(request.intent, Activity.RESULT_OK, result);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) browser.findViewById(R.id.pager_sliding_tab)).getChildAt(0);
        List<String> titles = new java.util.ArrayList<>();
        waitFor(() -> {
            // The list is cleared on each poll so titles from earlier rounds do not pile up.
            titles.clear();
            NewsListTest.texts(tabs, titles);
            return added.equals(titles.get(titles.size() - 1));
        });
        assertEquals(added, titles.get(titles.size() - 1));
    }

    @Test
    public void quickSecondTapMovesTheChannelOnce() {
        // The "channel" extra set to CHANEL_MANAGE opens the editor without going through the
        // browser.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class)
                .putExtra("channel", ChannelActivity.CHANEL_MANAGE);
        ChannelActivity editor = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
        AdapterView<?> mine = (AdapterView<?>) editor.findViewById(R.id.userGridView);
        AdapterView<?> others = (AdapterView<?>) editor.findViewById(R.id.otherGridView);
        waitFor(() -> others.getChildCount() > 0);
        int mine0 = mine.getCount();
        int others0 = others.getCount();
        // Two clicks on the first child with no wait between them. Exactly one channel may move:
        // the user's grid grows by one and the other grid shrinks by one.
        others.performItemClick(others.getChildAt(0), 0, 0);
        others.performItemClick(others.getChildAt(0), 0, 0);
        waitFor(() -> others.getCount() < others0);
        assertEquals(mine0 + 1, mine.getCount());
        assertEquals(others0 - 1, others.getCount());
    }
}
