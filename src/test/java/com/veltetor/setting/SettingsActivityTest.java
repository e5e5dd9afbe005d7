/*
 * Robolectric tests that open each settings screen, click its rows and check what follows: the
 * stored preference, the dialog shown or the intent started. Each toggle test reads the current
 * value first and asserts its inverse, so it passes whatever the stored value was. Where the value
 * sits in a store that outlives the activity, the test clicks again at the end to restore it.
 * Clicks go through tap, which drains the main looper before the assertion. Tests that depend on
 * work finishing later poll with waitFor and then assert.
 */
package com.veltetor.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.AppTestBase;
import com.veltetor.R;
import com.veltetor.browser.BrowserContract;
import com.veltetor.feedback.FeedbackItem;
import com.veltetor.js.adblock.AdblockPrefs;
import com.veltetor.update.CheckingProgressDialog;
import com.veltetor.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import standin.server.StandInServer;

/** The settings screens: a tap on a bar flips its switch and stores it under the key the app reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTestBase {

    /** Butterknife's listeners take one tap a frame; a user taps after the frame is drawn. */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Draining the main looper runs everything the click handler posted, so the next read or
        // tap sees the handler's result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup() runs create, start, post-create, resume and visible, so the views are laid out
        // and accept clicks.
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void generalSettingsStoreTheirSwitchesAndUserAgent() {
        SettingsActivity activity = open(SettingsActivity.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The fallback true must be the app's own default for a missing key. If the app read a
        // missing QuickExit as false, its tap would write true, while this check would expect
        // !true, which is false.
        boolean quickExit = prefs.getBoolean("QuickExit", true);
        tap(activity, R.id.quick_exit_bar);
        assertEquals(!quickExit, prefs.getBoolean("QuickExit", true));
        boolean volumeKeys = prefs.getBoolean("GeneralVolumeKeysBehaviour", false);
        tap(activity, R.id.volume_keys_for_paging_bar);
        assertEquals(!volumeKeys, prefs.getBoolean("GeneralVolumeKeysBehaviour", false));
        // This switch is read through PreferenceHelper, not through the default SharedPreferences
        // of the activity, so the check uses the same helper and the same fallback.
        boolean clipboard = PreferenceHelper.getBoolean2(SettingsActivity.CLIPBOARD_DISPLAY_PREF, true);
        tap(activity, R.id.clipboard_ll);
        assertEquals(!clipboard, PreferenceHelper.getBoolean2(SettingsActivity.CLIPBOARD_DISPLAY_PREF, true));
        tap(activity, R.id.clipboard_ll); // leaves the process-wide preference as it was

        tap(activity, R.id.user_agent_bar);
        // getLatestDialog returns the last dialog shown in this test, here the user-agent chooser
        // that the bar opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This is a plain click with no idling afterwards, so the choice must be stored and the
        // dialog dismissed inside the click handler itself.
        dialog.findViewById(R.id.ua_pc_bar).performClick();
        // The ua_pc_bar row stores "2" under Browser_UA; "0" is only the fallback for a missing
        // key.
        assertEquals("2", prefs.getString("Browser_UA", "0"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void adBlockSettingsToggleBlockingAndNotice() {
        AdsBlockSettingsActivity activity = open(AdsBlockSettingsActivity.class);
        // Both flags are read through AdblockPrefs and outlive this activity, so the last two taps
        // put each one back as it was.
        boolean blocking = AdblockPrefs.isAdblockEnabled();
        boolean notice = AdblockPrefs.isNoticeEnabled();
        tap(activity, R.id.ads_block_toggle_bar);
        assertEquals(!blocking, AdblockPrefs.isAdblockEnabled());
        tap(activity, R.id.ads_block_hint_bar);
        assertEquals(!notice, AdblockPrefs.isNoticeEnabled());
        tap(activity, R.id.ads_block_toggle_bar);
        tap(activity, R.id.ads_block_hint_bar);
    }

    @Test
    public void advancedSettingsToggleOperateAdsAndGovSites() {
        AdvancedSettingsActivity activity = open(AdvancedSettingsActivity.class);
        // The fallbacks true and false must match the app's defaults for these keys, for the same
        // reason as QuickExit above.
        boolean operateAds = PreferenceHelper.getBoolean2(AdvancedSettingsActivity.RECOMMEND_OPERATE_AD, true);
        boolean govSites = PreferenceHelper.getBoolean2(AdvancedSettingsActivity.GOV_SITES_DISPLAY_PREF, false);
        tap(activity, R.id.advanced_recommend_operate_ad);
        assertEquals(!operateAds, PreferenceHelper.getBoolean2(AdvancedSettingsActivity.RECOMMEND_OPERATE_AD, true));
        tap(activity, R.id.advanced_gov_sites_bar);
        assertEquals(!govSites, PreferenceHelper.getBoolean2(AdvancedSettingsActivity.GOV_SITES_DISPLAY_PREF, false));
        // These taps undo the two toggles so that later tests start from the same stored values.
        tap(activity, R.id.advanced_recommend_operate_ad);
        tap(activity, R.id.advanced_gov_sites_bar);
    }

    /**
     * Reads a row's label as its first child. A hidden label gives "", so a row whose label is not
     * shown fails the equality check instead of passing on its text.
     */
    private static String label(Activity activity, int row) {
        TextView text = (TextView) ((ViewGroup) activity.findViewById(row)).getChildAt(0);
        return text.isShown() ? text.getText().toString() : "";
    }

    @Test
    public void switchRowsCarryTheirLabels() {
        SettingsActivity settings = open(SettingsActivity.class);
        // The check compares the visible label text, so a layout that moves the label out of the
        // row's first child fails here.
        assertEquals("横滑切换", label(settings, R.id.support_page_slide));
        assertEquals("剪切板网址提示", label(settings, R.id.clipboard_ll));
        assertEquals("恢复上次未关闭的网页", label(settings, R.id.recover_toggle));
        AdvancedSettingsActivity advanced = open(AdvancedSettingsActivity.class);
        assertEquals("显示推荐运营广告", label(advanced, R.id.advanced_recommend_operate_ad));
        assertEquals("显示政务网站", label(advanced, R.id.advanced_gov_sites_bar));
    }

    @Test
    public void withNoDefaultBrowserTheScreenOffersTheChooser() {
        DefaultBrowserSettingsActivity activity = open(DefaultBrowserSettingsActivity.class);
        // The label is expected to offer to set a default; the test registers no default browser
        // beforehand.
        assertEquals(activity.getString(R.string.set_default_browser),
                ((TextView) activity.findViewById(R.id.default_browser_action_label)).getText().toString());
        tap(activity, R.id.start_setting_default_browser_bar);
        // getNextStartedActivity takes the oldest intent the activity started that no earlier call
        // has taken.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The check looks for the system ResolverActivity by class name, as the explicit target of
        // a VIEW intent, rather than for a chooser intent.
        assertEquals("com.android.internal.app.ResolverActivity", started.getComponent().getClassName());
    }

    @Test
    public void feedbackIsSentAndListedWithItsReply() throws Exception {
        FeedbackActivity activity = open(FeedbackActivity.class);
        ((EditText) activity.findViewById(com.veltetor.feedback.R.id.et_feedback_content)).setText("页面打不开");
        // Direct clicks: the button opens a confirmation dialog, and its yes_commit button sends
        // the text.
        activity.findViewById(com.veltetor.feedback.R.id.rl_commit_suggestion).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.veltetor.feedback.R.id.yes_commit).performClick();
        // The list is reached by position, as the first child of the first child of the content
        // frame. Reordering those layouts breaks this cast.
        final ListAdapter items = ((ListView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getAdapter();
        // Sending and listing finish after the click returns, so the test waits for a second item
        // and reads index 1, not index 0.
        waitFor(() -> items.getCount() > 1);
        FeedbackItem item = (FeedbackItem) items.getItem(1);
        assertEquals("页面打不开", item.getFeedback());
        assertFalse(item.getReply().isEmpty());
    }

    @Test
    public void clearingTracesClearsTheChosenKindsAndKeepsTheChoice() throws Exception {
        BrowsingTracesSettingsActivity activity = open(BrowsingTracesSettingsActivity.class);
        ContentValues visit = new ContentValues();
        visit.put("url", "http://example.com/seen");
        visit.put("visits", 1);
        // Seeds one history row through the app's provider so the clear has something to remove; a
        // null URI would mean the insert failed.
        assertNotNull(activity.getContentResolver().insert(BrowserContract.History.CONTENT_URI, visit));
        CookieManager.getInstance().setCookie("http://example.com", "k=v");

        // Turns the cookie choice off before clearing, so at the end cookies must survive and
        // WIPECookies must be stored as false.
        tap(activity, R.id.clear_cookies_bar);
        tap(activity, R.id.clear_all_bar);
        final Dialog clearing = ShadowDialog.getLatestDialog();
        // The dialog stays up while the clear runs, so waiting for it to close waits for the clear
        // to finish.
        waitFor(() -> !clearing.isShowing());

        Cursor history = activity.getContentResolver().query(
                BrowserContract.History.CONTENT_URI, null, null, null, null);
        assertEquals(0, history.getCount());
        history.close();
        assertNotNull(CookieManager.getInstance().getCookie("http://example.com"));
        // The fallback true makes this check fail if the key was never written, so it proves the
        // off choice was saved.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("WIPECookies", true));
    }

    @Test
    public void closingTheTracesScreenWhileClearingClosesItsDialog() {
        ActivityController<BrowsingTracesSettingsActivity> screen = Robolectric.buildActivity(BrowsingTracesSettingsActivity.class).setup();
        // No idling after this click: the dialog must still be showing when the activity goes
        // away.
        screen.get().findViewById(R.id.clear_all_bar).performClick();
        Dialog clearing = ShadowDialog.getLatestDialog();
        assertTrue(clearing.isShowing());
        // pause, stop and destroy follow in the order the platform uses; the activity must dismiss
        // its own dialog on the way.
        screen.pause().stop().destroy();
        assertFalse(clearing.isShowing());
    }

    @Test
    public void versionTapSaysTheVersionIsTheLatest() throws Exception {
        AboutActivity activity = open(AboutActivity.class);
        ShadowSystemClock.advanceBy(Duration.ofHours(1)); // well after any earlier tap
        tap(activity, R.id.layout_version);
        final Dialog checking = ShadowDialog.getLatestDialog();
        // The version tap must show a CheckingProgressDialog, which closes once the update check
        // has answered.
        assertTrue(checking instanceof CheckingProgressDialog);
        waitFor(() -> !checking.isShowing());
        assertFalse(checking.isShowing());
        // StandInServer.start() is called twice in one expression, so it must return the same
        // running server both times, or get would index a different request list than size
        // counted.
        assertTrue(StandInServer.start().requests().get(StandInServer.start().requests().size() - 1)
                .startsWith("https://update.browser.example/api/checkUpdate.php?"));
        // With the check finished, the toast must report that no newer version exists.
        assertEquals("the software is the latest version", toastText());
    }
}
