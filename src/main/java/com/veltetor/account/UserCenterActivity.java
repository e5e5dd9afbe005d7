/*
 * Shows a login view or a logged-in LogoutView, chosen from LoginSession's state. contentFrame's
 * tag records which one is shown: 1 for login, 0 for user info. Results from QQOAuthLoginActivity
 * and RegWebsiteActivity bring back a cookie, which is stored in the session and on LoginRequest
 * before user info is fetched through the login view's callback. The LoginSession singleton is
 * cleared when this activity is destroyed.
 */
package com.veltetor.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.veltetor.R;
import com.veltetor.account.request.LoginRequest;
import com.veltetor.account.session.LoginSession;
import com.veltetor.account.view.LoginView;
import com.veltetor.account.view.LogoutView;
import com.veltetor.setting.SlidingActivity;
import com.veltetor.utils.StatusBarUtils;
import com.veltetor.view.TitleBarLayout;

public class UserCenterActivity extends SlidingActivity implements View.OnClickListener {

    private TitleBarLayout titleBar;
    public static final int ACTTIVITY_REQUEST_CODE_LOGIN_BOOKMARK = 0x02;
    public static final int ACTTIVITY_REQUEST_CODE_LOGIN_NEWSCOMMENT = 0x03;
    public static final int ACTTIVITY_REQUEST_CODE_LOGIN_NEWSCOMMENT_REPORT = 0x04;

    private FrameLayout contentFrame;
    private LoginView loginView;
    private LogoutView userInfoView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter_layout);
        setSystemBarTint(this);
        titleBar = ((TitleBarLayout) findViewById(R.id.titlebar));
        contentFrame = (FrameLayout) findViewById(R.id.usercenter_main);
        titleBar.setRightMenuShow(true);
        titleBar.setSplitLineShow(false);
        initMainView();
        createMask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginSession.clearInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are used; a RESULT_OK with no data, as from RegWebsiteActivity's
        // back button, is then skipped by the null check.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case QQOAuthLoginActivity.QQ_OAUTH_REQUEST_CODE:
            case RegWebsiteActivity.REGISTER_REQUEST_CODE:
                if (data != null) {
                    // The cookie is stored and set on LoginRequest even when loginView is null; in
                    // that case no user-info fetch follows.
                    String newCookie = data.getStringExtra("");
                    LoginSession.saveUserCookie(newCookie);
                    LoginRequest.setLoginCookie(newCookie);
                    if (null != loginView) {
                        LoginRequest.fetchUserInfo(loginView.getFetchUserInfoResoponseCallback());
                    }
                }
                break;
            default:
                break;
        }
    }


    public void initMainView() {
        // -1 means no view was shown before; for example, on the first call the tag is null, so
        // the view matching the login state is shown.
        int lastTagId = -1;
        contentFrame.removeAllViews();
        if (null != contentFrame.getTag()) {
            lastTagId = (Integer) contentFrame.getTag();
            contentFrame.setTag(null);
        }

        if (LoginSession.getInstance().isLoggedIn()) {
            // A view is shown only when the login state differs from the view last recorded in the
            // tag.
            if (lastTagId != 0) {
                showUserInfoView();
            }
        } else {
            if (lastTagId != 1) {
            showLoginView();
        }
        }
    }


    private void showLoginView() {
        titleBar.setTitle(R.string.login);
        titleBar.setRightMenuTitle(R.string.reg_str);
        // 初始化控件
        if (null == loginView) {
            loginView = new LoginView(this);
        }

        contentFrame.removeAllViews();
        contentFrame.addView(loginView);
        // Tag 1 marks the login view; the user-info view reference is dropped so only one view is
        // held.
        contentFrame.setTag(1);

        userInfoView = null;
    }

    private void showUserInfoView() {
        titleBar.setTitle(R.string.personal_login_text);
        titleBar.setRightMenuTitle(R.string.exit_account);
        userInfoView = null;

        // A new LogoutView is built on every call, while loginView is reused once created.
        userInfoView = new LogoutView(this);

        contentFrame.removeAllViews();
        contentFrame.addView(userInfoView);
        contentFrame.setTag(0);
        // Each time the user-info view is shown, runNextAction runs if the launching intent had
        // NEXT_ACTION set to 1.
        if(shouldRunNextAction()){
            userInfoView.runNextAction();
        }
        loginView = null;
    }

    private boolean shouldRunNextAction() {
        return 1 == getIntent().getIntExtra("NEXT_ACTION", -1);
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.abs_back:
                // The status bar is reset both here and in onPause before leaving.
                StatusBarUtils.resetStatusBar(this);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatusBarUtils.resetStatusBar(this);
    }


}
