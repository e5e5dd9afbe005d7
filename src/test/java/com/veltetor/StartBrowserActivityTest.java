/*
 * Checks how the browser starts. With no URL it shows the home page, and with a URL the current
 * tab loads it. A controller taken before the delayed start is still the one serving afterwards. A
 * splash ad fetched on one launch appears after the next process start.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.veltetor.webframe.Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.server.StandInServer;

/**
 * The start: from the launcher the browser shows its home page; given a URL, its tab loads it.
 * The splash ad fetched on one start shows on the next.
 */
@RunWith(RobolectricTestRunner.class)
public class StartBrowserActivityTest extends AppTestBase {

    @Test
    public void launcherShowsTheHomePage() {
        // launch(null) stands for a start from the launcher, with no URL in the intent.
        Controller controller = AppLauncher.launch(null).getController();
        assertTrue(controller.getUi().isHomePageShowing());
    }

    @Test
    public void viewIntentLoadsItsUrlInTheTab() {
        Controller controller = AppLauncher.launch("http://example.com/page.html").getController();
        assertFalse(controller.getUi().isHomePageShowing());
        assertEquals("http://example.com/page.html", shadowOf(controller.getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void controllerAskedForBeforeTheDeferredStartIsTheOneThatStarts() {
        // The controller is taken right after open, before the main looper is advanced 400 ms to
        // let the delayed start run.
        BrowserActivity browser = AppLauncher.open(null);
        Controller early = browser.getController();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertSame(early, browser.getController());
        assertTrue(early.getUi().isHomePageShowing());
        // one bottom bar, not a second one laid over the first
        View root = browser.getWindow().getDecorView();
        View menu = root.findViewById(R.id.btn_show_menu);
        // No second view under the window carries the menu button's id, so the start added a
        // single bottom bar.
        assertNull(find(root, v -> v.getId() == R.id.btn_show_menu && v != menu));
    }

    @Test
    public void secondLaunchShowsTheSplashAdAndItsPageOnTap() {
        AppLauncher.launch(null);
        AppLauncher.freshProcess();
        BrowserActivity browser = AppLauncher.open(null);
        View splash = browser.findViewById(R.id.open_screen_container);
        assertTrue(splash.isShown());
        assertNotNull(((ImageView) browser.findViewById(R.id.open_screen_image)).getDrawable());
        assertTrue(StandInServer.start().requests().contains("CONNECT backend.example:443"));

        splash.performClick();
        assertFalse(splash.isShown());
        Intent page = shadowOf(browser).getNextStartedActivity();
        // Tapping the splash hides it and starts an activity for the ad's page.
        assertEquals("http://m.portal.example/huodong/kaiping.html", page.getDataString());
    }
}
