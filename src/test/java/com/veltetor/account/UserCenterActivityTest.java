package com.veltetor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.AppTestBase;
import com.veltetor.R;
import com.veltetor.account.session.LoginSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

/**
 * The account page: sign-in with an account of the stand-in (README), the refusals and the
 * captcha, the page of the signed-in user, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest extends AppTestBase {

    private static void submit(UserCenterActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.text_username)).setText(user);
        ((EditText) activity.findViewById(R.id.text_password)).setText(password);
        ShadowToast.reset();
        activity.findViewById(R.id.button_login).performClick();
    }

    /** Uncaught exceptions of the app's threads while signing in: on a device they end the app. */
    public static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    /**
     * Signs in through the login form of this account page, until the page of the user shows or
     * the activity finishes (asking isLoggedIn() earlier would clear the half-written session).
     * The user's page syncs the bookmarks until the upload stops at the blanked column name of
     * BookmarkSyncUtil.FAV_PROJECTION, in a thread of its own.
     */
    static UserCenterActivity signIn(UserCenterActivity activity, String user, String password) {
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            submit(activity, user, password);
            waitFor(() -> activity.findViewById(R.id.username_text) != null || activity.isFinishing());
            if (activity.findViewById(R.id.username_text) != null) {
                waitFor(() -> !crashes.isEmpty());
            }
            return activity;
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(appHandler);
        }
    }

    /** The same on an account page opened with this intent. */
    public static UserCenterActivity signIn(Intent intent, String user, String password) {
        return signIn(Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get(), user, password);
    }

    public static UserCenterActivity signIn(String user, String password) {
        return signIn(new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class), user, password);
    }

    @Test
    public void signedInUserSeesNameAndAvatar() {
        UserCenterActivity activity = signIn("xiaoming", "xm123456");
        TextView name = (TextView) activity.findViewById(R.id.username_text);
        ImageView avatar = (ImageView) activity.findViewById(R.id.portrait_img);
        waitFor(() -> avatar.getDrawable() != null);
        assertEquals("小明", name.getText().toString());
        assertNotNull(avatar.getDrawable());
        List<String> requests = StandInServer.start().requests();
        assertTrue(requests.contains("CONNECT passport.vendor.example:443"));
        assertTrue(requests.contains("http://passport.account.example/member/avatar/3/7500_big.jpg"));
    }

    @Test
    public void wrongPasswordsAreRefusedThenTheCaptchaIsAsked() {
        UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        View captchaRow = activity.findViewById(R.id.layout_check);
        for (int i = 1; i <= 3; i++) {
            submit(activity, "lihua", "wrong" + i);
            waitFor(() -> ShadowToast.getLatestToast() != null || captchaRow.isShown());
            assertEquals(i == 3, captchaRow.isShown());
            assertEquals(i == 3 ? null : "用户名或密码错误", toastText());
        }
        ImageView captcha = (ImageView) activity.findViewById(R.id.loginimg_check);
        waitFor(() -> captcha.getDrawable() != null);
        assertNotNull(captcha.getDrawable());

        // the right password alone is not enough now; with the code the captcha shows it is
        ((EditText) activity.findViewById(R.id.editText_check)).setText("0000");
        submit(activity, "lihua", "lihua2024");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误", toastText());
        ((EditText) activity.findViewById(R.id.editText_check)).setText("2580");
        signIn(activity, "lihua", "lihua2024");
        assertEquals("李华", ((TextView) activity.findViewById(R.id.username_text)).getText().toString());
    }

    @Test
    public void logoutEndsTheSession() {
        UserCenterActivity activity = signIn("tester", "test1234");
        // no nickname: the page shows the user name
        assertEquals("tester", ((TextView) activity.findViewById(R.id.username_text)).getText().toString());
        activity.getTitleBar().findViewById(R.id.menu_text_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertFalse(LoginSession.getInstance().isLoggedIn());
        assertTrue(activity.isFinishing());
    }
}
