package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import com.veltetor.search.suggest.Suggestion;

import java.time.Duration;

/**
 * URL entry: pick a search engine and search text; the text joins the input history, and on the
 * results page the entry shows the keyword taken from the URL. Deleting an input record, sharing
 * from the entry and the arrow of an app suggestion.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlEnterTest extends AppTestBase {

    /** Lets the main looper and the loaders' background work run. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
    }

    /**
     * Opens the entry again as the bar's tap does; the bar itself drops a tap that comes within a
     * second of wall-clock time after the last one.
     */
    private static void reopen(BrowserActivity browser) throws InterruptedException {
        browser.showBrowserUrlPage(false);
        idle();
    }

    /** Taps the list row whose suggestion has this title. */
    private static void tap(AbsListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Suggestion && title.equals(((Suggestion) item).getTitle())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + title);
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

        // The text joins the input history, listed when the entry opens again.
        reopen(browser);
        assertNotNull(findText(browser.findViewById(R.id.url_enter_pager), "hello world"));

        // A chosen app or site suggestion is recorded with its address, which its record opens again.
        String[][] chosen = {{"天气", "天气通", "http://app.vendor.example/qqstore/detail/com.example.weather.html"},
                {"新闻", "新闻", "http://m.news.example/"}};
        for (String[] pick : chosen) {
            ((TextView) browser.findViewById(R.id.url)).setText(pick[0]);
            idle();
            tap((AbsListView) browser.findViewById(R.id.url_tip_listview), pick[1]);
            idle();
            reopen(browser);
            browser.getController().getCurrentWebView().loadUrl("about:blank");
            tap((AbsListView) browser.findViewById(R.id.urlenter_list), pick[1]);
            idle();
            assertEquals(pick[2], shadowOf(browser.getController().getCurrentWebView()).getLastLoadedUrl());
            reopen(browser);
        }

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

    @Test
    public void longPressDeletesAnInputRecord() throws Exception {
        BrowserActivity browser = AppLauncher.launch(null);
        browser.findViewById(R.id.home_urlbar).findViewById(R.id.urlbar_urltext).performClick();
        idle();
        ((TextView) browser.findViewById(R.id.url)).setText("hello world");
        browser.findViewById(R.id.browser_go_btn).performClick();
        idle();
        reopen(browser);
        AbsListView inputs = (AbsListView) browser.findViewById(R.id.urlenter_list);
        assertNotNull(findText(inputs, "hello world"));
        inputs.getChildAt(0).performLongClick();
        shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView().performClick();
        idle();
        assertNull(findText(inputs, "hello world"));
    }

    /** A WebView whose page title is not its address, as on a device. */
    @Implements(WebView.class)
    public static class TitledWebView extends ShadowWebView {
        @Implementation
        protected String getTitle() {
            return "Page title";
        }
    }

    @Test
    @Config(shadows = TitledWebView.class)
    public void shareSendsThePageTitleAndAddress() throws Exception {
        BrowserActivity browser = AppLauncher.launch("http://m.news.example/");
        WebView webView = browser.getController().getCurrentWebView();
        browser.showBrowserUrlPage(false, webView.getUrl(), webView.getTitle());
        idle();
        browser.findViewById(R.id.urlenter_share).performClick();
        idle();
        browser.findViewById(R.id.share_system).performClick();
        Intent sent = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Page titlehttp://m.news.example/", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static View appRowArrow(View view) {
        return find(view, v -> v.getId() == R.id.icon2 && v.getTag() instanceof Suggestion
                && ((Suggestion) v.getTag()).getType() == 7);
    }

    @Test
    public void arrowOnAnAppSuggestionPutsItsNameInTheBox() throws Exception {
        BrowserActivity browser = AppLauncher.launch(null);
        browser.findViewById(R.id.home_urlbar).findViewById(R.id.urlbar_urltext).performClick();
        idle();
        TextView box = (TextView) browser.findViewById(R.id.url);
        box.setText("天气");
        idle();
        appRowArrow(browser.getWindow().getDecorView()).performClick();
        assertEquals("天气通", box.getText().toString());
    }
}
