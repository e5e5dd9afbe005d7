/*
 * Checks BlackListHelper against the test server from StandInServer.start(). It loads the white
 * list, queries three URLs, and pumps the main looper until the update callback fires. It then
 * checks which URLs are marked black and that no request for the white-listed host reached the
 * server.
 */
package com.veltetor.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veltetor.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.StandInServer;

/** URL blacklist: the server's verdict marks a URL; white-listed sites are never asked about. */
@RunWith(RobolectricTestRunner.class)
public class BlackListHelperTest extends AppTestBase {

    @Test
    public void flaggedUrlIsBlackAndWhiteSitesAreNotAsked() throws Exception {
        BlackListHelper helper = BlackListHelper.getInstance();
        final AtomicInteger updates = new AtomicInteger();
        // Counts callback calls; the test expects exactly one update for the three queries.
        helper.setCallback(updates::incrementAndGet);
        helper.loadWhiteList(RuntimeEnvironment.getApplication());
        // Gives the white-list load 300 ms before the first query.
        Thread.sleep(300);
        // Requests the server saw before this point are skipped in the final check, so only
        // requests made by the three queries are inspected.
        int asked = StandInServer.start().requests().size();
        helper.queryBlackUrl("http://www.gov.cn/page");
        helper.queryBlackUrl("http://safe.example/page");
        helper.queryBlackUrl("http://phishing.example/login");
        // Polls at most 50 rounds of 100 ms looper time plus a 20 ms real pause, until the first
        // update arrives.
        for (int i = 0; i < 50 && updates.get() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // More idling after the first update lets a late second update show up, so the count of 1
        // means something.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, updates.get());
        assertTrue(helper.isBlackUrl("http://phishing.example/login"));
        // The same URL with a trailing slash counts as black too.
        assertTrue(helper.isBlackUrl("http://phishing.example/login/"));
        assertFalse(helper.isBlackUrl("http://safe.example/page"));
        for (String url : StandInServer.start().requests().subList(asked, StandInServer.start().requests().size())) {
            assertFalse(url, url.contains("gov.cn"));
        }
    }
}
