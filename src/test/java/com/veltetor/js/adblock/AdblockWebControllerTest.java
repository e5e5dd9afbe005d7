/*
 * Checks how ad blocking treats page requests, using rule files written into the app's private
 * storage before each test. Setup clears the shared AdBlockApi singleton, loads the block and
 * white-domain rules from those files and turns the ad block switch on. Each test then asks an
 * AdblockWebController about a request URL and the page that made it; a non-null answer means the
 * request was blocked. Counts the page script reports and the rules learned for a host are also
 * checked, through AdblockPrefs and AdBlockRuleDatabase.
 */
package com.veltetor.js.adblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Pair;
import android.webkit.WebView;

import com.veltetor.AppTestBase;
import com.veltetor.database.AdBlockRuleDatabase;
import com.veltetor.utils.MultiValueMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.time.Duration;

/** Ad blocking: rule files as the updater stores them, requests of a page judged by them. */
@RunWith(RobolectricTestRunner.class)
public class AdblockWebControllerTest extends AppTestBase {

    private Application app;
    private WebView view;

    @Before
    public void loadRules() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each line serves a test below: a comment line, a host rule, a path rule with a domain
        // exception, and an element-hiding rule.
        write("libadblockrules.txt", "! comment line ads.example.net/comment\n"
                + "||ads.example.net^\n"
                + "/banner/*$domain=~news.example.org\n"
                + "example.com##.sponsor-box\n");
        write("libadwhitedomainrules.txt", "http://white.example.com\n");
        // The engine is one shared instance, so it is cleared before loading; without this, rules
        // from an earlier test could stay loaded into this one.
        AdBlockApi.reset();
        AdBlockApi engine = AdBlockApi.getInstance();
        engine.loadBlockRules(app);
        engine.loadWhiteDomains(app);
        AdblockPrefs.setAdblockEnabled(true);
        view = new WebView(app);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, which replaces any earlier content of the file, so each test
     * starts from exactly the text it writes.
     */
    private void write(String name, String text) throws Exception {
        try (OutputStream out = app.openFileOutput(name, 0)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * Uses a new controller with no page URL set and passes null as the last argument; only
     * whether the answer is null matters.
     */
    private boolean blocked(String url, String page) {
        return new AdblockWebController().shouldInterceptRequest(view, url, page, null) != null;
    }

    @Test
    public void matchedRequestGetsAnEmptyAnswerAndIsCounted() throws Exception {
        AdblockWebController controller = new AdblockWebController();
        controller.setUrl("http://site.example.com/");
        assertNotNull(controller.shouldInterceptRequest(view, "http://ads.example.net/a.js", "http://site.example.com/", null));
        assertNull(controller.shouldInterceptRequest(view, "http://cdn.example.com/app.js", "http://site.example.com/", null));
        // Only the blocked ads.example.net request raises the per-page count; the passing cdn
        // request leaves it at 1.
        assertEquals(1, AdblockPrefs.getInt("single_calculate"));
    }

    @Test
    public void domainExceptionWhiteListAndSwitchLetRequestsThrough() {
        assertTrue(blocked("http://img.example.com/banner/1.png", "http://shop.example.com/"));
        assertFalse(blocked("http://img.example.com/banner/2.png", "http://news.example.org/today"));
        // The page's host is on the white-domain list, so even a request matching the host rule
        // passes.
        assertFalse(blocked("http://ads.example.net/w.js", "http://white.example.com/page"));
        AdblockPrefs.setAdblockEnabled(false);
        assertFalse(blocked("http://ads.example.net/off.js", "http://site.example.com/"));
    }

    @Test
    public void elementAndCommentLinesBlockNoUrl() {
        // The element-hiding rule and the comment line must not act as URL rules, even when the
        // URL contains their text.
        assertFalse(blocked("http://example.com/.sponsor-box/x", "http://site.example.com/"));
        assertFalse(blocked("http://cdn.example.org/comment/x.js", "http://site.example.com/"));
        // The page's own address is never blocked, even when a rule matches it.
        assertFalse(blocked("http://ads.example.net/", "http://ads.example.net/"));
    }

    @Test
    public void pageScriptReportsItsCountOncePerPage() throws Exception {
        write("libadblockextrules.txt", "site.example.com,0,1,ad-box\n");
        AdBlockApi.getInstance().loadExtRules(app);
        AdblockWebController controller = new AdblockWebController();
        controller.setUrl("http://site.example.com/a");
        // The script reports through the bridge registered under ADBLOCK_NAME_INTERFACE.
        assertTrue(AdBlockApi.getInstance().getAdBlockScript("http://site.example.com/a")
                .contains("window." + AdBlockApiForJs.ADBLOCK_NAME_INTERFACE + ".showAdbNumber(adNumber)"));

        // Trace: the total starts at 10; page a reports 3 and then 2, page b reports 4. Only the
        // first report of each page counts, so the total is 10 + 3 + 4 = 17 and the per-page count
        // is 4, the latest page's.
        AdblockPrefs.setInt(10, "all_calculate");
        AdBlockApiForJs bridge = new AdBlockApiForJs();
        bridge.showAdbNumber("3");
        bridge.showAdbNumber("2");
        controller.setUrl("http://site.example.com/b");
        bridge.showAdbNumber("4");
        assertEquals(4, AdblockPrefs.getInt("single_calculate"));
        assertEquals(17, AdblockPrefs.getInt("all_calculate"));
    }

    @Test
    public void idRuleWithActionFiveStaysAStringBeforeTheNextRule() throws Exception {
        write("libadblockextrules.txt", "site.example.com,1,5,ad-box\nsite.example.com,1,1,ad-top\n");
        AdBlockApi.getInstance().loadExtRules(app);
        // The expected text shows the id from the first rule as a quoted string, followed directly
        // by the getElementById lookup for the second rule.
        assertTrue(AdBlockApi.getInstance().getAdBlockScript("http://site.example.com/")
                .contains("\"ad-box\"; adIdNode = document.getElementById(\"ad-top\");"));
    }

    @Test
    public void adRecordedOnAPageIsHiddenThereWithoutExtRules() {
        // The recorded id "xad-slot" appears in the script as "ad-slot", without its first
        // character; a host with no records and no ext rules gets no script at all.
        new AdBlockApiForJs().record("shop.example.org", "http://shop.example.org/promo", "xad-slot");
        String script = AdBlockApi.getInstance().getAdBlockScript("http://shop.example.org/list");
        assertNotNull(script);
        assertTrue(script.contains("dispatchLocalAd(\"http://shop.example.org/promo\",\"ad-slot\");"));
        assertNull(AdBlockApi.getInstance().getAdBlockScript("http://other.example.org/"));
    }

    @Test
    public void rulesByHostStayWhenReadAndGoWhenRemoved() {
        new AdBlockApiForJs().record("shop.example.org", "http://shop.example.org/promo", "xad-slot");
        MultiValueMap<String, Pair<String, String>> rules = AdBlockRuleDatabase.getRulesByHost();
        // Reading the same host twice gives the same single entry, so reading does not consume it;
        // removeValues returns what it took, after which the host has no entry.
        assertEquals(1, rules.getValues("shop.example.org").size());
        assertEquals(1, rules.getValues("shop.example.org").size());
        assertEquals(1, rules.removeValues("shop.example.org").size());
        assertNull(rules.getValues("shop.example.org"));
    }

    @Test
    public void updatedRulesFromTheServerAreStoredAndUsed() throws Exception {
        // The rules on the device are older than the server's.
        AdblockPrefs.setAbpVersion("1416446366");
        AdblockPrefs.setWhitelistVersion("1416446366");
        AdblockManager.updateAdblockRules();
        // The update runs in the background, so the loop waits until both stored versions reach
        // 1700000100 (joined as the twenty-digit string). It gives up after 100 rounds of running
        // main-looper tasks for 100 ms and sleeping 20 ms.
        for (int i = 0; i < 100 && !(AdblockPrefs.getAbpVersion() + AdblockPrefs.getWhitelistVersion())
                .equals("17000001001700000100"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("1700000100", AdblockPrefs.getAbpVersion());
        assertEquals("1700000100", AdblockPrefs.getWhitelistVersion());
        // The engine is cleared and reloaded so the checks below use the files the update wrote,
        // not the rules from setup.
        AdBlockApi.reset();
        AdBlockApi.getInstance().loadBlockRules(app);
        AdBlockApi.getInstance().loadWhiteDomains(app);
        assertTrue(blocked("http://adserver.example/show.js", "http://m.news.example/"));
        assertFalse(blocked("http://adserver.example/show.js?x", "http://m.portal.example/home"));
    }
}
