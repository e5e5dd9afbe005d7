package com.veltetor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.veltetor.AppLauncher;
import com.veltetor.R;
import com.veltetor.account.session.LoginSession;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.server.StandInServer;

/**
 * The account page. Sign-in is a stand-in that refuses: a failed login shows its error. A stored
 * session shows the user and starts a bookmark sync.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    @BeforeClass
    public static void startServers() {
        StandInServer.start();
    }

    /** The app keeps its preferences in a static cache: each test starts and ends as a fresh install. */
    @Before
    @After
    public void freshPreferences() {
        AppLauncher.freshProcess();
    }

    @Test
    public void refusedLoginShowsItsError() throws Exception {
        UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.text_username)).setText("someone");
        ((EditText) activity.findViewById(R.id.text_password)).setText("secret");
        activity.findViewById(R.id.button_login).performClick();
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The stand-in refuses the HTTPS connection: the app maps the failed request to this error.
        assertEquals(activity.getString(R.string.login_pwd_account_error_str), ShadowToast.getTextOfLatestToast());
        assertTrue(StandInServer.start().requests().contains("CONNECT passport.vendor.example:443"));
        assertTrue(activity.findViewById(R.id.button_login).isEnabled());
        assertFalse(LoginSession.getInstance().isLoggedIn());
    }

    @Test
    public void accountPageShowsUserAndStartsBookmarkSync() throws Exception {
        LoginSession.saveUserInfo("uid1", "10001", "someone", "Nick");
        LoginSession.saveUserCookie("cookie1");
        UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("Nick", ((TextView) activity.findViewById(R.id.username_text)).getText().toString());
        List<String> requests = StandInServer.start().requests();
        assertTrue(requests.contains("http://passport.vendor.example/member/avatar/4/10001_big.jpg"));
        // Opening the page syncs the bookmarks; the stand-in refuses, so they stay unsynced.
        assertTrue(requests.contains("http://sync.browser.example/mobilefav/browser/do.php"));
        assertEquals(activity.getString(R.string.not_sync_bookmark_str),
                ((TextView) activity.findViewById(R.id.sync_info)).getText().toString());
    }
}
