package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import standin.server.StandInServer;

/**
 * Full-screen web video, drawn as the user sees it. Native graphics run in a sandbox of their own,
 * with statics of its own: a second stand-in server started here would take the JVM's proxy from
 * the one the other test classes share, so one starts only if none runs yet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenVideoTest {

    @BeforeClass
    public static void startServersIfNoneRuns() {
        if (System.getProperty("http.proxyHost") == null) {
            StandInServer.start();
        }
    }

    @Test
    public void thePagesVideoIsSeenOverTheBrowser() {
        AppLauncher.freshProcess();
        BrowserActivity browser = AppLauncher.launch("http://example.com/video");
        View video = new View(browser);
        video.setBackgroundColor(Color.RED);
        shadowOf(browser.getController().getCurrentWebView()).getWebChromeClient().onShowCustomView(video, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View screen = browser.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(screen.getWidth() / 2, screen.getHeight() / 2));
    }
}
