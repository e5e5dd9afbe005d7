package com.veltetor.adhome.feed;

import android.content.Context;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.RequestParameters;
import com.veltetor.utils.NetworkUtils2;

/**
 * 信息流广告 获取到的广告 都是以列表的形式返回
 */
public class AdFeedLoader {

    /**
     * Without a network nothing is requested, so the listener is never called back.
     */
    public static void loadAd(Context ctx, BaiduNative.BaiduNativeNetworkListener listener, String adId) {
        if(NetworkUtils2.isNetworkAvailable(false)){
            BaiduNative nad = new BaiduNative(ctx, adId, listener);
            nad.makeRequest(new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(3).build());
        }
    }

}
