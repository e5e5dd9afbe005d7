/*
 * Runs QQ login inside a WebView and sends the resulting token back to the caller. After each page
 * finishes loading, the cookies for that page's URL are passed to CookieTokenParser. Pages that
 * yield no token leave the WebView open. The first token found clears the cookie through
 * CookieUtils, is returned as a RESULT_OK extra, is reported as a QQ login success, and closes the
 * activity. UserCenterActivity picks up the result by matching QQ_OAUTH_REQUEST_CODE.
 */
package com.veltetor.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.stats.StatsReporter;
import com.veltetor.account.cookie.CookieUtils;
import com.veltetor.setting.SlidingActivity;
import com.veltetor.utils.Logger;

/**
 * 拉起QQ授权
 */
public class QQOAuthLoginActivity extends SlidingActivity implements View.OnClickListener {

    private WebView webView;
    private FrameLayout contentFrame;

    /**
     * UserCenterActivity.onActivityResult matches this request code to read the returned cookie.
     */
    public static final int QQ_OAUTH_REQUEST_CODE = 10023;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_web);
        setSystemBarTint(this);
        createMask();
        findViewById(R.id.abs_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.abs_title)).setText(R.string.back);

        String rightStr = getIntent().getStringExtra("right_str");
        if (!TextUtils.isEmpty(rightStr)) {
            ((TextView) findViewById(R.id.abs_next)).setText(rightStr);
            findViewById(R.id.abs_next).setVisibility(View.VISIBLE);
            findViewById(R.id.abs_next).setOnClickListener(this);
        }

        contentFrame = (FrameLayout) findViewById(R.id.content);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setNeedInitialFocus(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setBuiltInZoomControls(false);

        // 容器可以自动居中，宽度自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {


                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                String newCookie = null;
                CookieManager cookieManager = CookieManager.getInstance();
                // Cookies are looked up for the URL that just finished loading, so the token is
                // found only on a page whose domain holds it.
                String cookieString = cookieManager.getCookie(s);
                Logger.debug("QQOAuthLogin", "Cookie received: " + !TextUtils.isEmpty(cookieString));
                if (!TextUtils.isEmpty(cookieString)) {
                    // 解析cookie
                    newCookie = CookieTokenParser.extractToken(cookieString);
                    if (!TextUtils.isEmpty(newCookie)) {
                        // 清空cookie
                        CookieUtils.setCookie(cookieManager, "", "");
                        Intent data = new Intent();
                        // The extra key is the same one UserCenterActivity.onActivityResult reads
                        // back with getStringExtra.
                        data.putExtra("", newCookie);
                        setResult(Activity.RESULT_OK, data);
                        // 上报qq登陆成功
                        StatsReporter.report(new String[]{"qq_login_success"});
                        finish();
                    }
                }
                super.onPageFinished(webView, s);
            }
        });

        // WebView timers are global to the process, and RegWebsiteActivity pauses them in
        // onDestroy, so they are resumed here before loading.
        webView.resumeTimers();
        contentFrame.addView(webView);
        webView.loadUrl("https://login.portal.example/qq?forward=https://app.portal.example/qqlogin.html");
    }

    /**
     * Left empty, so the setSystemBarTint call in onCreate changes nothing here, unlike
     * RegWebsiteActivity, which delegates to changeSystemBarTint.
     */
    @Override
    public void setSystemBarTint(Activity activity) {
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from other views fall through.
        switch (v.getId()) {
            case R.id.abs_back:
                finish();
                break;
        }
    }

}
