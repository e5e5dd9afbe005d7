/*
 * Requests feed ads for adId through the library class a, with results going to listener; with no
 * network nothing is requested and listener never fires.
 */
package com.veltetor.adhome.feed;

import android.content.Context;

import com.baidu.mobad.feeds.a;
import com.baidu.mobad.feeds.d;
import com.veltetor.utils.NetworkUtils2;

/**
 * 信息流广告 获取到的广告 都是以列表的形式返回
 */
public class AdFeedLoader {

    public static void loadAd(Context ctx, a.a_2 listener, String adId) {
        if(NetworkUtils2.isNetworkAvailable(false)){
            a nad = new a(ctx, adId, listener);
            nad.a(new d.a()
                    .a(3).a());
        }
    }

}
