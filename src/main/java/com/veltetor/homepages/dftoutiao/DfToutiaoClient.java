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

    private static HttpParams buildCommonParams() {
        HttpParams params = new HttpParams();
        params.put("apptypeid", "YOUR_APP_TYPE_ID", new boolean[0]);
        params.put("appver", PackageUtil.getVersionName(), new boolean[0]);
        params.put("qid", "YOUR_APP_TYPE_ID", new boolean[0]);
        params.put("ime", DeviceInfo.getDeviceId(), new boolean[0]);
        params.put("position", getCityForNews(), new boolean[0]);
        params.put("2345appname", PackageUtil.getAppName(), new boolean[0]);
        params.put("2345channel", PackageUtil.getChannel(AppContext.getApplication()), new boolean[0]);
        return params;
    }

    public static void fetchOperNews(String type,int pageNum,String tag,String startKey,String newKey,Callback httpCallback) {
        String key = tag;

        HttpParams params = buildCommonParams();

        params.put("type", type, new boolean[0]);
        params.put("key", key, new boolean[0]);
        params.put("idx", "0", new boolean[0]);
        params.put("pgnum", String.valueOf(pageNum), new boolean[0]);
        params.put("startkey", startKey, new boolean[0]);
        params.put("newkey", newKey, new boolean[0]);
        params.put("version", "1", new boolean[0]);
        if(AdRuleManager.state < 1) {
            params.put("adrule", "1", new boolean[0]);
            params.put("adversion", 1, new boolean[0]);
        }
        HttpManager.post("http://ops.example/v10/newnews/opernews", params, httpCallback);

    }

    public static void fetchNewsItems(String url,String key, String type, String newsKey,
                                String oldKey, int page, int idx, final HttpCallback<DfToutiaoEnvelop> callback ) {

        HttpParams params = buildCommonParams();

        params.put("type", type, new boolean[0]);
        params.put("key", key, new boolean[0]);

        params.put("idx", String.valueOf(idx), new boolean[0]);
        params.put("pgnum", String.valueOf(page ), new boolean[0]);
        params.put("fixed", 1, new boolean[0]);

        if (page != 1) {
            params.put("startkey", newsKey, new boolean[0]);
            params.put("newkey", oldKey, new boolean[0]);
        }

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
                if (city!=null) {
                    PreferenceHelper.putString2("city_for_news", city.pname);
                }
            }
        });
    }

    public static String getCityForNews() {
        return PreferenceHelper.getString2("city_for_news", "上海");
    }
}
