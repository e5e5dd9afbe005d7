package com.veltetor.account.request;

import android.text.TextUtils;

import com.veltetor.account.session.LoginSession;
import com.veltetor.utils.Md5Utils;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 登录请求。
 */
public class LoginRequest {
  /**
   * 执行登录请求。
   */
  public static void login(Callback callback, String username, String password, String code) {
    HttpParams httpParams = new HttpParams();
    httpParams.put("username", username);
    // The password goes through Md5Utils.md5Hex rather than being sent as typed.
    httpParams.put("password", Md5Utils.md5Hex(password));
    httpParams.put("mid", "YOUR_MID");
    // The captcha field is only added when a code was entered, so first attempts go out without
    // it.
    if (!TextUtils.isEmpty(code)) {
      httpParams.put("captcha_code", code);
    }
    HttpHelper.post("https://passport.vendor.example/clientapi/login", httpParams, callback);
  }

  /**
   * 获取验证码。
   */
  public static void fetchCaptcha(Callback callback) {
    HttpParams httpParams = new HttpParams();
    httpParams.put("mid", "YOUR_MID");
    HttpHelper.get("https://passport.vendor.example/captcha", httpParams, callback);
  }
  
  /**
   * 延期登录状态。
   */
  public static void authorize(Callback callback) {
    HttpParams httpParams = new HttpParams();
    httpParams.put("mid", "YOUR_MID");
    HttpHelper.post("https://passport.vendor.example/clientapi/authorize", httpParams, callback);
  }
  
  /**
   * 获取用户基本信息。
   */
  public static void fetchUserInfo(Callback callback) {
    HttpParams httpParams = new HttpParams();
    httpParams.put("mid", "YOUR_MID");
    // The header is built from the stored cookie at call time; with no stored cookie it reads
    // "I=null".
    HttpHelper.getWithHeader("https://passport.vendor.example/clientapi/user/info", httpParams, callback, "Cookie", "I=" + LoginSession.getInstance().getUserCookie());
  }
  
  /**
   * 设置登录凭据。
   */
  public static void setLoginCookie(String cookie) {
    HttpUrl url = HttpUrl.parse("https://passport.vendor.example");
    // The cookie is set with domain() and no expiry, so OkHttp treats it as a session cookie that
    // also matches subdomains of the passport host.
    Cookie loginCookie = new Cookie.Builder().name("I").value(cookie).domain("passport.vendor.example").build();
    List<Cookie> cookies = new ArrayList<>();
    cookies.add(loginCookie);
    HttpHelper.setCookies(url, cookies);
  }
}
