/*
 * Wraps the app store endpoints in static calls that build HttpParams and hand them to
 * HttpManager: listings and suggestions go through request, reports through post. The four report
 * methods differ only in the action string they pass to report, which sends the app's identity and
 * download details. Nothing is kept between calls; replies reach the caller only through the given
 * Callback.
 */
package com.veltetor.qqstore;

import com.veltetor.download.ui.DownloadRecommendInfo;
import com.veltetor.qqstore.model.QQAppBodyBO;
import com.veltetor.search.suggest.AssociationData;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.okhttp.manager.HttpManager;

/**
 * App store service: recommended apps, search suggestions, and exposure, click, download and
 * install reports. api names the service the app came from (getRecomSoft, replaceAppByUrl,
 * getSearchSuggestSoft).
 */
public class QQAppApi {
    private static final String URL_RECOMMEND = "http://app.vendor.example/qqstore/getRecomSoft";
    private static final String URL_SEARCH_SUGGEST = "http://app.vendor.example/qqstore/getSearchSuggestSoft";
    private static final String URL_REPORT = "http://app.vendor.example/qqstore/report";

    /**
     * page and pageSize are sent unchanged; no range is checked here.
     */
    public static void fetchRecomSoft(int page, int pageSize, Callback<DownloadRecommendInfo> callback) {
        HttpParams params = new HttpParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        HttpManager.request(URL_RECOMMEND, params, callback);
    }

    public static void fetchSearchSuggest(String keyword, Callback<AssociationData> callback) {
        // The keyword is the only parameter, built with the single-pair HttpParams constructor.
        HttpManager.request(URL_SEARCH_SUGGEST, new HttpParams("keyword", keyword), callback);
    }

    /**
     * Each report wrapper fixes one action: exposure, click, download or install.
     */
    public static void reportExposure(QQAppBodyBO.QQAppInfoBO app, String api, Callback<String> callback) {
        report("exposure", app, api, callback);
    }

    public static void reportClick(QQAppBodyBO.QQAppInfoBO app, String api, Callback<String> callback) {
        report("click", app, api, callback);
    }

    public static void reportDownload(QQAppBodyBO.QQAppInfoBO app, String api, Callback<String> callback) {
        report("download", app, api, callback);
    }

    public static void reportInstalled(QQAppBodyBO.QQAppInfoBO app, String api, Callback<String> callback) {
        report("install", app, api, callback);
    }

    /**
     * app must be non-null; null string fields are sent as empty strings so every key is present,
     * while api and the version and flag fields are sent as given.
     */
    private static void report(String action, QQAppBodyBO.QQAppInfoBO app, String api, Callback<String> callback) {
        HttpParams params = new HttpParams();
        params.put("action", action);
        params.put("api", api);
        params.put("businessId", app.businessId == null ? "" : app.businessId);
        params.put("appName", app.appName == null ? "" : app.appName);
        params.put("packageName", app.packageName == null ? "" : app.packageName);
        params.put("versionCode", app.versionCode);
        params.put("apkUrl", app.apkUrl == null ? "" : app.apkUrl);
        params.put("originalUrl", app.originalUrl == null ? "" : app.originalUrl);
        params.put("replaceSuccess", app.replaceSuccess);
        params.put("isOriginFile", app.isOriginFile);
        // Posted as form fields; the reply body reaches the caller as a String.
        HttpManager.post(URL_REPORT, params, callback);
    }
}
