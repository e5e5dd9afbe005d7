package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.module.news.channel.ChannelActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
public class NewsListTest {

    @BeforeClass
    public static void startServers() {
        StandInServer.start();
    }

    /** A fresh install: the settings object the app keeps statically may come from an earlier test. */
    @Before
    public void freshSettings() {
        AppLauncher.freshProcess();
    }

    static RecyclerView shownNewsList(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof RecyclerView && view.getId() == R.id.news_recycleview) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = shownNewsList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<DfToutiaoNewsItem> rows(RecyclerView list) {
        List<DfToutiaoNewsItem> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add((DfToutiaoNewsItem) list.getChildAt(i).getTag());
        }
        return rows;
    }

    static void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void channelListRefreshAndLoadMore() {
        BrowserActivity browser = AppLauncher.launch(null);
        final RecyclerView list = shownNewsList(browser.findViewById(R.id.bottom_sliding_panel));
        List<DfToutiaoNewsItem> rows = rows(list);
        // the operator's pick first, then the channel's page; the fourth row is the ad row, which
        // shows the operator's promotion (news_source 2) (rows cached earlier may come first)
        int first = 0;
        while (first < rows.size() && !"toutiaoop1".equals(rows.get(first).rowkey)) {
            first++;
        }
        assertEquals("toutiaop1n0", rows.get(first + 1).rowkey);
        assertEquals(1, rows.get(first + 3).modelType);
        List<String> adRow = new ArrayList<>();
        texts(list.getChildAt(first + 3), adRow);
        assertTrue(adRow.toString(), adRow.contains("活动推荐：推荐读者专享好礼"));
        list.scrollToPosition(first + 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("toutiaop1n2", ((DfToutiaoNewsItem) list.findViewHolderForAdapterPosition(first + 4).itemView.getTag()).rowkey);
        List<String> requests = StandInServer.start().requests();
        assertTrue(requests.contains("http://ops.example/v10/newnews/opernews"));
        assertTrue(requests.contains("http://newspool-api.example/newsapi/newspool"));

        final int before = list.getAdapter().getItemCount();
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) browser.findViewById(R.id.news_pulltorefreshview);
        pull.setRefreshing(true);
        waitFor(() -> list.getAdapter().getItemCount() > before);
        // the header tells how many new items came
        List<String> shown = new ArrayList<>();
        texts(pull, shown);
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("为您推荐\\d+条新内容")));
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // the newer page (pgnum -1) goes on top
        assertEquals("toutiaom1n0", rows(list).get(0).rowkey);

        final int afterRefresh = list.getAdapter().getItemCount();
        waitFor(() -> {
            list.scrollBy(0, 100000);
            return list.getAdapter().getItemCount() > afterRefresh + 1;
        });
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // the next page (pgnum 2) is appended at the end
        assertTrue(rows(list).stream().anyMatch(row -> row.rowkey != null && row.rowkey.startsWith("toutiaop2n")));
    }

    static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static RecyclerView openVideoChannel(BrowserActivity browser) {
        ((SlidingUpPanelLayout) browser.findViewById(R.id.sliding_up_panel_layout)).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        waitFor(() -> false);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) browser.findViewById(R.id.pager_sliding_tab)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        final View videoPanel = browser.findViewById(R.id.video_pulltorefreshview);
        waitFor(() -> shownNewsList(videoPanel) != null && shownNewsList(videoPanel).getChildCount() > 1);
        return shownNewsList(videoPanel);
    }

    @Test
    public void videoChannelTabListsTheVideoService() {
        RecyclerView list = openVideoChannel(AppLauncher.launch(null));
        List<String> texts = new ArrayList<>();
        texts(list, texts);
        assertTrue(texts.toString(), texts.contains("萌宠合集：猫咪第一次见到雪"));
        assertTrue(StandInServer.start().requests().stream().anyMatch(u -> u.startsWith("http://openapi.look.360.cn/v2/list")));
    }

    @Test
    public void localChannelsCityRowOpensTheCityScreen() {
        BrowserActivity browser = AppLauncher.launch(null);
        ((SlidingUpPanelLayout) browser.findViewById(R.id.sliding_up_panel_layout)).setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        waitFor(() -> false);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) browser.findViewById(R.id.pager_sliding_tab)).getChildAt(0);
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
        shadowOf(browser).clearNextStartedActivities();
        cityRow(panel).findViewById(R.id.local_click).performClick();
        ShadowActivity.IntentForResult request = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(ChannelActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(ChannelActivity.CHANEL_CITY_MANAGE, request.intent.getStringExtra("channel"));
    }

    private static View cityRow(View view) {
        if (view instanceof RecyclerView && view.getId() == R.id.news_recycleview) {
            RecyclerView list = (RecyclerView) view;
            return list.getChildCount() > 0 && rows(list).get(0).modelType == -2 ? list.getChildAt(0) : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cityRow(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void network(BrowserActivity browser, int type) {
        ConnectivityManager cm = (ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        browser.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listVideoPausesAndAsksWhenWifiTurnsToMobileData() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        BrowserActivity browser = AppLauncher.launch(null);
        network(browser, ConnectivityManager.TYPE_WIFI);
        RecyclerView list = openVideoChannel(browser);
        list.getChildAt(1).findViewById(R.id.item_video_view).performClick();
        waitFor(() -> GSYVideoManager.instance().getMediaPlayer() != null
                && GSYVideoManager.instance().getMediaPlayer().isPlaying());
        MediaPlayer player = GSYVideoManager.instance().getMediaPlayer();
        assertTrue(player.isPlaying());

        network(browser, ConnectivityManager.TYPE_MOBILE);
        assertFalse(player.isPlaying());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
