/*
 * Robolectric tests that open VideoPlayerForBrowserActivity through intents under a faked Wi-Fi or
 * mobile connection. Each test then reads which URL the shared GSYVideoManager player was given.
 * open() registers media for every test URL, starts the activity and drains the main looper.
 * playing() reads the data source from the player's shadow.
 */
package com.norrario.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.norrario.player.R;
import com.norrario.player.widget.CustomDialog;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.veltetor.videosupport.VideoPlayerForBrowserActivity;
import com.veltetor.videosupport.model.VideoModelParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/** The full-screen player: what it plays and the mobile-data prompt. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerForBrowserActivityTest {

    /**
     * A video page with three quality lists. The tests expect n.mp4 from normal on mobile, h.mp4
     * from height on Wi-Fi, and normal again as the fallback after height fails.
     */
    private static final String PAGE_VIDEO = "{\"weburl\":\"http://v.example/page.html\",\"title\":\"Clip\",\"data\":{"
            + "\"normal\":[{\"url\":\"http://v.example/n.mp4\",\"lenght\":\"01:00\"}],"
            + "\"height\":[{\"url\":\"http://v.example/h.mp4\"}],\"super\":[{\"url\":\"http://v.example/s.mp4\"}]}}";

    /**
     * Makes the shadow ConnectivityManager report one connected network of the given type. The
     * activity's choice between showing the prompt and playing at once follows this type.
     */
    private static void network(int type) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static VideoPlayerForBrowserActivity open(Intent intent) {
        for (String url : new String[]{"http://v.example/n.mp4", "http://v.example/h.mp4", "http://v.example/s.mp4", "http://v.example/a.mp4"}) {
            // ShadowMediaPlayer rejects data sources it has no MediaInfo for. A duration of 60000
            // ms with no preparation delay lets playback start at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        intent.setClass(RuntimeEnvironment.getApplication(), VideoPlayerForBrowserActivity.class);
        VideoPlayerForBrowserActivity activity = Robolectric.buildActivity(VideoPlayerForBrowserActivity.class, intent).setup().get();
        // Runs queued main-thread work, such as starting playback or showing the prompt, before
        // the test inspects anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static DataSource playing() {
        MediaPlayer mp = GSYVideoManager.instance().getMediaPlayer();
        // Null while no player has been created, which the mobile-data test uses to show that
        // playback waits for the prompt.
        return mp == null ? null : shadowOf(mp).getDataSource();
    }

    private static void assertPlaying(String url) {
        assertEquals(DataSource.toDataSource(url), playing());
    }

    @Before
    public void noPlayback() {
        // GSYVideoManager is a process-wide singleton, so without this a player left by one test
        // could satisfy the next test's assertions.
        GSYVideoManager.instance().releaseAllVideo();
    }

    private static Intent pageVideo() {
        return new Intent().putExtra("VideoModel", VideoModelParser.parseVideoModel(PAGE_VIDEO));
    }

    @Test
    public void playsTheUrlPassedInTheIntent() {
        network(ConnectivityManager.TYPE_WIFI);
        open(new Intent().putExtra("path", "http://v.example/a.mp4").putExtra("title", "A"));
        assertPlaying("http://v.example/a.mp4");
        assertTrue(shadowOf(GSYVideoManager.instance().getMediaPlayer()).isReallyPlaying());
    }

    @Test
    public void mobileDataAsksFirstThenPlaysTheLightestQuality() {
        network(ConnectivityManager.TYPE_MOBILE);
        VideoPlayerForBrowserActivity activity = open(pageVideo());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        assertNull(GSYVideoManager.instance().getMediaPlayer());

        // The click's effects run on the main looper, so it is idled before the URL is checked.
        dialog.findViewById(R.id.news_video_play_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertPlaying("http://v.example/n.mp4");
        assertTrue(!dialog.isShowing() && !activity.isFinishing());
    }

    @Test
    public void cancellingTheMobileDataPromptClosesThePlayer() {
        network(ConnectivityManager.TYPE_MOBILE);
        VideoPlayerForBrowserActivity activity = open(pageVideo());
        ShadowDialog.getLatestDialog().findViewById(R.id.news_video_play_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wifiPlaysTheHeightQuality() {
        network(ConnectivityManager.TYPE_WIFI);
        open(pageVideo());
        assertPlaying("http://v.example/h.mp4");
    }

    @Test
    public void aQualityThatFailsStepsDownToTheNextOne() {
        network(ConnectivityManager.TYPE_WIFI);
        open(pageVideo());
        // An IO error on the height stream should make the activity retry with the normal quality.
        shadowOf(GSYVideoManager.instance().getMediaPlayer())
                .invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertPlaying("http://v.example/n.mp4");
    }
}
