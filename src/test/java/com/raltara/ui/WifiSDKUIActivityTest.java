/*
 * Robolectric test of WifiSDKUIActivity against a shadow WifiManager loaded with three scan
 * results: two open networks and one WPA2 network. It grants the permissions, waits for the list
 * to fill, and checks the order of headers and rows. It then taps the first open row and expects a
 * saved configuration for that network.
 */
package com.raltara.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pelmelix.bg.module.wificonnect.WifiEntry;

/** The Wi-Fi list: the system's scan results in an open and a locked section, strongest first; a tap joins an open one. */
@RunWith(RobolectricTestRunner.class)
public class WifiSDKUIActivityTest {

    /**
     * The capabilities string decides the section: [ESS] alone counts as open, and a WPA2-PSK
     * entry as locked. 2437 MHz is in the 2.4 GHz band.
     */
    private static ScanResult network(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "02:00:00:00:00:0" + Math.abs(level % 10);
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2437;
        return result;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Header rows are not WifiEntry objects, so they are written with a leading # to tell
            // them apart from SSIDs.
            rows.add(row instanceof WifiEntry ? ((WifiEntry) row).ssid : "#" + row);
        }
        return rows;
    }

    @Test
    public void listsScanResultsBySectionAndJoinsAnOpenNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These are the permissions that WifiCapability.canScan checks before any scan.
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ShadowWifiManager shadowWifi = shadowOf(wifi);
        wifi.setWifiEnabled(true);
        shadowWifi.setScanResults(Arrays.asList(network("Cafe", "[ESS]", -70),
                network("Home", "[WPA2-PSK-CCMP][ESS]", -40), network("Shop", "[ESS]", -50)));

        WifiSDKUIActivity activity = Robolectric.buildActivity(WifiSDKUIActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(ResManager.id("pelmelix_wifi_mylistview"));
        // The controller scans on its own thread; the system answers with a broadcast.
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
            // Each pass broadcasts new results, advances the main looper by 100 ms and sleeps so
            // the controller's thread can run, for at most 50 passes.
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        String free = "#" + app.getString(ResManager.string("pelmelix_wifi_section_free"));
        String locked = "#" + app.getString(ResManager.string("pelmelix_wifi_section_locked"));
        // Open networks come first and are ordered strongest first, so Shop at -50 comes before
        // Cafe at -70. Home at -40 is the strongest of all but sits under the locked header.
        assertEquals(Arrays.asList(free, "Shop", "Cafe", locked, "Home"), rows(list));

        // Position 1 is Shop, the first row after the open header.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        boolean added = false;
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            // Configured SSIDs are stored in quotes, so the comparison includes them.
            added |= "\"Shop\"".equals(config.SSID);
        }
        assertTrue(added);
        activity.finish();
    }
}
