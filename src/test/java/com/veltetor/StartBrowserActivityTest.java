package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.veltetor.webframe.Controller;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** The start: from the launcher the browser shows its home page; given a URL, its tab loads it. */
@RunWith(RobolectricTestRunner.class)
public class StartBrowserActivityTest {

    @BeforeClass
    public static void startServers() {
        StandInServer.start();
    }

    @Before
    public void freshProcess() {
        AppLauncher.freshProcess();
    }

    @Test
    public void launcherShowsTheHomePage() {
        Controller controller = AppLauncher.launch(null).getController();
        assertTrue(controller.getUi().isHomePageShowing());
    }

    @Test
    public void viewIntentLoadsItsUrlInTheTab() {
        Controller controller = AppLauncher.launch("http://example.com/page.html").getController();
        assertFalse(controller.getUi().isHomePageShowing());
        assertEquals("http://example.com/page.html", shadowOf(controller.getCurrentWebView()).getLastLoadedUrl());
    }
}
