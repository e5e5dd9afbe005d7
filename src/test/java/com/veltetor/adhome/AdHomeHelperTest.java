/*
 * Checks where AdHomeHelper.insertAdItems puts ad rows among news rows, and that an ad pool whose
 * load ran offline sends its request once the network is back. The layout helper turns each result
 * into a short string, 'A' for an ad row and 'n' for a news row, so one equality check covers the
 * count, order and position of every row.
 */
package com.veltetor.adhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.veltetor.adhome.feed.BaiduAdPool;
import com.veltetor.adhome.feed.slot.AdSlot;

import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Where ad rows go in a page of news. */
@RunWith(RobolectricTestRunner.class)
public class AdHomeHelperTest {

    /**
     * Builds a page of `news` empty items and runs it through insertAdItems with the given first
     * position and interval. Any row whose modelType is 1 prints as 'A' and every other row as
     * 'n', so the string's length is the news count plus the ads inserted.
     */
    private static String layout(int news, int first, int space) {
        List<DfToutiaoNewsItem> items = new ArrayList<>();
        for (int i = 0; i < news; i++) {
            items.add(new DfToutiaoNewsItem());
        }
        ChannelAdPos pos = new ChannelAdPos();
        pos.firstIndex = first;
        pos.interval = space;
        StringBuilder rows = new StringBuilder();
        for (DfToutiaoNewsItem item : AdHomeHelper.insertAdItems(items, 0, 1, pos)) {
            rows.append(item.modelType == 1 ? 'A' : 'n');
        }
        return rows.toString();
    }

    @Test
    public void firstAdAtItsPositionThenOneAfterEverySpaceOfNews() {
        // Twelve news rows, first 4, space 6: the ad is the fourth row, then six news rows, then
        // the second ad, then the last three news rows. The page has 14 rows and no third ad,
        // because only three news rows follow the second ad.
        assertEquals("nnnAnnnnnnAnnn", layout(12, 4, 6));
    }

    @Test
    public void shortPagesGetNoAdsAndUnsetRulesFallBack() {
        // Three news rows never reach position 4, so no ad is added, not even at the end of the
        // page.
        assertEquals("nnn", layout(3, 4, 6));
        // no space: every 6 news; no first position: after the first space
        assertEquals("nAnnnnnnA", layout(7, 2, 0));
        // A first position of 0 falls back to the interval: the ad follows six news rows, and so
        // does the next one, giving ads at indexes 6 and 13.
        assertEquals("nnnnnnAnnnnnnA", layout(12, 0, 6));
    }

    @Test
    public void aSlotFetchedOfflineIsRequestedOnceOnlineAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored after the offline load.
        NetworkInfo online = cm.getActiveNetworkInfo();
        AdSlot slot = new AdSlot();
        slot.adId = "feed-slot";
        BaiduAdPool pool = new BaiduAdPool("default", null, Collections.singletonList(slot), null);
        // With no active network info the device reads as offline while load runs.
        shadowOf(cm).setActiveNetworkInfo(null);
        pool.load(0, null);
        shadowOf(cm).setActiveNetworkInfo(online);
        // Drains the main looper before fallbackShow, so any message still queued afterwards can
        // only come from that call.
        shadowOf(Looper.getMainLooper()).idle();
        pool.fallbackShow("default", 0);
        // the request went out: the stand-in SDK posts its answer to the main thread
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
