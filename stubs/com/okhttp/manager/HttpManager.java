package com.okhttp.manager;

import android.app.Application;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Stand-in for the app's HTTP wrapper over OkGo: static GET/POST/download helpers, each call run
 * asynchronously with its callback steps on the main thread.
 */
public class HttpManager {

    public static void init(Application application) {
        OkGo.getInstance().init(application);
    }

    /** A plain request: GET with the parameters in the query. */
    public static <T> void request(String url, HttpParams params, Callback<T> callback) {
        get(url, params, callback);
    }

    public static <T> void request(String url, HttpParams params, Callback<T> callback, String tag) {
        OkGo.<T>a(url).tag(tag).params(params).execute(callback);
    }

    public static <T> void request(String tag, String url, HttpParams params, Callback<T> callback) {
        request(url, params, callback, tag);
    }

    public static <T> void requestWithHeader(String url, HttpParams params, Callback<T> callback,
                                             String headerName, String headerValue) {
        getWithHeader(url, params, callback, headerName, headerValue);
    }

    public static <T> void getWithHeader(String url, HttpParams params, Callback<T> callback,
                                         String headerName, String headerValue) {
        OkGo.<T>a(url).a(headerName, headerValue).params(params).execute(callback);
    }

    public static <T> void get(String url, Callback<T> callback) {
        OkGo.<T>a(url).execute(callback);
    }

    public static <T> void get(String url, HttpParams params, Callback<T> callback) {
        OkGo.<T>a(url).params(params).execute(callback);
    }

    public static <T> void get(String url, HttpHeaders headers, HttpParams params, Callback<T> callback) {
        OkGo.<T>a(url).headers(headers).params(params).execute(callback);
    }

    /** POST with the parameters as a form. */
    public static <T> void post(String url, HttpParams params, Callback<T> callback) {
        OkGo.<T>post(url).params(params).execute(callback);
    }

    /** POST with a JSON body. */
    public static <T> void postJson(String url, String json, Callback<T> callback) {
        OkGo.<T>post(url).upJson(json).execute(callback);
    }

    public static void download(String url, FileCallback callback) {
        OkGo.<java.io.File>a(url).execute(callback);
    }

    public static void download(String url, FileCallback callback, String tag) {
        OkGo.<java.io.File>a(url).tag(tag).execute(callback);
    }

    public static void cancelTag(Object tag) {
        OkGo.getInstance().cancelTag(tag);
    }

    public static void setCookies(HttpUrl url, List<Cookie> cookies) {
        OkGo.getInstance().getCookieJar().saveFromResponse(url, cookies);
    }
}
