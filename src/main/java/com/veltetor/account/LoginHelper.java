/*
 * Drives login from a QR-scanned cookie. loginByQrCode stores the cookie and starts AutoLoginTask,
 * whose reply reaches LoginResponseHandler. On code 200 that handler saves the returned cookie,
 * sets it on LoginRequest and fetches user info through the shared loginCallback. On success
 * loginCallback saves the user info, shows a toast and starts a bookmark sync, whose outcome
 * BookmarkSyncHandler reports to StatsReporter. Each stage runs only after the previous one
 * succeeds; failures end in a toast or a logged stack trace.
 */
package com.veltetor.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.stats.StatsReporter;
import com.veltetor.account.request.LoginRequest;
import com.veltetor.account.session.AutoLoginTask;
import com.veltetor.account.session.LoginSession;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncStarter;
import com.veltetor.browser.bookmark.syncbookmark.SyncStatusManager;
import com.veltetor.utils.Logger;
import com.veltetor.utils.XorCodec;
import com.veltetor.widget.CustomToast;

public class LoginHelper {


    /**
     * 通过二维码后台登陆
     */
    public static void loginByQrCode(Context context, String cookie) {
        // Empty cookies, or ones that fail XorCodec.isPrintableAscii, are dropped silently, with
        // no toast and no stats event.
        if (TextUtils.isEmpty(cookie) || !XorCodec.isPrintableAscii(cookie))
            return;

        // An existing session takes priority: the scanned cookie is discarded and the user is told
        // to log out first.
        if (LoginSession.getInstance().isLoggedIn()) {
            // 已登录的情况下不再进行登陆
            StatsReporter.report(new String[]{"transfer_login_cancel"});
            CustomToast.showResource(AppContext.getApplication(), R.string.logout_before_qr_login);
            return;
        }

        StatsReporter.report(new String[]{"transfer_login"});
        // The scanned cookie is stored before the auto-login task starts; the task's reply is
        // handled by LoginResponseHandler.
        LoginSession.saveUserCookie(cookie);
        AutoLoginTask task = new AutoLoginTask(new LoginResponseHandler());
        task.autoLogin();
    }


    /**
     * A null data object saves nothing; otherwise the uid and username fields are passed to
     * LoginSession, and the last argument is always null.
     */
    private static void saveUserInfo(JSONObject data) {
        if (null != data) {
            LoginSession.saveUserInfo(data.getString("uid"),
                    data.getString(""), data.getString("username"), null);
        }
    }

    /**
     * This callback is shared and static; LoginResponseHandler passes it to
     * LoginRequest.fetchUserInfo once the new cookie is in place.
     */
    public static com.lzy.okgo.callback.Callback loginCallback = new com.okhttp.manager.callback.JsonCallback() {
        @Override
        public void onSuccess(com.lzy.okgo.model.Response<JSONObject> response) {
            super.onSuccess(response);
            JSONObject jsonObject = response.body();
            Logger.warn("","login onSuccess response:"+ jsonObject);
            JSONObject entity = null;

            // A reply without "code" is ignored with no feedback. The code is parsed from its
            // string form, so 200 and "200" both count as success. A non-numeric code goes to the
            // NumberFormatException branch and shows the failure toast.
            if (jsonObject.containsKey("code")) {
                try {
                    int code = Integer.parseInt(jsonObject.getString("code"));
                    if (code == 200) {
                        // A 200 reply without "data" also ends quietly: no user info is saved, no
                        // toast is shown and no sync starts.
                        if (jsonObject.containsKey("data")) {
                            entity = jsonObject.getJSONObject("data");
                            // 处理登陆信息
                            saveUserInfo(entity);
                            // 登陆成功埋点
                            StatsReporter.report(new String[]{"transfer_login_success"});
                            CustomToast.showResource(AppContext.getApplication(), R.string.login_success_str);

                            // 触发了同步操作
                            BookmarkSyncStarter mStarter = new BookmarkSyncStarter(AppContext.getApplication(), new BookmarkSyncHandler());
                            // The bookmark sync starts only after the user info is saved; its
                            // result comes back as a message to BookmarkSyncHandler.
                            mStarter.start();
                        }
                    } else {
                        CustomToast.showResource(AppContext.getApplication(), R.string.login_fail_str);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    CustomToast.showResource(AppContext.getApplication(), R.string.login_fail_str);
                }
            }
        }
    };

    /**
     * Message what 0 is reported as sync success and 1 as failure; both set the syncing flag to
     * true, and any other code is ignored.
     */
    private static class BookmarkSyncHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    StatsReporter.report(new String[]{"history_synchronize_bookmark", "succ"});
                    SyncStatusManager.getInstance().setSyncing(true);
                    break;
                case 1:
                    SyncStatusManager.getInstance().setSyncing(true);
                    StatsReporter.report(new String[]{"history_synchronize_bookmark", "fail"});
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Reads the raw auto-login reply from the message bundle's "RESPONSE" string and parses it
     * with org.json, not fastjson.
     */
    private static class LoginResponseHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String response = data.getString("RESPONSE");
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                // getInt throws when "code" is missing or not numeric; the broad catch below only
                // logs it, so the user sees nothing.
                int code = jsonObject.getInt("code");
                if (code == 200) {
                    // 自动登录后成功后继续登录
                    org.json.JSONObject cookieObj = jsonObject.getJSONObject("data");
                    // Only when the data object carries the cookie entry is the new cookie saved
                    // in the session and set on LoginRequest, in that order, before fetchUserInfo
                    // runs with loginCallback.
                    if (null != cookieObj && cookieObj.has("")) {
                        String autoLoginCookie = cookieObj.getString("");
                        LoginSession.saveUserCookie(autoLoginCookie);
                        LoginRequest.setLoginCookie(autoLoginCookie);

                        LoginRequest.fetchUserInfo(loginCallback);
                    }
                } else {
                    Logger.warn("UserCenter", "auto login failed! code: " + code);
                    // The server's "msg" text is shown as is; if it is missing, getString throws
                    // and the error is only logged.
                    String errmsg = jsonObject.getString("msg");
                    CustomToast.showShort(AppContext.getApplication(), errmsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    }
}
