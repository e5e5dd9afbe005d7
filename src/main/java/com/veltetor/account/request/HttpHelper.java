/*
 * Static pass-through to HttpManager for GET, POST, GET with one extra header, and seeding the
 * client's cookie store; it adds no logic of its own.
 */
package com.veltetor.account.request;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.okhttp.manager.HttpManager;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * HTTP请求调用。
 */
public class HttpHelper {
  public static void get(String url, HttpParams params, Callback callback) {
    HttpManager.get(url, params, callback);
  }
  
  public static void post(String url, HttpParams params, Callback callback) {
    HttpManager.post(url, params, callback);
  }
  
  /**
   * Only a single header name/value pair can be attached per call.
   */
  public static void getWithHeader(String url, HttpParams params, Callback callback, String headerName, String headerValue) {
    HttpManager.getWithHeader(url, params, callback, headerName, headerValue);
  }
  
  public static void setCookies(HttpUrl url, List<Cookie> cookies) {
    HttpManager.setCookies(url, cookies);
  }
}
