/*
 * Opens the page given by the "url" extra in a WebView, with an ErrorPageView shown over it after
 * load errors. WebViewClient and WebChromeClient callbacks add, hide, reset or remove that shared
 * error page. When a finished page has cookies from which CookieTokenParser extracts a token, the
 * token is returned as a RESULT_OK extra and the activity finishes. The title-bar back button also
 * returns RESULT_OK, but with no data. UserCenterActivity skips that result because of its
 * null-data check.
 */
package com.veltetor.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.veltetor.R;
import com.veltetor.account.cookie.CookieUtils;
import com.veltetor.setting.SlidingActivity;
import com.veltetor.utils.Logger;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.view.ErrorPageView;
import com.veltetor.view.TitleBarLayout;

public class RegWebsiteActivity extends SlidingActivity {

    /**
     * UserCenterActivity handles this request code in the same branch as the QQ login result.
     */
    public static final int REGISTER_REQUEST_CODE = 10025;

    private WebView webView;

    private FrameLayout contentFrame;

    private TitleBarLayout titleBar;

    private ErrorPageView errorPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_web);
        setSystemBarTint(this);
        createMask();

        titleBar = ((TitleBarLayout) findViewById(R.id.titlebar));

        // The "left_str" extra becomes the title as is, so a missing extra passes null to
        // setTitle.
        String leftStr = getIntent().getStringExtra("left_str");
        titleBar.setTitle(leftStr);
        titleBar.setTitleClickListener(new TitleBarLayout.TitleClickListener() {
            @Override
            public void onBack() {
                // RESULT_OK with no Intent: UserCenterActivity's data != null check then skips it,
                // so no login is attempted.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        String rightStr = getIntent().getStringExtra("right_str");
        if (!TextUtils.isEmpty(rightStr)) {
            titleBar.setRightMenuTitle(rightStr);
            titleBar.setRightMenuShow(true);
            // The right menu steps back through WebView history first. When no history is left it
            // finishes without setResult, so the caller sees the default RESULT_CANCELED.
            titleBar.setRightMenuClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != webView && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            });
        }
        // One error page is created and reused; it is added to contentFrame only after a load
        // error.
        errorPage = new ErrorPageView(this);

        contentFrame = (FrameLayout) findViewById(R.id.content);

        String url = getIntent().getStringExtra("url");
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setNeedInitialFocus(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setBuiltInZoomControls(false);

        // 容器可以自动居中，宽度自适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                Logger.warn("onReceivedTitle","RegWebsiteActivity");
                // A null title, or any title other than the two excluded literals (one is the
                // "page cannot be opened" text), counts as a real page. In that case an attached
                // error page is hidden and reset.
                if (s==null||!TextUtils.equals(s, "")&&!TextUtils.equals(s, "网页无法打开")) {
                    if (errorPage != null && errorPage.getParent() != null) {
                        // View changes must run on the main thread, so off-main callers post the
                        // work to the WebView instead.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            errorPage.setErrorVisible(false);
                            errorPage.reset();
                        } else {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    errorPage.setErrorVisible(false);
                                    errorPage.reset();
                                }
                            });
                        }
                    }
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                // Only when the network is up is a previous error cleared as a new page starts;
                // when offline, the error page stays visible.
                if(NetworkUtils2.checkNetwork(false)){
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        errorPage.setFailingUrl(null);
                        errorPage.setErrorVisible(false);
                    } else {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                errorPage.setFailingUrl(null);
                                errorPage.setErrorVisible(false);
                            }
                        });
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Invalid failing URLs are ignored. The URL recorded is the WebView's current URL,
                // not the failingUrl argument.
                if (URLUtil.isValidUrl(failingUrl)){
                    errorPage.setFailingUrl(webView.getUrl());
                    // The parent check avoids adding a view that already has a parent, which
                    // addView rejects with an exception; repeated errors reuse the page already
                    // attached.
                    if (errorPage.getParent() == null) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            contentFrame.addView(errorPage);
                            errorPage.setErrorVisible(true);
                        } else {
                            contentFrame.post(new Runnable() {
                                @Override
                                public void run() {
                                    contentFrame.addView(errorPage);
                                    errorPage.setErrorVisible(true);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                Log.i("RegWebsiteActivity", "onPageFinished " + s);
                super.onPageFinished(webView, s);

                CookieManager cookieManager = CookieManager.getInstance();
                // As in QQOAuthLoginActivity, cookies for the finished URL are searched for a
                // token, but no stats event is reported here.
                String cookieString = cookieManager.getCookie(s);

                if (!TextUtils.isEmpty(cookieString)) {
                    // 解析cookie
                    String newCookie = CookieTokenParser.extractToken(cookieString);
                    if (!TextUtils.isEmpty(newCookie)) {
                        // 清空cookie
                        CookieUtils.setCookie(cookieManager, "", "");
                        Intent data = new Intent();
                        data.putExtra("", newCookie);
                        setResult(Activity.RESULT_OK, data);
                        // finish() does not end this callback, so the error-page cleanup below
                        // still runs after a token is returned.
                        finish();
                    }
                    // An attached error page that is not showing is detached. This happens only
                    // when the finished page has cookies; a page without cookies leaves the error
                    // page in place.
                    if (!errorPage.isErrorShown()
                            && errorPage != null && errorPage.getParent() != null) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            contentFrame.removeView(errorPage);
                        } else {
                            contentFrame.post(new Runnable() {
                                @Override
                                public void run() {
                                    contentFrame.removeView(errorPage);
                                }
                            });
                        }
                    }
                    Logger.debug("RegWebsiteActivity", "Cookie received: " + !TextUtils.isEmpty(cookieString));
                    return;
                }

            }
        });

        webView.resumeTimers();

        contentFrame.addView(webView);
        webView.loadUrl(url);

        errorPage.attach(this, webView, false);

    }

    /**
     * pauseTimers stops timers for every WebView in the process, which is why QQOAuthLoginActivity
     * resumes them in onCreate. The view is then detached and destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            webView.pauseTimers();
            contentFrame.removeView(webView);
            webView.removeAllViews();
            webView.freeMemory();
            webView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigates WebView history first and leaves the activity only when no history is
        // left.
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setSystemBarTint(Activity activity) {
        changeSystemBarTint(activity);
    }
}
