/*
 * The tests drive the browser's home page under Robolectric. Each test launches BrowserActivity
 * through AppLauncher, finds views by id or with a predicate passed to the inherited find helper,
 * clicks them, and then checks the URL the current WebView was last asked to load or the activity
 * that was started. Tiles, weather and the header ad are checked against fixed values the tests
 * expect the server to return. Preferences and the commend table are written before launch when a
 * test needs a starting state. The main looper is idled or advanced after clicks so that posted
 * work and animations finish before the asserts.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.veltetor.commwebsite.AddQuickLinkActivity;
import com.veltetor.commwebsite.CommendDbHelper;
import com.veltetor.commwebsite.CommendSiteBean;
import com.veltetor.commwebsite.CommendSiteUris;
import com.veltetor.commwebsite.CommendSiteUtils;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.widget.NavSiteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home page: tiles and gov-sites links open their pages; tiles, weather and the header ad come from the server. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest extends AppTestBase {

    private static View findTile(View view, int id) {
        // A match needs the id, a shown view and a website_nav_url tag, so hidden copies of a tile
        // layout and tiles without a URL are passed over. The polling loop at the end of the class
        // treats a null result as no tile yet.
        return find(view, v -> v.getId() == id && v.isShown() && v.getTag(R.id.website_nav_url) != null);
    }

    private static String clickAndGetLoadedUrl(BrowserActivity browser, View link) {
        // The click only asks the WebView to load a URL, and its shadow records that URL. The
        // WebViewClient's onPageStarted is then called by hand with the same URL, and the looper
        // is idled, so the browser reacts as it would to a real page start.
        link.performClick();
        WebView webView = browser.getController().getCurrentWebView();
        String url = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Only after the page start has been handled is the home page expected to be hidden.
        assertFalse(browser.getController().getUi().isHomePageShowing());
        return url;
    }

    @Test
    public void tileOpensItsPage() {
        BrowserActivity browser = AppLauncher.launch(null);
        // Confirms the gov-sites row starts hidden, so the tile test runs with the default layout.
        assertFalse(browser.findViewById(R.id.site_layout).isShown());
        View tile = findTile(browser.findViewById(R.id.nav_site_container), R.id.layout_life_s_item1);
        // The URL stored in the tile's tag must be exactly the one that is loaded.
        assertEquals(tile.getTag(R.id.website_nav_url).toString(), clickAndGetLoadedUrl(browser, tile));
    }

    @Test
    public void swipeGuideImagesWaitOffScreen() {
        BrowserActivity browser = AppLauncher.launch(null);
        View left = browser.findViewById(R.id.left_img);
        View right = browser.findViewById(R.id.right_img);
        View guide = (View) right.getParent();
        // A non-zero width comes first. With a width of 0, the check on the right image's position
        // could pass without proving anything.
        assertTrue(guide.getWidth() > 0);
        // The left image ends at or before x 0, and the right image starts at or past the guide's
        // width, so both sit outside the visible area.
        assertTrue(left.getX() + left.getWidth() <= 0);
        assertTrue(right.getX() >= guide.getWidth());
    }

    @Test
    public void govSitesRowShownOnReturnFromSettingsOpensItsPage() {
        BrowserActivity browser = AppLauncher.launch(null);
        ViewGroup gov = (ViewGroup) browser.findViewById(R.id.site_layout);
        assertFalse(gov.isShown());
        browser.findViewById(R.id.btn_show_menu).performClick();
        // The menu opens with an animation, so 400 ms of looper time run before its item can be
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        browser.findViewById(R.id.menu_basic_setting).performClick();
        // The settings screen is started for a result. Keeping its intent lets the test answer it
        // later.
        ShadowActivity.IntentForResult settings = shadowOf(browser).getNextStartedActivityForResult();
        // The setting is switched on while settings is open, and the result sent back is
        // RESULT_CANCELED. The row must therefore be re-read on return whatever the result code
        // is.
        PreferenceHelper.putBoolean2("gov_sites_display_pref", true);
        shadowOf(browser).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gov.isShown());
        // Index 1 is used on both sides: the row's second child opens the second entry of
        // home_special_urls.
        assertEquals(browser.getResources().getStringArray(R.array.home_special_urls)[1],
                clickAndGetLoadedUrl(browser, gov.getChildAt(1)));
    }

    @Test
    public void tileRefreshMergesServerSitesKeepingUserLinks() {
        // A user site is added before launch, so the server's tile refresh has to merge around it.
        CommendSiteUtils.addSite(RuntimeEnvironment.getApplication(), "Mine", "http://mine.example/", "", 0);
        BrowserActivity browser = AppLauncher.launch(null);
        View first = findTile(browser.findViewById(R.id.nav_site_container), R.id.layout_life_s_item0);
        // The first tile carries a URL that comes from the server's site list.
        assertEquals("http://m.news.example/", first.getTag(R.id.website_nav_url));
        List<String> links = new ArrayList<String>();
        // Reads every LINK in the commend table. Both the server's site and the user's own site
        // must be there after the merge.
        Cursor c = browser.getContentResolver().query(CommendSiteUris.getCommendTableUri(),
                new String[]{CommendDbHelper.LINK}, null, null, null);
        while (c.moveToNext()) {
            links.add(c.getString(0));
        }
        c.close();
        assertTrue(links.toString(), links.contains("http://m.navhome.example/") && links.contains("http://mine.example/"));

        // the user's site has no icon: it shows a tile with its letter
        ImageView icon = ((NavSiteView) findSite(browser.findViewById(R.id.nav_site_container), "http://mine.example/")).iconView;
        // The user's site was added with an empty icon. ShadowCanvas records text draws, and
        // exactly one draw of "M", the first letter of "Mine", is expected.
        Canvas canvas = new Canvas();
        icon.draw(canvas);
        ShadowCanvas drawn = Shadow.extract(canvas);
        assertEquals(1, drawn.getTextHistoryCount());
        assertEquals("M", drawn.getDrawnTextEvent(0).text);
    }

    @Test
    public void addTileOpensTheAddQuickLinkScreen() {
        BrowserActivity browser = AppLauncher.launch(null);
        // findSite also matches on the title, and this tile is found by its title text.
        View add = findSite(browser.findViewById(R.id.nav_site_container), "添加");
        add.performClick();
        // The tile starts AddQuickLinkActivity without asking for a result, so
        // getNextStartedActivity is used to read it.
        assertEquals(AddQuickLinkActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeButtonClosesTheOpenNewsPanelEndingItsRefresh() {
        BrowserActivity browser = AppLauncher.launch(null);
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) browser.findViewById(R.id.sliding_up_panel_layout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // Expanding the panel animates. One second of looper time lets it settle before the UI is
        // asked whether the news is expanded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(browser.getController().getUi().isNewsExpanded());
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) browser.findViewById(R.id.news_pulltorefreshview);
        // A refresh is started so that the home button has one in progress to end.
        pull.setRefreshing(true);
        browser.findViewById(R.id.btn_homepage).performClick();
        // This is read straight after the click with no idle in between, so the refresh must end
        // synchronously. The panel's collapse is only checked after another second of looper time.
        assertFalse(pull.h());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
    }

    /** The tile with this URL or title. */
    private static View findSite(View view, String url) {
        // A tile matches on its URL tag or on its title text. Calling equals on the argument keeps
        // null tags from throwing.
        return find(view, v -> v instanceof NavSiteView && (url.equals(v.getTag(R.id.website_nav_url))
                || url.equals(((NavSiteView) v).titleView.getText().toString())));
    }

    @Test
    public void weatherAndHeaderAdComeFromTheServer() {
        BrowserActivity browser = AppLauncher.launch(null);
        // The temperature and the area both come from the server's weather response.
        assertEquals("18", ((TextView) browser.findViewById(R.id.homepage_weather_temper)).getText().toString());
        assertEquals("上海", ((TextView) browser.findViewById(R.id.homepage_weather_area)).getText().toString());
        View ad = browser.findViewById(R.id.homepage_weather_ad);
        assertTrue(ad.isShown());
        // The ad's page goes straight into the current WebView. Only the last loaded URL is read,
        // so no page start is simulated.
        ad.performClick();
        assertEquals("http://m.portal.example/huodong/weather.html",
                shadowOf(browser.getController().getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void headerAdHiddenWhenItsSettingIsOff() {
        // The setting is written before launch so that the first render reads it.
        PreferenceHelper.putBoolean2("recommend_operate_ad", false);
        BrowserActivity browser = AppLauncher.launch(null);
        // The area still fills in, which shows the weather data arrived and only the ad is hidden.
        assertEquals("上海", ((TextView) browser.findViewById(R.id.homepage_weather_area)).getText().toString());
        assertFalse(browser.findViewById(R.id.homepage_weather_ad).isShown());
    }

    @Test
    public void tileDeletedInEditorIsSavedAndLeavesTheHomePage() throws Exception {
        BrowserActivity browser = AppLauncher.launch(null);
        findTile(browser.findViewById(R.id.nav_site_container), R.id.layout_life_s_item0).performLongClick();
        // A long press on a tile opens the edit grid, and the idle runs the work it posts.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup grid = (ViewGroup) browser.findViewById(R.id.home_edit_site_grid);
        assertTrue(grid.isShown());
        // The server locks its first four sites: only the fifth can be removed.
        assertFalse(grid.getChildAt(0).findViewById(R.id.nav_site_remove_btn).isShown());
        // Index 4 is the fifth site, the first one that is not locked.
        View game = grid.getChildAt(4);
        assertEquals("游戏", ((TextView) game.findViewById(R.id.nav_site_title)).getText().toString());
        game.findViewById(R.id.nav_site_remove_btn).performClick();
        // Closing the editor saves the change, and one second of looper time lets the save run.
        browser.findViewById(R.id.close_navsite_edit_page_ll).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        List<CommendSiteBean> deleted = CommendSiteUtils.queryCommendSites(browser);
        // queryCommendSites returns a single site here: the game site that was removed.
        assertEquals(1, deleted.size());
        assertEquals("http://m.game.example/", deleted.get(0).getLink());
        // The saved change rebuilds the home tiles.
        Object fifth = null;
        // The rebuild is polled up to 50 times. Each round advances 100 ms of looper time and
        // sleeps 20 ms of real time for work off the main looper. With the game site gone, the
        // travel site moves up into the fifth slot.
        for (int i = 0; i < 50 && !"http://m.travel.example/".equals(fifth); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            View tile = findTile(browser.findViewById(R.id.nav_site_container), R.id.layout_life_s_item4);
            fifth = tile == null ? null : tile.getTag(R.id.website_nav_url);
        }
        assertEquals("http://m.travel.example/", fifth);
    }
}
