package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.zxinglib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** QR scan from the home title bar: the scanner opens, and the link it reads is loaded in the tab, other text searched. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest extends AppTestBase {

    @Test
    public void scanButtonOpensCaptureAndTheResultIsLoaded() {
        BrowserActivity browser = AppLauncher.launch(null);
        browser.findViewById(R.id.qr_scan_contain).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        shadowOf(browser).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("http://example.com/qr.html")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://example.com/qr.html",
                shadowOf(browser.getController().getCurrentWebView()).getLastLoadedUrl());

        // Text that is no address is searched with the current engine, as typed text is.
        shadowOf(browser).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("西湖 天气")));
        shadowOf(Looper.getMainLooper()).idle();
        String searched = shadowOf(browser.getController().getCurrentWebView()).getLastLoadedUrl();
        assertTrue(searched, searched.startsWith("http") && searched.contains(Uri.encode("西湖")));
    }
}
