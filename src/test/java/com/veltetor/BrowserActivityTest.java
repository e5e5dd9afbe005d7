package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veltetor.browser.BrowserContract;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncOrSave;
import com.veltetor.database.AdBlockRuleDatabase;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.homepages.model.GovInteraction;
import com.veltetor.homepages.weather.WeatherBridgeForWebView;
import com.veltetor.js.adblock.AdBlockApiForJs;
import com.veltetor.setting.BuildConfigActivity;
import com.veltetor.setting.SettingsActivity;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.view.SimpleNavTabView;
import com.veltetor.webframe.Controller;
import com.veltetor.webframe.Tab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The browser's jobs, driven through the views a user taps. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest extends AppTestBase {

    /**
     * Moves the main looper's clock on by millis and runs every task that falls due, including the
     * app's delayed posts; it does not wait for the app's own background threads.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Looks the view up below root and fails with its id if it is absent, then taps it and lets
     * 400 ms of looper time pass, so the menu's open or close animation and the posted handlers
     * have run before the next step.
     */
    private static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("view " + id, view);
        view.performClick();
        idle(400);
        sleep(160); // the menu drops taps that come within 150 ms (of real time) of the last
    }

    /** The engine enters url in its history and reports the load (WebView events are fired by hand). */
    private static void pageLoaded(WebView webView, String url) {
        // The entry goes into the shadow's history before the events fire, so the app's handlers
        // already see it; two loads in a row are what enable the back button in
        // backForwardStopAndHomeButtons.
        shadowOf(webView).pushEntryToHistory(url);
        pageShown(webView, url);
    }

    /**
     * Reports a load of url with no new history entry, as for a reload or a step back or forward.
     * The started and finished events come in the engine's order, and then 100 ms of looper time
     * lets what they post run.
     */
    private static void pageShown(WebView webView, String url) {
        ShadowWebView shadow = shadowOf(webView);
        shadow.getWebViewClient().onPageStarted(webView, url, null);
        shadow.getWebViewClient().onPageFinished(webView, url);
        // Called after the events, because the app's handlers may run javascript: URLs in the page
        // while they fire.
        stayOn(webView, url);
        idle(100);
    }

    /** A javascript: URL the app runs in the page leaves a real engine on the page; the shadow would take it as the address. */
    static void stayOn(WebView webView, String url) {
        // Sets the private field of Robolectric's WebView shadow by its name.
        ReflectionHelpers.setField(shadowOf(webView), "originalUrl", url);
    }

    /**
     * The last URL the app passed to loadUrl on the current tab's WebView, as the shadow recorded
     * it. It shows what the app asked for, not what a page event reported.
     */
    private static String lastUrl(Controller controller) {
        return shadowOf(controller.getCurrentWebView()).getLastLoadedUrl();
    }

    /** Visits of a page, as the history lists read them: the row's count once the recorder ran. */
    private static int visits(BrowserActivity browser, String url, int expected) {
        // Polls up to 50 times, 50 ms apart, so for at most about 2.5 s, and stops early once the
        // count equals expected. It returns the last count read. With expected -1, which never
        // matches, it always waits the full time, so a late write still shows. If the recorder
        // writes nothing when 3 is expected, all 50 rounds run and 2 comes back.
        int visits = 0;
        for (int i = 0; i < 50 && visits != expected; i++) {
            sleep(50);
            Cursor c = browser.getContentResolver().query(BrowserContract.History.CONTENT_URI,
                    new String[]{"visits"}, "url = ?", new String[]{url}, null);
            // No row for the url counts as zero visits.
            visits = c.moveToFirst() ? c.getInt(0) : 0;
            c.close();
        }
        return visits;
    }

    @Test
    public void visitedPagesAreRecordedInHistoryButNotInPrivateTabs() {
        BrowserActivity browser = AppLauncher.launch("http://example.com/visit");
        WebView webView = browser.getController().getCurrentWebView();
        // The first load makes the row with one visit. Showing the same url again, with no new
        // entry, raises that count to two.
        pageLoaded(webView, "http://example.com/visit");
        assertEquals(1, visits(browser, "http://example.com/visit", 1));
        pageShown(webView, "http://example.com/visit");
        assertEquals(2, visits(browser, "http://example.com/visit", 2));

        // The tab opened here is the private one of the test's name. Its url is polled with -1, so
        // the whole wait passes before zero is accepted.
        Tab secret = browser.getController().openTab("http://example.com/secret", null, false, true);
        idle(400);
        pageShown(secret.getWebView(), "http://example.com/secret");
        assertEquals(0, visits(browser, "http://example.com/secret", -1));

        // "No trace" from the menu: the tab that was open before records nothing either.
        View root = browser.getWindow().getDecorView();
        click(root, R.id.btn_show_menu);
        click(root, R.id.menu_no_trace_mode);
        // Expecting 3 makes the poll wait out the full time, so the unchanged 2 is read only after
        // the recorder has had its chance.
        pageShown(webView, "http://example.com/visit");
        assertEquals(2, visits(browser, "http://example.com/visit", 3));
    }

    @Test
    public void typedAddressIsFixedAndLoadedInTheTab() {
        // A null URL makes AppLauncher send the launcher's MAIN intent instead of a VIEW intent.
        BrowserActivity browser = AppLauncher.launch(null);
        browser.loadUrl("  example.com/news ");
        // The load is posted, so looper time has to pass before the shadow records it.
        idle(600);
        Controller controller = browser.getController();
        assertEquals("http://example.com/news", lastUrl(controller));
    }

    @Test
    public void backForwardStopAndHomeButtons() {
        BrowserActivity browser = AppLauncher.launch("http://example.com/one");
        Controller controller = browser.getController();
        WebView webView = controller.getCurrentWebView();
        pageLoaded(webView, "http://example.com/one");
        browser.loadUrl("http://example.com/two");
        idle(600);
        pageLoaded(webView, "http://example.com/two");
        View root = browser.getWindow().getDecorView();
        View back = root.findViewById(R.id.btn_back);
        // Two loads in the history, "one" and then "two", are what make back possible.
        assertTrue(back.isEnabled());

        click(root, R.id.btn_back);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // The engine reports the return to "one" without a new entry, which leaves "two" ahead, so
        // the forward button is enabled.
        pageShown(webView, "http://example.com/one");
        assertTrue(root.findViewById(R.id.btn_forward_or_stop).isEnabled());
        click(root, R.id.btn_forward_or_stop);
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());

        // While the page loads the same button stops it.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://example.com/two", null);
        // A start with no finish leaves the page loading. The same button now stops instead of
        // going forward, so the forward count stays at 1.
        idle(100);
        click(root, R.id.btn_forward_or_stop);
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());

        // The menu's refresh reloads the page; the Back key goes back in its history.
        click(root, R.id.btn_show_menu);
        click(root, R.id.menu_refresh);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // With the menu closed, the Back key reaches the page's history, which makes the second
        // goBack.
        pressBack(browser);
        assertEquals(2, shadowOf(webView).getGoBackInvocations());

        // The home button turns the current tab into the home page rather than opening a new tab.
        click(root, R.id.btn_homepage);
        assertEquals("about:homepage", controller.getCurrentTab().getUrl());
        assertTrue(controller.getUi().isHomePageShowing());
    }

    @Test
    public void tabsOpenSwitchCloseAndCloseAll() {
        BrowserActivity browser = AppLauncher.launch("http://example.com/first");
        Controller controller = browser.getController();
        Tab first = controller.getCurrentTab();
        View root = browser.getWindow().getDecorView();

        // The new tab becomes current, and the tab that was current becomes its parent.
        browser.loadUrlInNewTab("http://example.com/second", false, false);
        idle(400);
        Tab second = controller.getCurrentTab();
        assertNotSame(first, second);
        assertSame(first, second.getParent());
        TextView badge = (TextView) root.findViewById(R.id.tab_count_indicator);
        assertEquals("2", badge.getText().toString());

        // Tapping the first row of the switcher goes back to the first tab.
        click(root, R.id.btn_tab_switch);
        assertTrue(controller.getUi().isTabSwitcherShowing());
        // Rows list the tabs in the order they were opened, so row 0 is the first tab.
        rowOf(root, 0).performClick();
        idle(1000);
        assertSame(first, controller.getCurrentTab());
        assertFalse(controller.getUi().isTabSwitcherShowing());

        // Its close button closes a background row; the current tab stays.
        click(root, R.id.btn_tab_switch);
        ((SimpleNavTabView) rowOf(root, 1)).closeView.performClick();
        idle(1000);
        assertEquals(1, controller.getTabManager().getTabCount());
        assertSame(first, controller.getCurrentTab());
        assertEquals("1", badge.getText().toString());
        // Tapping the current tab's row closes the switcher too.
        rowOf(root, 0).performClick();
        idle(1000);
        assertFalse(controller.getUi().isTabSwitcherShowing());

        click(root, R.id.btn_tab_switch);
        // The new-tab button in the switcher adds a tab, which gives two.
        click(root, R.id.btn_new_tab);
        assertEquals(2, controller.getTabManager().getTabCount());
        click(root, R.id.btn_tab_switch);
        // Close all leaves exactly one tab, a new home page, not any of the tabs that were open
        // before.
        click(root, R.id.btn_close_all_tabs);
        assertEquals(1, controller.getTabManager().getTabCount());
        assertEquals("1", badge.getText().toString());
        assertNotSame(first, controller.getCurrentTab());
        assertTrue(controller.getCurrentTab().isHomePage());
    }

    @Test
    public void closingATopRowKeepsTheRowsBelowOnTheirTabs() {
        // Three tabs, a, b and c, with c current. Closing row 0 removes a, and the row that then
        // sits at the top has to be bound to b, both its text and its tap.
        BrowserActivity browser = AppLauncher.launch("http://example.com/a");
        Controller controller = browser.getController();
        browser.loadUrlInNewTab("http://example.com/b", false, false);
        idle(400);
        Tab b = controller.getCurrentTab();
        browser.loadUrlInNewTab("http://example.com/c", false, false);
        idle(400);
        View root = browser.getWindow().getDecorView();

        click(root, R.id.btn_tab_switch);
        ((SimpleNavTabView) rowOf(root, 0)).closeView.performClick();
        idle(1000);
        assertNotNull(findText(rowOf(root, 0), "http://example.com/b"));
        rowOf(root, 0).performClick();
        idle(1000);
        assertSame(b, controller.getCurrentTab());
    }

    /**
     * Measures the tab list and lays it out at a fixed 720 by 1200, so that the RecyclerView
     * creates view holders for its rows. Without a layout pass, findViewHolderForAdapterPosition
     * returns null, and it does the same for a row below the laid-out height.
     */
    private static View rowOf(View root, int position) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.tabs_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void menuTogglesNightFullScreenAndNoImage() {
        BrowserActivity browser = AppLauncher.launch("http://example.com/page");
        Controller controller = browser.getController();
        View root = browser.getWindow().getDecorView();

        click(root, R.id.btn_show_menu);
        click(root, R.id.menu_night_mode);
        // Night mode is kept in the default shared preferences under this key, as well as in the
        // activity and the controller.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(browser).getBoolean("reader_mode_night_53", false));
        assertTrue(browser.mIsModeNight);
        assertTrue(controller.isNightMode());

        click(root, R.id.btn_show_menu);
        click(root, R.id.menu_no_image_mode);
        assertFalse(controller.getCurrentWebView().getSettings().getLoadsImagesAutomatically());

        // Full screen takes the bottom bar off the page.
        click(root, R.id.btn_show_menu);
        click(root, R.id.menu_full_screen_mode);
        assertTrue(controller.getUi().isFullScreen());
        // In full screen the bottom bar is taken out of the view tree, not just hidden, so the
        // lookup finds nothing.
        assertNull(root.findViewById(R.id.btn_show_menu));

        // The menu key brings the menu back; the same toggle leaves full screen and says so.
        browser.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        idle(400);
        sleep(160);
        // Toggling full screen a second time ends it, and the toast says so.
        click(root, R.id.menu_full_screen_mode);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView);
        assertEquals(browser.getString(R.string.full_model_close), toast.getText().toString());
    }

    @Test
    public void toastsTakeTheDayColourAgainOnceNightModeIsOff() {
        BrowserActivity browser = AppLauncher.launch("http://example.com/page");
        View root = browser.getWindow().getDecorView();
        click(root, R.id.btn_show_menu);
        click(root, R.id.menu_night_mode);
        click(root, R.id.btn_show_menu);
        click(root, R.id.menu_no_trace_mode);
        // While night mode is on, the toast's background takes the night colour.
        assertEquals(browser.getResources().getColor(R.color.toast_n_color), toastBackground());

        click(root, R.id.btn_show_menu);
        click(root, R.id.menu_night_mode);
        click(root, R.id.btn_show_menu);
        click(root, R.id.menu_no_trace_mode);
        assertEquals(browser.getString(R.string.no_trace_browse_close), toastText());
        // Once night mode is off, the next toast takes the day colour again instead of keeping the
        // night one.
        assertEquals(0xFFE5E5E5, toastBackground());
    }

    /**
     * Reads the fill colour of the toast layout's GradientDrawable, taking the default colour of
     * its colour state list.
     */
    private static int toastBackground() {
        View layout = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_layout);
        return ((GradientDrawable) layout.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void menuAddsBookmarkAndSharesThroughTheSystemSheet() {
        BrowserActivity browser = AppLauncher.launch("http://example.com/shared");
        Controller controller = browser.getController();
        WebView webView = controller.getCurrentWebView();
        pageLoaded(webView, "http://example.com/shared");
        View root = browser.getWindow().getDecorView();

        click(root, R.id.btn_show_menu);
        click(root, R.id.menu_add_collection);
        click(root, R.id.add_select_url);
        // The bookmark is saved off the main thread, so the test polls until it is in the folder.
        // The folder arguments are passed as they stand.
        waitFor(() -> BookmarkSyncOrSave.hasTitleInFolder(browser, "http://example.com/shared", "10000", "root"));
        assertTrue(BookmarkSyncOrSave.hasTitleInFolder(browser, "http://example.com/shared", "10000", "root"));

        click(root, R.id.btn_show_menu);
        click(root, R.id.menu_share);
        click(root, R.id.share_system);
        // The system sheet is a chooser; the intent it wraps carries the page's URL in its text.
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://example.com/shared"));
    }

    @Test
    public void longPressOnAnImageOpensThePhotoViewerWithThePageImages() {
        BrowserActivity browser = AppLauncher.launch("http://example.com/photos");
        WebView webView = browser.getController().getCurrentWebView();
        ShadowWebView shadow = shadowOf(webView);
        // A long press on an image makes the app gather the page's images through JavaScript. The
        // callback is given a JSON array of three URLs, and the data: entry is left out, so the
        // viewer has two pages and opens on b.jpg at index 1.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "http://example.com/b.jpg"));
        shadow.getOnLongClickListener().onLongClick(webView);
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(
                "[\"http://example.com/a.jpg\",\"http://example.com/b.jpg\",\"data:x\"]");
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(PhotoViewPagerActivity.class.getName(), intent.getComponent().getClassName());

        PhotoViewPagerActivity viewer = Robolectric.buildActivity(PhotoViewPagerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.imgviewpage);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Share first shows a preparing dialog, and the test waits until the app closes it.
        viewer.findViewById(R.id.sharebtn).performClick();
        Dialog preparing = ShadowDialog.getLatestDialog();
        assertTrue(preparing.isShowing());
        waitFor(() -> !preparing.isShowing());
        viewer.findViewById(R.id.backhomebtn).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void photoViewerDownloadButtonQueuesTheShownImage() {
        AppLauncher.launch(null);
        // The extras are the ones the viewer reads. Position 1 selects b.jpg, and the flag shows
        // the download button.
        Intent intent = new Intent().putExtra("isShowDownload", true).putExtra("position", 1).putStringArrayListExtra("urls",
                new ArrayList<String>(Arrays.asList("http://example.com/a.jpg", "http://example.com/b.jpg")));
        PhotoViewPagerActivity viewer = Robolectric.buildActivity(PhotoViewPagerActivity.class, intent).setup().get();
        viewer.findViewById(R.id.downlaodbtn).performClick();
        // A status other than -1 means the shown image's URL was queued as a download.
        assertTrue(DownloadHelpers.getDownloadStatus("http://example.com/b.jpg") != -1);
    }

    @Test
    public void newLinkOpensInANewTabOverAPage() {
        BrowserActivity browser = AppLauncher.launch("http://example.com/old");
        Controller controller = browser.getController();
        Tab old = controller.getCurrentTab();
        // A VIEW intent arriving while a page is shown opens a new tab, with the old tab as its
        // parent, instead of replacing the page.
        browser.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/new")));
        idle(600);
        assertEquals(2, controller.getTabManager().getTabCount());
        assertNotSame(old, controller.getCurrentTab());
        assertEquals("http://example.com/new", lastUrl(controller));
        assertSame(old, controller.getCurrentTab().getParent());

        // Back on the new tab, which has no history, closes it and returns to the page before.
        pressBack(browser);
        assertEquals(1, controller.getTabManager().getTabCount());
        assertSame(old, controller.getCurrentTab());
    }

    @Test
    public void launcherStartOffersToReopenTheLastSessionsPages() {
        // A URL left from the last session, written before launch, makes a launcher start offer to
        // restore it.
        PreferenceHelper.putString2("restore_tab_urls", "http://example.com/left");
        BrowserActivity browser = AppLauncher.launch(null);
        View root = browser.getWindow().getDecorView();
        assertTrue(root.findViewById(R.id.restore_browser_pages_layout).isShown());
        click(root, R.id.btn_restore);
        assertEquals("http://example.com/left", lastUrl(browser.getController()));
    }

    @Test
    public void aSiteGrantedTheLocationGetsItNextTimeWithoutAsking() {
        BrowserActivity browser = AppLauncher.launch("http://example.com/map");
        WebChromeClient chrome = shadowOf(browser.getController().getCurrentWebView()).getWebChromeClient();
        List<Boolean> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(allow);
        // The first prompt shows a dialog, and confirming it answers true. The second prompt is
        // not confirmed by the test, so its true answer comes from the stored grant.
        chrome.onGeolocationPermissionsShowPrompt("http://example.com/", callback);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        chrome.onGeolocationPermissionsShowPrompt("http://example.com/", callback);
        assertEquals(Arrays.asList(true, true), answers);
    }

    @Test
    public void firstLaunchAddsShortcutsAndInstallsTheBundledAdBlockRules() {
        BrowserActivity browser = AppLauncher.launch(null);
        File rules = new File(browser.getFilesDir(), "libadblockrules.txt");
        // The bundled rules are copied in the background, so the test polls until the file exists.
        waitFor(rules::exists);
        assertTrue(rules.exists());
        boolean shortcut = false;
        // The shortcut shows up as one of the broadcasts the app sends on first launch; any one of
        // them with the launcher's install action is enough.
        for (Intent broadcast : shadowOf(browser.getApplication()).getBroadcastIntents()) {
            shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction());
        }
        assertTrue(shortcut);
    }

    @Test
    public void pageBridgesChangeTheWeatherCityGoBackAndStoreAManualAdRule() {
        BrowserActivity browser = AppLauncher.launch("http://example.com/city");
        WebView webView = browser.getController().getCurrentWebView();
        ShadowWebView shadow = shadowOf(webView);
        ((WeatherBridgeForWebView) shadow.getJavascriptInterface(WeatherBridgeForWebView.weatherBridgeName))
                .changeCity("{\"cityId\":\"54511\",\"pinyin\":\"beijing\"}");
        TextView city = (TextView) browser.findViewById(R.id.homepage_weather_area);
        waitFor(() -> "北京".contentEquals(city.getText()));
        assertEquals("北京", city.getText().toString());

        // Two entries give the page something to go back to.
        shadow.pushEntryToHistory("http://example.com/gov");
        shadow.pushEntryToHistory("http://example.com/gov/page");
        ((GovInteraction) shadow.getJavascriptInterface(GovInteraction.GOV_INTERACTION_NAME)).back();
        // The bridge posts the back step to the main looper, and this runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadow.getGoBackInvocations());

        int rules = AdBlockRuleDatabase.count();
        ((AdBlockApiForJs) shadow.getJavascriptInterface(AdBlockApiForJs.ADBLOCK_NAME_INTERFACE))
                .record("example.com", "http://example.com/ad.png", "IMG");
        // A rule recorded from the page adds exactly one row to the ad-block database.
        assertEquals(rules + 1, AdBlockRuleDatabase.count());
    }

    @Test
    public void pageBackFromTheBridgeThreadGoesBackOnTheMainThread() throws Exception {
        // An array lets the anonymous WebView report the thread that called goBack to the test.
        Thread[] goBackThread = new Thread[1];
        WebView webView = new WebView(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean canGoBack() {
                return true;
            }

            @Override
            public void goBack() {
                goBackThread[0] = Thread.currentThread();
            }
        };
        // back is called on a plain thread that has no looper, and it is joined. Only after that
        // does the main looper run, so goBack can have run on the main thread only if back posted
        // it there.
        Thread bridge = new Thread(new GovInteraction(webView)::back);
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), goBackThread[0]);
    }

    @Test
    public void aDownloadLinkOnAPageAsksToDownloadIt() {
        BrowserActivity browser = AppLauncher.launch("http://example.com/files");
        WebView webView = browser.getController().getCurrentWebView();
        // The listener gets the file's URL, an empty user agent, no content disposition, the zip
        // MIME type and 2048 bytes. The app answers with a popup that holds a download button.
        shadowOf(webView).getDownloadListener().onDownloadStart("http://example.com/files/book.zip",
                "", null, "application/zip", 2048);
        assertNotNull(shadowOf(browser.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.download_btn));
    }

    @Test
    public void adsOnAnOrdinaryPageAreBlocked() {
        BrowserActivity browser = AppLauncher.launch("http://example.com/shop");
        WebView webView = browser.getController().getCurrentWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Blocking is set up when a page starts, so the start comes first. The poll then waits
        // until the rules are loaded and the ad request is answered.
        client.onPageStarted(webView, "http://example.com/shop", null);
        waitFor(() -> client.shouldInterceptRequest(webView, "http://ads.example/banner.js") != null);
        assertNotNull(client.shouldInterceptRequest(webView, "http://ads.example/banner.js"));
        // A non-null response stands in for the blocked ad; null lets the engine load the page's
        // own script as usual.
        assertNull(client.shouldInterceptRequest(webView, "http://example.com/app.js"));
    }

    @Test
    public void aBlacklistedPageShowsTheBlacklistPage() {
        BrowserActivity browser = AppLauncher.launch(null);
        Controller controller = browser.getController();
        browser.loadUrl("http://phishing.example/login");
        idle(600);
        WebView webView = controller.getCurrentWebView();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://phishing.example/login", null);
        String blacklistPage = "file:///android_asset/html/blacklist_page.html";
        waitFor(() -> blacklistPage.equals(lastUrl(controller)));
        assertEquals(blacklistPage, lastUrl(controller));
    }

    @Test
    public void settingsChangedInSettingsTakeEffectInTheTab() {
        BrowserActivity browser = AppLauncher.launch("http://example.com/long");
        WebView webView = browser.getController().getCurrentWebView();
        KeyEvent volumeDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Paging with the volume keys is off at first, so the key is not consumed.
        assertFalse(browser.getController().onDispatchKeyEvent(volumeDown));

        // The settings screen is a separate activity in the same app. Each of its taps picks a
        // dialog option or flips a switch.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.user_agent_bar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ua_pc_bar).performClick();
        settings.findViewById(R.id.screen_orientation_toggle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.landscape_mode_bar).performClick();
        settings.findViewById(R.id.volume_keys_for_paging_bar).performClick();
        idle(100);

        // The existing tab takes the desktop user agent, and a tab opened afterwards does too.
        assertTrue(webView.getSettings().getUserAgentString().contains("Windows"));
        browser.loadUrlInNewTab("http://example.com/new", false, false);
        idle(400);
        assertTrue(browser.getController().getCurrentWebView().getSettings().getUserAgentString().contains("Windows"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());
        assertTrue(browser.getController().onDispatchKeyEvent(volumeDown));
    }

    @Test
    public void aboutBuildconfigOpensTheBuildInfoOnce() {
        BrowserActivity browser = AppLauncher.launch(null);
        browser.loadUrl("about:buildconfig");
        idle(600);
        // the engine's own start of the page
        WebView webView = browser.getController().getCurrentWebView();
        // It is the engine's page start, not the loadUrl call, that makes the app open the build
        // info.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "about:buildconfig", null);
        assertEquals(BuildConfigActivity.class.getName(),
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        // Exactly one activity was started; a second start would show up here.
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    /**
     * A down and an up event, in the order the system delivers a key press, then looper time for
     * what they post.
     */
    private static void pressBack(BrowserActivity browser) {
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
    }
}
