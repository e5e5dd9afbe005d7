/*
 * The tests cover the news panel's lists on the launched home page. The channel list is built from
 * the operator's pick and the news pool and includes an ad row; the tests also cover pull to
 * refresh, load more, the pull header's drawing and offline refresh. They also cover the video
 * channel and its playback when the network changes, the local channel's city row, and the news
 * cache. Other test classes in the package reuse the static helpers shownNewsList, rows, texts and
 * expandNews. Network state is set through the ConnectivityManager shadow, and StandInServer's
 * recorded requests show what was sent and what was not.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.TwoCircleView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.veltetor.database.NewsDataCacheDao;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.module.news.channel.ChannelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The news panel of the home page: a channel's list from the news server, pull to refresh, load more, ad rows. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest extends AppTestBase {

    static RecyclerView shownNewsList(View view) {
        // Several views can share this id, and the isShown check picks the one on screen.
        return (RecyclerView) find(view, v -> v instanceof RecyclerView && v.getId() == R.id.news_recycleview && v.isShown());
    }

    static List<DfToutiaoNewsItem> rows(RecyclerView list) {
        // Only children that are laid out are read, not the whole adapter. Each child's tag is
        // cast to DfToutiaoNewsItem, so any other kind of tag throws.
        List<DfToutiaoNewsItem> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add((DfToutiaoNewsItem) list.getChildAt(i).getTag());
        }
        return rows;
    }

    @Test
    public void channelListRefreshAndLoadMore() {
        BrowserActivity browser = AppLauncher.launch(null);
        final RecyclerView list = shownNewsList(browser.findViewById(R.id.bottom_sliding_panel));
        List<DfToutiaoNewsItem> rows = rows(list);
        // the operator's pick first, then the channel's page; the fourth row is the ad row, which
        // shows the operator's promotion (news_source 2) (rows cached earlier may come first)
        int first = 0;
        // Skips rows cached by earlier tests. If the operator's pick never appears, first equals
        // the size and the next get throws.
        while (first < rows.size() && !"toutiaoop1".equals(rows.get(first).rowkey)) {
            first++;
        }
        // After the pick at first, the page's first item sits at first + 1 and the ad row, with
        // modelType 1, at first + 3.
        assertEquals("toutiaop1n0", rows.get(first + 1).rowkey);
        assertEquals(1, rows.get(first + 3).modelType);
        List<String> adRow = new ArrayList<>();
        texts(list.getChildAt(first + 3), adRow);
        assertTrue(adRow.toString(), adRow.contains("活动推荐：推荐读者专享好礼"));
        // Row first + 4 may be off screen. Scrolling to it and idling lays it out, so
        // findViewHolderForAdapterPosition finds it.
        list.scrollToPosition(first + 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("toutiaop1n2", ((DfToutiaoNewsItem) list.findViewHolderForAdapterPosition(first + 4).itemView.getTag()).rowkey);
        List<String> requests = StandInServer.start().requests();
        assertTrue(requests.contains("http://ops.example/v10/newnews/opernews"));
        assertTrue(requests.contains("http://newspool-api.example/newsapi/newspool"));

        // The refresh must add items, and the count taken here lets the test detect that.
        final int before = list.getAdapter().getItemCount();
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) browser.findViewById(R.id.news_pulltorefreshview);
        pull.setRefreshing(true);
        waitFor(() -> list.getAdapter().getItemCount() > before);
        // the header tells how many new items came
        List<String> shown = new ArrayList<>();
        texts(pull, shown);
        // The header text must match the fixed words around a number of one or more digits.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("为您推荐\\d+条新内容")));
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // the newer page (pgnum -1) goes on top
        assertEquals("toutiaom1n0", rows(list).get(0).rowkey);

        final int afterRefresh = list.getAdapter().getItemCount();
        waitFor(() -> {
            // Each poll scrolls far down to reach the end, which triggers load more, until more
            // than one item has been added.
            list.scrollBy(0, 100000);
            return list.getAdapter().getItemCount() > afterRefresh + 1;
        });
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // the next page (pgnum 2) is appended at the end
        assertTrue(rows(list).stream().anyMatch(row -> row.rowkey != null && row.rowkey.startsWith("toutiaop2n")));
    }

    @Test
    public void pullHeaderDrawsItsTopDotInsideTheHeader() {
        BrowserActivity browser = AppLauncher.launch(null);
        TwoCircleView circles = (TwoCircleView) find(browser.findViewById(R.id.news_pulltorefreshview), v -> v instanceof TwoCircleView);
        // onPull(0.3f) sets a partial pull before drawing. ShadowCanvas records circles, and the
        // first one's top edge, centerY minus radius, must not go above y 0.
        circles.onPull(0.3f);
        Canvas canvas = new Canvas();
        circles.draw(canvas);
        ShadowCanvas.CirclePaintHistoryEvent dot = ((ShadowCanvas) Shadow.extract(canvas)).getDrawnCircle(0);
        assertTrue(dot.centerY + " " + dot.radius, dot.centerY - dot.radius >= 0);
    }

    @Test
    public void operatorPromotionTapOpensItsPage() {
        BrowserActivity browser = AppLauncher.launch(null);
        RecyclerView list = shownNewsList(browser.findViewById(R.id.bottom_sliding_panel));
        // the ad row, which shows the operator's promotion
        find(list, v -> v.getTag() instanceof DfToutiaoNewsItem && ((DfToutiaoNewsItem) v.getTag()).modelType == 1)
                .performClick();
        // 600 ms of looper time let the promotion's page load start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("http://m.portal.example/huodong/toutiao.html",
                shadowOf(browser.getController().getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void offlineRefreshSendsNothingAndSaysSo() {
        BrowserActivity browser = AppLauncher.launch(null);
        ConnectivityManager cm = (ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Requests are counted first, so the subList below holds only those sent during the
        // refresh.
        int sent = StandInServer.start().requests().size();
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) browser.findViewById(R.id.news_pulltorefreshview);
        pull.setRefreshing(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The offline refresh must show base_data_error as a toast.
        assertEquals(browser.getString(R.string.base_data_error), toastText());
        assertFalse(pull.h());
        List<String> requests = StandInServer.start().requests();
        assertFalse(requests.subList(sent, requests.size()).contains("http://newspool-api.example/newsapi/newspool"));
    }

    static void texts(View view, List<String> out) {
        // isShown covers every ancestor, so text inside a hidden group is skipped even though the
        // group is still walked. Visible texts are collected depth-first.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Opens the news panel; returns its channel tabs. */
    static ViewGroup expandNews(BrowserActivity browser) {
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) browser.findViewById(R.id.sliding_up_panel_layout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        // The tabs are the first child of pager_sliding_tab. The wait ends once the panel is
        // expanded and holds at least two tabs, so callers can use index 1.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) browser.findViewById(R.id.pager_sliding_tab)).getChildAt(0);
        waitFor(() -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED && tabs.getChildCount() > 1);
        return tabs;
    }

    private static RecyclerView openVideoChannel(BrowserActivity browser) {
        // The second tab opens the video list here.
        expandNews(browser).getChildAt(1).performClick();
        final View videoPanel = browser.findViewById(R.id.video_pulltorefreshview);
        // The wait asks for more than one child so that row 1 exists for the playback test.
        waitFor(() -> shownNewsList(videoPanel) != null && shownNewsList(videoPanel).getChildCount() > 1);
        return shownNewsList(videoPanel);
    }

    @Test
    public void videoChannelTabListsTheVideoService() {
        RecyclerView list = openVideoChannel(AppLauncher.launch(null));
        List<String> texts = new ArrayList<>();
        texts(list, texts);
        assertTrue(texts.toString(), texts.contains("萌宠合集：猫咪第一次见到雪"));
        // At least one request must have gone to the video service's list endpoint.
        assertTrue(StandInServer.start().requests().stream().anyMatch(u -> u.startsWith("http://openapi.look.360.cn/v2/list")));
    }

    @Test
    public void videoChannelPullAfterAFailedFirstLoadShowsTheVideos() {
        BrowserActivity browser = AppLauncher.launch(null);
        ViewGroup tabs = expandNews(browser);
        ConnectivityManager cm = (ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut before the video tab first opens, so its first load fails and the
        // adapter stays empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) find(browser.findViewById(R.id.video_pulltorefreshview), v -> v instanceof RecyclerView);
        assertEquals(0, list.getAdapter().getItemCount());

        // The network comes back through network(), and a pull then loads the videos.
        network(browser, ConnectivityManager.TYPE_WIFI);
        ((PullToRefreshBase<?>) browser.findViewById(R.id.video_pulltorefreshview)).setRefreshing(true);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        List<String> texts = new ArrayList<>();
        texts(list, texts);
        assertTrue(texts.toString(), texts.contains("萌宠合集：猫咪第一次见到雪"));
    }

    @Test
    public void localChannelsCityRowOpensTheCityScreen() {
        BrowserActivity browser = AppLauncher.launch(null);
        ViewGroup tabs = expandNews(browser);
        // Each tab whose texts include the local channel's title is clicked. The loop does not
        // stop at the first match.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            List<String> title = new ArrayList<>();
            texts(tabs.getChildAt(i), title);
            if (title.contains("本地")) {
                tabs.getChildAt(i).performClick();
            }
        }
        // the local channel's list starts with the row of its city
        View panel = browser.findViewById(R.id.bottom_sliding_panel);
        waitFor(() -> cityRow(panel) != null);
        // Activities started earlier are cleared, so the next one read comes from the city row.
        shadowOf(browser).clearNextStartedActivities();
        cityRow(panel).findViewById(R.id.local_click).performClick();
        ShadowActivity.IntentForResult request = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(ChannelActivity.class.getName(), request.intent.getComponent().getClassName());
        // The city screen is ChannelActivity with the "channel" extra set to CHANEL_CITY_MANAGE.
        assertEquals(ChannelActivity.CHANEL_CITY_MANAGE, request.intent.getStringExtra("channel"));
    }

    private static View cityRow(View view) {
        // A list whose first laid-out row has modelType -2 counts as the local list. Until such a
        // list has children, null is returned so callers can poll.
        RecyclerView list = (RecyclerView) find(view, v -> v instanceof RecyclerView && v.getId() == R.id.news_recycleview
                && ((RecyclerView) v).getChildCount() > 0 && rows((RecyclerView) v).get(0).modelType == -2);
        return list == null ? null : list.getChildAt(0);
    }

    private static void network(BrowserActivity browser, int type) {
        ConnectivityManager cm = (ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Builds a connected NetworkInfo of the given type. The CONNECTIVITY_ACTION broadcast and
        // the idle deliver the change to receivers before returning.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        browser.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listVideoPausesAndAsksWhenWifiTurnsToMobileData() {
        // Every media source gets a 60000 ms duration and no preparation delay, so
        // ShadowMediaPlayer can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        BrowserActivity browser = AppLauncher.launch(null);
        network(browser, ConnectivityManager.TYPE_WIFI);
        RecyclerView list = openVideoChannel(browser);
        // Row 1's video view starts playback, and the test waits until GSYVideoManager's player
        // reports that it is playing.
        list.getChildAt(1).findViewById(R.id.item_video_view).performClick();
        waitFor(() -> GSYVideoManager.instance().getMediaPlayer() != null
                && GSYVideoManager.instance().getMediaPlayer().isPlaying());
        MediaPlayer player = GSYVideoManager.instance().getMediaPlayer();
        assertTrue(player.isPlaying());

        network(browser, ConnectivityManager.TYPE_MOBILE);
        // Moving to mobile data must pause the player and show a dialog by the end of network()'s
        // idle.
        assertFalse(player.isPlaying());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cachedVideoRowKeepsItsDuration() {
        DfToutiaoNewsItem video = new DfToutiaoNewsItem();
        video.rowkey = "video1";
        video.isvideo = 1;
        // A duration of 95 is set on a video row, written to the cache under "video" and read back
        // unchanged.
        video.videoalltime = 95;
        List<DfToutiaoNewsItem> page = new ArrayList<>();
        page.add(video);
        NewsDataCacheDao cache = NewsDataCacheDao.getInstance(RuntimeEnvironment.getApplication());
        cache.insertNewsList(page, "video", 0);
        assertEquals(95, cache.queryNews("video").get(0).videoalltime);
    }
}
