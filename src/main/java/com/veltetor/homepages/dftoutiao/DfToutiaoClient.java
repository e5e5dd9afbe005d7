/*
 * Builds and sends the news-feed, news-key and city-lookup HTTP requests through HttpManager. Both
 * feed calls start from buildCommonParams, which adds app, device, channel and stored-city values,
 * and then add their own paging parameters before posting. fetchCityInfo writes the city that
 * getCityForNews reads into each common parameter set. A feed request made before that lookup
 * finishes therefore carries the previously stored city or the default. Responses go straight to
 * the caller's callback; only the city lookup is handled here.
 */
package com.veltetor.homepages.dftoutiao;

import android.webkit.URLUtil;

import com.veltetor.AppContext;
import com.veltetor.adhome.AdRuleManager;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoEnvelop;
import com.veltetor.homepages.model.City;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.Logger;
import com.veltetor.utils.PackageUtil;
import com.veltetor.utils.PreferenceHelper;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.HttpManager;
import com.okhttp.manager.callback.HttpCallback;

public class DfToutiaoClient {

    /**
     * A new set is built for each request, so position holds whatever city is stored at the moment
     * of the call.
     */
    private static HttpParams buildCommonParams() {
        HttpParams params = new HttpParams();
        params.put("apptypeid", "YOUR_APP_TYPE_ID");
        params.put("appver", PackageUtil.getVersionName());
        params.put("qid", "YOUR_APP_TYPE_ID");
        params.put("ime", DeviceInfo.getDeviceId());
        params.put("position", getCityForNews());
        params.put("2345appname", PackageUtil.getAppName());
        params.put("2345channel", PackageUtil.getChannel(AppContext.getApplication()));
        return params;
    }

    /**
     * Unlike fetchNewsItems, idx is fixed at 0, tag is sent as key, and both paging keys go out on
     * every page, including page 1.
     */
    public static void fetchOperNews(String type,int pageNum,String tag,String startKey,String newKey,Callback httpCallback) {
        String key = tag;

        HttpParams params = buildCommonParams();

        params.put("type", type);
        params.put("key", key);
        params.put("idx", "0");
        params.put("pgnum", String.valueOf(pageNum));
        params.put("startkey", startKey);
        params.put("newkey", newKey);
        params.put("version", "1");
        // Ad-rule parameters are added only while AdRuleManager.state is below 1, for example 0.
        if(AdRuleManager.state < 1) {
            params.put("adrule", "1");
            params.put("adversion", 1);
        }
        HttpManager.post("http://ops.example/v10/newnews/opernews", params, httpCallback);

    }

    public static void fetchNewsItems(String url,String key, String type, String newsKey,
                                String oldKey, int page, int idx, final HttpCallback<DfToutiaoEnvelop> callback ) {

        HttpParams params = buildCommonParams();

        params.put("type", type);
        params.put("key", key);

        params.put("idx", String.valueOf(idx));
        params.put("pgnum", String.valueOf(page ));
        params.put("fixed", 1);

        // Paging keys are sent only after the first page; note that startkey carries newsKey and
        // newkey carries oldKey.
        if (page != 1) {
            params.put("startkey", newsKey);
            params.put("newkey", oldKey);
        }

        // A null or malformed url falls back to the fixed news-pool endpoint.
        if (url == null || !URLUtil.isValidUrl(url)) {
            url = "http://news-api.example/newsapi/newspool";
        }
        Logger.verbose("DfToutiaoClient","fetchNewsItems request："+params+" -- "+url);
        HttpManager.post(url, params, callback);
    }

    public static void fetchNewsKey(Callback httpCallback) {
        String url = "http://news-code.example/newskey/code";
        HttpManager.get(url, httpCallback);
    }

    public static void fetchCityInfo() {
        HttpManager.get("http://weather.example/api/getCityInfo.php", new HttpCallback<City>() {
            @Override
            public void onSuccess(Response<City> response) {
                super.onSuccess(response);
                City city = response.body();
                // A null body leaves the previously stored city untouched.
                if (city!=null) {
                    PreferenceHelper.putString2("city_for_news", city.pname);
                }
            }
        });
    }

    public static String getCityForNews() {
        // Returns a fixed default city until fetchCityInfo has stored one.
        return PreferenceHelper.getString2("city_for_news", "上海");
    }
}
