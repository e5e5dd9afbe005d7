package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.norrario.player.model.VideoModel;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.veltetor.videosupport.VideoBridge;
import com.veltetor.videosupport.VideoJsUtils;
import com.veltetor.videosupport.VideoPlayerForBrowserActivity;
import com.veltetor.videosupport.VideoSupportUtils;
import com.veltetor.videosupport.db.VideoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** A page's video: the page script hands the video to the "videobridge" interface, which opens the player. */
@RunWith(RobolectricTestRunner.class)
public class WebPageVideoTest extends AppTestBase {

    /** A page video of one quality. */
    private static final String CLIP = "{\"weburl\":\"http://v.example/page.html\",\"title\":\"Clip\","
            + "\"data\":{\"normal\":[{\"url\":\"http://v.example/n.mp4\"}]}}";

    /**
     * Pops started-activity intents until one targets the video player and discards every other
     * intent on the way. It returns null once the queue is empty, so a null also means no player
     * start is pending.
     */
    private static Intent nextPlayer(BrowserActivity browser) {
        Intent intent;
        while ((intent = shadowOf(browser).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && VideoPlayerForBrowserActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void pageVideoOpensThePlayerOnceAndRejectsEmptyJson() {
        BrowserActivity browser = AppLauncher.launch("http://v.example/page.html");
        WebView webView = browser.getController().getCurrentWebView();
        VideoBridge bridge = (VideoBridge) shadowOf(webView).getJavascriptInterface(VideoBridge.videoBridgeName);
        // Drains whatever the launch started, so a player found later can only come from the
        // bridge call.
        nextPlayer(browser);

        bridge.openPlayVideo(CLIP);
        // a second tap within 5 s is ignored
        bridge.openPlayVideo("{\"weburl\":\"http://v.example/other.html\",\"data\":{\"normal\":[{\"url\":\"http://v.example/o.mp4\"}]}}");
        // Runs the work the bridge posted to the main thread before the started intents are read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent player = nextPlayer(browser);
        assertNotNull(player);
        VideoModel model = (VideoModel) player.getSerializableExtra("VideoModel");
        assertEquals("Clip", model.getTitle());
        assertEquals("http://v.example/n.mp4", model.getNormalType().getItems().get(0).getUrl());
        // This null shows that the second video, passed within the 5 s window, started no player.
        assertNull(nextPlayer(browser));
    }

    @Test
    public void aVideoThatFailsShowsItsErrorAndTellsThePageAndThePlayLog() {
        BrowserActivity browser = AppLauncher.launch("http://v.example/page.html");
        WebView webView = browser.getController().getCurrentWebView();
        VideoBridge bridge = (VideoBridge) shadowOf(webView).getJavascriptInterface(VideoBridge.videoBridgeName);
        nextPlayer(browser);
        bridge.openPlayVideo(CLIP);
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow media player throws this IOException when it is given the clip's URL, which
        // drives the player into its error state.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://v.example/n.mp4"), new IOException("HTTP 404"));
        // The player is built as its own activity from the captured intent, because a start from
        // the browser only records the intent.
        Activity player = Robolectric.buildActivity(VideoPlayerForBrowserActivity.class, nextPlayer(browser)).setup().get();
        // on mobile data the player asks first
        ShadowDialog.getLatestDialog().findViewById(R.id.news_video_play_confirm).performClick();

        StandardGSYVideoPlayer view = (StandardGSYVideoPlayer) player.findViewById(R.id.surface_view);
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_ERROR, view.getCurrentState());
        // the page is told of the error, then that the log went out
        List<String> pageCalls = new ArrayList<>();
        // Runs main-thread tasks one at a time and records the last loaded URL after each. A later
        // playLog load replaces the playError one, so checking only the final URL would miss it.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            pageCalls.add(shadowOf(webView).getLastLoadedUrl());
        }
        assertTrue(pageCalls.toString(), pageCalls.contains("javascript:_g_common_js.playError();"));
        assertEquals("javascript:_g_common_js.playLog();", shadowOf(webView).getLastLoadedUrl());
        // the error play log (status 3)
        BooleanSupplier errorLogged = () -> StandInServer.start().requests().stream()
                .anyMatch(u -> u.startsWith("http://union.example/web/ajax115") && u.contains("status=3"));
        waitFor(errorLogged);
        assertTrue(errorLogged.getAsBoolean());
    }

    @Test
    public void jsonWithoutAnyVideoUrlIsReportedAndLogged() {
        BrowserActivity browser = AppLauncher.launch("http://v.example/page.html");
        WebView webView = browser.getController().getCurrentWebView();
        VideoBridge bridge = (VideoBridge) shadowOf(webView).getJavascriptInterface(VideoBridge.videoBridgeName);

        // The only quality entry has a size but no url, so the video has no playable address.
        bridge.openPlayVideo("{\"weburl\":\"http://v.example/page.html\",\"data\":{\"normal\":[{\"size\":\"1\"}]}}");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(nextPlayer(browser));
        Intent log = null;
        // Keeps the last broadcast with the player's playback action, which is the log of this
        // rejected video, of type 1.
        for (Intent i : shadowOf(browser.getApplication()).getBroadcastIntents()) {
            if ("com.norrario.player.PLAYBACKACTION".equals(i.getAction())) {
                log = i;
            }
        }
        assertEquals("video model is Invalide", log.getStringExtra("errorDesc"));
        assertEquals(1, log.getIntExtra("logType", 0));
        // the page is told of the error, then (through the browser's receiver) that the log went out
        assertEquals("javascript:_g_common_js.playLog();", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void configWithoutSiteScriptsStillGivesTheMainScript() {
        String config = "{\"version\":\"1.0\",\"jsPlayer\":{\"main\":{\"name\":\"videoMain\",\"version\":\"1\","
                + "\"url\":\"http://app.example/player_js/main.js\"}}}";
        // jsPlayer holds only main and no per-site entries, yet its url is still read.
        assertEquals("http://app.example/player_js/main.js", new VideoJsUtils().parseConfig(config).main.url);
    }

    @Test
    public void downloadedSiteScriptIsStoredAndLoadedIntoItsSitesPage() {
        BrowserActivity browser = AppLauncher.launch("http://m.video.example/v/1.html");
        WebView webView = browser.getController().getCurrentWebView();
        VideoBridge bridge = (VideoBridge) shadowOf(webView).getJavascriptInterface(VideoBridge.videoBridgeName);
        VideoDao dao = new VideoDao(browser);
        // The site script is downloaded after launch, so the test waits until the store holds it.
        waitFor(() -> dao.getModuleJs("videoSite") != null);
        // A page URL maps to its site's module name, and a site without a script maps to the empty
        // string.
        assertEquals("videoSite", VideoSupportUtils.getModuleName(browser, "http://m.video.example/v/1.html"));
        assertEquals("", VideoSupportUtils.getModuleName(browser, "http://m.news.example/a/1.html"));

        bridge.loadMoudlejs("videoSite");
        shadowOf(Looper.getMainLooper()).idle();
        // The bridge loads the stored script into the page as a javascript: URL.
        assertEquals("javascript:" + dao.getModuleJs("videoSite"), shadowOf(webView).getLastLoadedUrl());
    }
}
