/*
 * Builds the request parameters and hands the caller's callback straight to HttpManager; the
 * caller handles every response.
 */
package com.veltetor.update;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.utils.PackageUtil;
import com.lzy.okgo.model.HttpParams;
import com.okhttp.manager.HttpManager;
import com.okhttp.manager.callback.HttpCallback;

/**
 * Sends the package name, version code and channel.
 */
public class UpdateRequests {
    private static final String URL_CHECK_UPDATE = "https://update.browser.example/api/checkUpdate.php";

    /**
     * @param manual whether the user asked; sent to the server
     */
    public static void checkUpdate(HttpCallback<UpdateInfo> callback, boolean manual) {
        // Stays "" when reading the channel metadata throws; the exception is printed and the
        // request still goes out.
        String channel = "";
        try {
            channel = PackageUtil.getMetaDataString(AppContext.getApplication(), "UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpParams params = new HttpParams();
        // The key comes from string resources, not from code.
        params.put("appkey", AppContext.getApplication().getString(R.string.app_update_key));
        params.put("packname", PackageUtil.getPackageName(AppContext.getApplication()));
        params.put("version", PackageUtil.getVersionCode());
        params.put("user_version", PackageUtil.getVersionName());
        params.put("channel", channel);
        // Sent as 1 or 0, not as a boolean.
        params.put("manual", manual ? 1 : 0);
        HttpManager.request(URL_CHECK_UPDATE, params, callback);
    }
}
