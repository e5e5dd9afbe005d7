/*
 * Sends a tap on a news-feed ad either to the in-app browser or to the download flow, depending on
 * the ad's recommend type.
 */
package com.veltetor.adhome.toutiao;

import android.text.TextUtils;

import com.veltetor.BrowserActivity;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.adhome.AdHomeHelper;
import com.veltetor.adhome.toutiao.item.ToutiaoAdItem;

public class AdClickHelper {

    public static void handleClick(BrowserActivity activity, ToutiaoAdItem adItem, int position) {
        if (activity == null || adItem == null) {
            return;
        }
        // Type "2" opens the URL in the browser, and type "1" starts the download handling. Any
        // other type, or a null activity or item, does nothing.
        if (TextUtils.equals(adItem.getRecommendType(), "2")) {
            activity.loadUrl(adItem.getUrl());
            //上报统计数据
            if(position == 0){
                String[] arrayParam = new String[]{
                        "news_item_url_adclick",adItem.getUrl()
                };
                StatsReporter.report(arrayParam);
            }
        } else if (TextUtils.equals(adItem.getRecommendType(), "1")) {
            AdHomeHelper.handleDownloadClick(activity, adItem.getUrl(), position, 100, "");
        }

    }
}
