/*
 * Sets up the Umeng share SDK. init reads the WeChat, QQ and Sina Weibo app ids and secrets, plus
 * the Sina redirect page, from string resources and registers them with PlatformConfig after
 * obtaining UMShareAPI with the application. deleteSinaOauth asks the SDK to drop the Sina
 * authorization for the given activity.
 */
package com.veltetor.share;

import android.app.Activity;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 分享
 */
public class ShareHelper {

    /**
     * Every value is read through AppContext.getApplication(), so that must return a live
     * application when this runs.
     */
    public static void init(){
        configurePlatforms();
    }

    /**
     * 启动各种第三方平台分享
     */
    private static void configurePlatforms() {

        String WeixinAppId = AppContext.getApplication().getString(R.string.share_weixin_id);
        String WeixinAppSecret = AppContext.getApplication().getString(R.string.share_weixin_secrete);
        String QQAppId = AppContext.getApplication().getString(R.string.share_qq_id);
        String QQAppSecret = AppContext.getApplication().getString(R.string.share_qq_secrete);
        String SinaAppId = AppContext.getApplication().getString(R.string.share_sina_id);
        String SinaAppSecret = AppContext.getApplication().getString(R.string.share_sina_secrete);
        String SinaAppBackPage = AppContext.getApplication().getString(R.string.share_sina_back_page);

        // The returned instance is not kept; the call only obtains the API with the application
        // context before the platform keys are set.
        UMShareAPI.get(AppContext.getApplication());
        PlatformConfig.setWeixin(WeixinAppId, WeixinAppSecret);
        // The QQ id and secret are registered through setQQZone.
        PlatformConfig.setQQZone(QQAppId, QQAppSecret);
        PlatformConfig.setSinaWeibo(SinaAppId, SinaAppSecret, SinaAppBackPage);
    }

    /**
     * 删除新浪授权
     */
    public static void deleteSinaOauth(Activity activity){
        // All four listener callbacks are empty, so the caller gets no report of whether the
        // authorization was removed, cancelled or failed.
        UMShareAPI.get(activity).deleteOauth(activity, SHARE_MEDIA.SINA, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }
}
