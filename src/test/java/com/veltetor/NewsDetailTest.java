/*
 * Each test opens an article from the news list on the launched home page and checks its detail
 * screen. The first test covers the comment count and the request sent for it, the read mark, and
 * the ad-block page script. The second covers the detail menu's font size and night mode, and the
 * third covers liking and posting comments, with a sign-in in between. StandInServer.start() is
 * called to reach the server's record of requests. Updates that arrive after a click are awaited
 * with the inherited waitFor.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.app.Dialog;
import org.robolectric.shadows.ShadowDialog;
import com.veltetor.account.UserCenterActivity;
import com.veltetor.account.UserCenterActivityTest;

import com.veltetor.database.AdBlockRuleDatabase;
import com.veltetor.js.adblock.AdBlockApiForJs;
import com.veltetor.module.news.child.ReadTagStore;
import com.veltetor.webframe.BrowserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

/** An article from the news list: its detail page, comments, and the detail menu (font size, night). */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest extends AppTestBase {

    private static final String ARTICLE = "http://m.news.example/a/toutiaop1n0.html";

    /**
     * The row index counts children of the shown news list. Its root_view is clicked, and the test
     * waits until the detail WebView is in the hierarchy.
     */
    private static BrowserActivity openArticle(int row) {
        BrowserActivity browser = AppLauncher.launch(null);
        RecyclerView list = NewsListTest.shownNewsList(browser.findViewById(R.id.bottom_sliding_panel));
        list.getChildAt(row).findViewById(R.id.root_view).performClick();
        waitFor(() -> browser.findViewById(R.id.detail_web_view) != null);
        return browser;
    }

    private static void tap(View view, float x) {
        // Sends a down and an up at the same point, 50 ms apart, at x and halfway down the view.
        // Callers pass the full width to hit the right end.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void openingAnArticleShowsItWithItsCommentCountAndMarksItRead() {
        BrowserActivity browser = openArticle(1);
        WebView page = (WebView) browser.findViewById(R.id.detail_web_view);
        assertTrue(page.isShown());
        // the article's comments (3 on the stand-in server) are counted on the bottom bar
        TextView count = (TextView) browser.findViewById(R.id.comment_pic_tv);
        waitFor(() -> count.getText().length() > 0);
        assertEquals("3", count.getText().toString());
        // The comment list request must name this article's rowkey in its aid parameter.
        assertTrue(StandInServer.start().requests().stream()
                .anyMatch(u -> u.startsWith("http://comment.news.example/comment/list") && u.contains("aid=toutiaop1n0")));
        // The read mark is stored under the article's rowkey.
        assertTrue(ReadTagStore.getInstance().isRead("toutiaop1n0"));

        // The ad-block page script keeps the ad a reader blocks by hand.
        int rules = AdBlockRuleDatabase.count();
        ((AdBlockApiForJs) shadowOf(page).getJavascriptInterface(AdBlockApiForJs.ADBLOCK_NAME_INTERFACE))
                .record("m.news.example", "http://m.news.example/ad.png", "IMG");
        // Recording an element through the bridge adds exactly one rule to the database.
        assertEquals(rules + 1, AdBlockRuleDatabase.count());
    }

    @Test
    public void detailMenuSetsFontSizeAndTurnsOnNight() {
        BrowserActivity browser = openArticle(1);
        browser.findViewById(R.id.btn_more).performClick();
        // The idle lets the menu open so that its font bar can be found.
        shadowOf(Looper.getMainLooper()).idle();
        View bar = browser.findViewById(R.id.news_word_size_bar);
        tap(bar, bar.getWidth());
        // FontSize is stored as a string. A tap at the bar's right end gives "5"; "0" is the
        // fallback when the key is absent.
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(browser).getString("FontSize", "0"));

        browser.findViewById(R.id.news_menu_night_mode).performClick();
        // Night mode is applied later, not on the click, so the test waits for it.
        waitFor(() -> BrowserSettings.getInstance().isNightMode());
        assertTrue(BrowserSettings.getInstance().isNightMode());
    }

    private static String likesOf(View screen, String comment) {
        // The like count is the dingnum view in the row that holds the comment's text. If the text
        // is not found, the getParent call throws.
        View row = (View) findText(screen, comment).getParent();
        return ((TextView) row.findViewById(R.id.dingnum)).getText().toString();
    }

    @Test
    public void signedInReaderLikesAndPostsComments() {
        // another article than the tests above, as the comment server keeps what is posted
        BrowserActivity browser = openArticle(2);
        View screen = browser.getWindow().getDecorView();
        browser.findViewById(R.id.comment_pic_parent).performClick();
        // Opening the comments waits until the seeded comment is shown.
        waitFor(() -> findText(screen, "说得很有道理。") != null);

        // posting asks a signed-out reader to sign in, then goes on
        browser.findViewById(R.id.comment_des_parent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The comment box is read as the latest dialog, filled with text and submitted.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.report_dialog_content)).setText("写得好");
        dialog.findViewById(R.id.report_dialog_report).performClick();
        // A signed-out reader's submission starts the sign-in screen for a result.
        // UserCenterActivityTest.signIn completes it, and the page must then be finishing.
        ShadowActivity.IntentForResult login = shadowOf(browser).getNextStartedActivityForResult();
        UserCenterActivity page = UserCenterActivityTest.signIn(login.intent, "xiaoming", "xm123456");
        assertTrue(page.isFinishing());
        // The sign-in page's result code goes back to the browser, which sends the post and shows
        // the new comment.
        shadowOf(browser).receiveResult(login.intent, shadowOf(page).getResultCode(), null);
        waitFor(() -> findText(screen, "写得好") != null);
        assertTrue(StandInServer.start().requests().contains("http://comment.news.example/comment/post"));
        assertTrue(findText(screen, "写得好") != null);

        // newest first: the third seeded comment, liked 4 times
        assertEquals("4", likesOf(screen, "说得很有道理。"));
        ((View) findText(screen, "说得很有道理。").getParent()).findViewById(R.id.dingnum).performClick();
        // A like raises the count from 4 to 5 once the server answers, so the test waits for it.
        waitFor(() -> "5".equals(likesOf(screen, "说得很有道理。")));
        assertEquals("5", likesOf(screen, "说得很有道理。"));
    }
}
