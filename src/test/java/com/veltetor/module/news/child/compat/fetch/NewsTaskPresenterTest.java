package com.veltetor.module.news.child.compat.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.module.news.channel.ChannelItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import standin.server.StandInServer;

/** One channel's loads: the first load is a refresh, later pages continue from it, offline loads send nothing. */
@RunWith(RobolectricTestRunner.class)
public class NewsTaskPresenterTest {

    @BeforeClass
    public static void startServers() {
        StandInServer.start();
    }

    static class Screen implements NewsTaskPresenter.NewsView {
        List<DfToutiaoNewsItem> items;
        int loadType = -9;
        String message;
        boolean offline;

        public void showItems(List<DfToutiaoNewsItem> itemList, int loadType) {
            items = itemList;
            this.loadType = loadType;
        }

        public void showMessage(int loadType, String string) {
            message = string;
        }

        public void onNetworkUnavailable() {
            offline = true;
        }

        public void onLoadStart() {
        }

        public void onLoadFinished2() {
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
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
    public void firstLoadRefreshesThenLoadMoreAppendsTheNextPage() {
        Context context = RuntimeEnvironment.getApplication();
        ChannelItem channel = new ChannelItem();
        channel.type = "yule";
        channel.url = "http://newspool-api.example/newsapi/newspool";
        final Screen screen = new Screen();
        NewsTaskPresenter presenter = new NewsTaskPresenter(context, screen, channel);

        presenter.loadPage(0);
        waitFor(() -> screen.items != null);
        assertEquals(0, screen.loadType);
        assertEquals("yuleop1", screen.items.get(0).rowkey);
        assertEquals("yulep1n0", screen.items.get(1).rowkey);
        assertEquals(1, screen.items.get(3).modelType);
        assertEquals("为您推荐7条新内容", screen.message);
        assertTrue(presenter.isRecentlyRequested());

        screen.items = null;
        waitFor(() -> false);
        presenter.loadPage(2);
        waitFor(() -> screen.items != null);
        assertEquals(2, screen.loadType);
        assertEquals("yulep2n0", screen.items.get(0).rowkey);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        int sent = StandInServer.start().requests().size();
        presenter.loadPage(0);
        assertTrue(screen.offline);
        assertEquals(sent, StandInServer.start().requests().size());
    }
}
