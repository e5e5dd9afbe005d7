/*
 * Robolectric tests of the browser's tab rules, driven through the Controller of a freshly set-up
 * BrowserActivity. Each test starts from the one home tab that the activity shows at launch. It
 * adds tabs with openTab, then lets the main looper run for half a second so that posted tab work
 * settles before the assertions.
 */
package com.veltetor.webframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.veltetor.AppTestBase;
import com.veltetor.BrowserActivity;
import com.veltetor.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The tab rules under the browser: which tab is current after a close, where a new link goes. */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest extends AppTestBase {

    private Controller controller;

    @Before
    public void startBrowser() throws Exception {
        // ACTION_MAIN carries no URL, and the tests expect the browser to start with only its home
        // tab.
        controller = Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_MAIN))
                .setup().get().getController();
        idle();
    }

    private static void idle() {
        // idleFor moves the main looper's clock ahead by 500 ms and runs tasks that fall due in
        // that window, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private Tab open(String url, Tab parent) {
        Tab tab = controller.openTab(url, parent, false, false);
        idle();
        return tab;
    }

    @Test
    public void closingTheCurrentTabGoesToItsParentThenANeighbourThenANewHomeTab() {
        Tab home = controller.getCurrentTab();
        Tab a = open("http://example.com/a", home);
        Tab b = open("http://example.com/b", home);
        // c is a child of a, while a and b are children of home; these links are the parents that
        // the close rules follow.
        Tab c = open("http://example.com/c", a);

        controller.setActiveTab(c);
        controller.closeCurrentTab();
        // c's parent a is still open, so closing c makes a current.
        assertSame(a, controller.getCurrentTab());

        // a's parent is open: back to it, not to the neighbour b.
        controller.closeCurrentTab();
        assertSame(home, controller.getCurrentTab());

        // No parent: the next tab, and for the last tab the one before it.
        controller.closeCurrentTab();
        assertSame(b, controller.getCurrentTab());
        controller.closeCurrentTab();
        // Closing b, the only tab left, does not leave the browser empty: a new home tab appears
        // at position 0.
        assertEquals(1, controller.getTabManager().getTabCount());
        Tab fresh = controller.getCurrentTab();
        assertNotSame(b, fresh);
        assertTrue(fresh.isHomePage());
        assertEquals(0, controller.getTabManager().getCurrentPosition());
    }

    @Test
    public void aNewLinkOnTheHomePageOpensInTheSameTab() {
        Tab home = controller.getCurrentTab();
        // A VIEW intent that arrives while the current tab shows the home page loads the URL in
        // that tab instead of opening another.
        controller.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/x")));
        idle();
        assertEquals(1, controller.getTabManager().getTabCount());
        assertSame(home, controller.getCurrentTab());
        // The WebView shadow records the last URL passed to loadUrl.
        assertEquals("http://example.com/x", shadowOf(home.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void restoredTabsComeBackWithTheSameOneInFront() {
        Tab home = controller.getCurrentTab();
        open("http://example.com/same", home);
        // Two tabs share one URL and the second becomes current, so the restore must tell them
        // apart by position. With home at 0, the current tab must come back at 2 of 3.
        controller.setActiveTab(open("http://example.com/same", home));
        Bundle state = new Bundle();
        // setup(state) passes this bundle to the new activity as its saved state, through create
        // and restore.
        controller.onSaveState(state);
        Controller restored = Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_MAIN))
                .setup(state).get().getController();
        idle();
        assertEquals(3, restored.getTabManager().getTabCount());
        assertEquals(2, restored.getTabManager().getCurrentPosition());
    }

    @Test
    public void privateBrowsingMakesNewTabsIncognitoAndIsRemembered() {
        // The setting is stored under InPrivate in PreferenceHelper's preferences, so the test
        // turns it off again before the end.
        BrowserSettings.setPrivateBrowsing(true);
        Tab tab = open("http://example.com/secret", controller.getCurrentTab());
        assertTrue(tab.isIncognito());
        assertTrue(PreferenceHelper.getBoolean2("InPrivate", false));
        BrowserSettings.setPrivateBrowsing(false);
        // The child of an incognito tab opens as a normal tab once the setting is off, so
        // incognito follows the setting, not the parent.
        assertFalse(open("http://example.com/open", tab).isIncognito());
    }

    @Test
    public void fontSizeAndNoImageSettingsReachOpenAndNewTabs() {
        WebView open = controller.getCurrentWebView();
        // The preferences are written directly, not through a settings screen, so the Controller
        // must react to changes in them.
        PreferenceHelper.getSharedPreferences().edit().putString("FontSize", "1")
                .putBoolean("NoChartPatterns", true).commit();
        idle();
        WebView fresh = open("http://example.com/new", controller.getCurrentTab()).getWebView();
        // FontSize "1" must give a text zoom of 85, both in the tab already open and in one opened
        // afterwards.
        assertEquals(85, open.getSettings().getTextZoom());
        assertEquals(85, fresh.getSettings().getTextZoom());
        // NoChartPatterns set to true turns off automatic image loading in new tabs.
        assertFalse(fresh.getSettings().getLoadsImagesAutomatically());
    }
}
