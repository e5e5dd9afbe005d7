package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.server.StandInServer;

/**
 * URL entry: pick a search engine and search text; the text joins the input history, and on the
 * results page the entry shows the keyword taken from the URL.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlEnterTest {

    @BeforeClass
    public static void startServers() {
        StandInServer.start();
    }

    /** Lets the main looper and the loaders' background work run. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void searchWithChosenEngineAndRecordInput() throws Exception {
        BrowserActivity browser = AppLauncher.launch(null);
        browser.findViewById(R.id.home_urlbar).findViewById(R.id.urlbar_urltext).performClick();
        idle();
        View page = browser.findViewById(R.id.brosersearch_wholelayout);
        assertTrue(page.isShown());

        page.findViewById(R.id.enter_icon_ll).performClick();
        AbsListView engines = (AbsListView) browser.findViewById(R.id.search_engine_grid);
        engines.performItemClick(engines.getChildAt(2), 2, 2);
        ((TextView) page.findViewById(R.id.url)).setText("hello world");
        idle();
        page.findViewById(R.id.browser_go_btn).performClick();
        idle();
        assertEquals("https://m.so.com/s?q=hello+world",
                shadowOf(browser.getController().getCurrentWebView()).getLastLoadedUrl());

        // The text joins the input history, listed when the entry opens again from the home page.
        browser.findViewById(R.id.home_urlbar).findViewById(R.id.urlbar_urltext).performClick();
        idle();
        assertTrue(showsText(browser.findViewById(R.id.url_enter_pager), "hello world"));
        browser.hideBrowserUrlPage();

        // On the results page the entry reopens with the keyword taken from the URL.
        WebView webView = browser.getController().getCurrentWebView();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://m.so.com/s?q=hello+world", null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://m.so.com/s?q=hello+world");
        BrowserActivityTest.stayOn(webView, "https://m.so.com/s?q=hello+world");
        // What the title bar's click hands on (the WebView shadow has no back/forward entries to read).
        browser.showBrowserUrlPage(false, webView.getUrl(), "results");
        idle();
        assertEquals("hello world", ((TextView) browser.findViewById(R.id.url)).getText().toString());
    }
}
