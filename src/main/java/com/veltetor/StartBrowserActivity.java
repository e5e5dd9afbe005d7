/*
 * Serves as the launch entry point: it forwards its launch Intent to BrowserActivity unless an
 * agreement still has to be accepted. It reuses the incoming Intent, points it at BrowserActivity,
 * and rewrites the data of a VIEW link from its query parameters. It then starts BrowserActivity
 * and finishes itself. Activity tracking on resume and pause is skipped while the agreement is
 * pending, and onClick launches the browser the same way.
 */
package com.veltetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.qg.QgHandler;
import com.veltetor.account.LoginHelper;
import com.veltetor.stats.ActivityTracker;
import com.veltetor.stats.StatsReporter;
import com.veltetor.utils.AgreementChecker;
import com.veltetor.utils.XorCodec;
import com.veltetor.widget.CustomToast;

/**
 * 浏览器启动入口Activity，用于拉起BrowserActivity
 */
public class StartBrowserActivity extends Activity implements View.OnClickListener {

    private AgreementChecker blockChecker;
    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause test the same condition, so tracking calls stay paired.
        if(blockChecker == null || !blockChecker.needsAgreement()){
            ActivityTracker.trackResume(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(blockChecker == null || !blockChecker.needsAgreement()){
            ActivityTracker.trackPause(this);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(android.R.id.content).setBackgroundResource(R.color.B010);
        blockChecker = new AgreementChecker(this, new AgreementChecker.AgreementListener(){
        });
        // While an agreement is still needed, the activity stays open and does not launch the
        // browser here.
        if(!blockChecker.needsAgreement()){
            launchBrowser();
        }

    }

    private void launchBrowser(){
        Intent intent = getIntent();
        // Reusing the launch Intent keeps its action, data and extras for BrowserActivity.
        if (intent == null) {
            intent = new Intent(this, BrowserActivity.class);
        } else {
            intent.setClass(this, BrowserActivity.class);
        }

        // Runs after setClass and before startActivity, so the rewritten data reaches
        // BrowserActivity.
        applyIntentData(intent);

        startActivity(intent);
        finish();
    }

    private void applyIntentData(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // 网页跳转过来的数据：targeurladdress为目标地址，cookie为登录信息
            Uri uri = intent.getData();
            if (uri != null) {
                // Only VIEW intents whose data carries the targeurladdress parameter are changed;
                // all other intents pass through as they are.
                String targetUrl = uri.getQueryParameter("targeurladdress");
                if (targetUrl != null) {
                    StatsReporter.reportEvents(new String[]{"transfer_success"});
                    String loginCookie = uri.getQueryParameter("cookie");
                    // Whenever a cookie parameter is present, even an empty one, the target URL
                    // becomes the intent data. An empty cookie shows the expired QR login message
                    // instead of logging in.
                    if (loginCookie != null) {
                        String decodeCookie;
                        if (loginCookie.length() == 0) {
                            CustomToast.showResource(AppContext.getApplication(), R.string.qr_login_expired);
                        } else {
                            // The cookie value is decoded with XorCodec before the QR-code login
                            // uses it.
                            decodeCookie = XorCodec.decodeString(loginCookie);
                            LoginHelper.loginByQrCode(this, decodeCookie);
                        }
                        intent.setData(Uri.parse(targetUrl));
                    } else {
                        // 外链跳转浏览器
                        String[] split = targetUrl.split("targeurladdress=");
                        if (split.length == 2 && split[0].contains("examplebrowser")) {
                            targetUrl = split[1];
                        }
                        intent.setData(Uri.parse(targetUrl));
                        // The resolved URL is also passed as the urlAddress extra.
                        intent.putExtra("urlAddress",targetUrl);

                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        launchBrowser();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        QgHandler.attach(newBase);
    }



    @Override
    public void onBackPressed() {
        // The default Activity back handling does not run; QgHandler decides what a back press
        // does.
        QgHandler.handleBackPressed(this, 2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


}
