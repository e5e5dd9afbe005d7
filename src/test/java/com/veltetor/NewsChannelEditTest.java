package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.veltetor.module.news.channel.ChannelActivity;
import com.veltetor.module.news.channel.ChannelItem;
import com.veltetor.module.news.channel.ChannelManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;


import standin.server.StandInServer;

/** Editing the news channels: "+" opens the editor, a channel taken from "more" is saved last and gets a tab. */
@RunWith(RobolectricTestRunner.class)
public class NewsChannelEditTest {

    @BeforeClass
    public static void startServers() {
        StandInServer.start();
    }

    /** A fresh install: the settings object the app keeps statically may come from an earlier test. */
    @Before
    public void freshSettings() {
        AppLauncher.freshProcess();
    }

    @Test
    public void addedChannelIsSavedAtTheEndAndShownAsATab() {
        BrowserActivity browser = AppLauncher.launch(null);
        ((SlidingUpPanelLayout) browser.findViewById(R.id.sliding_up_panel_layout)).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        NewsListTest.waitFor(() -> false);
        browser.findViewById(R.id.add_iv).performClick();
        ShadowActivity.IntentForResult request = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(ChannelActivity.class.getName(), request.intent.getComponent().getClassName());

        ActivityController<ChannelActivity> editor = Robolectric.buildActivity(ChannelActivity.class, request.intent).setup();
        AdapterView<?> others = (AdapterView<?>) editor.get().findViewById(R.id.otherGridView);
        NewsListTest.waitFor(() -> others.getChildCount() > 0);
        String added = ((TextView) others.getChildAt(0).findViewById(R.id.text_item)).getText().toString();
        others.performItemClick(others.getChildAt(0), 0, 0);
        NewsListTest.waitFor(() -> false);
        editor.get().findViewById(R.id.finish).performClick();
        assertTrue(editor.get().isFinishing());
        editor.pause();
        NewsListTest.waitFor(() -> false);

        List<ChannelItem> saved = ChannelManager.getInstance().loadUserChannels();
        assertEquals(added, saved.get(saved.size() - 1).getTitle());

        Intent result = shadowOf(editor.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).getResultCode());
        shadowOf(browser).receiveResult(request.intent, Activity.RESULT_OK, result);
        NewsListTest.waitFor(() -> false);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) browser.findViewById(R.id.pager_sliding_tab)).getChildAt(0);
        List<String> titles = new java.util.ArrayList<>();
        NewsListTest.texts(tabs, titles);
        assertEquals(added, titles.get(titles.size() - 1));
    }
}
