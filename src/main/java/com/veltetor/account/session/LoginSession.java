package com.veltetor.account.session;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.veltetor.account.model.UserInfo;
import com.veltetor.utils.PreferenceHelper;

/**
 * 登录会话。
 */
public class LoginSession {
  private static LoginSession instance;
  
  private LoginSession(){}
  
  public static LoginSession getInstance() {
    if (instance == null) {
      instance = new LoginSession();
    }
    
    return instance;
  }
  
  public static void saveUserInfo(String uid, String passId, String user, String nickname) {
    storeUserInfo(uid, passId, user, nickname);
  }
  
  private static void storeUserInfo(String uid, String passId, String user, String nickname) {
    // Old access and sec entries are removed but not rewritten; commit writes synchronously before
    // returning.
    SharedPreferences.Editor editor = PreferenceHelper.getSharedPreferences().edit();
    editor.remove("passid");
    editor.remove("access");
    editor.remove("uid");
    editor.remove("sec");
    editor.remove("user");
    editor.remove("nickname");
    
    editor.putString("passid", passId);
    editor.putString("uid", uid);
    editor.putString("user", user);
    editor.putString("nickname", nickname);
    editor.commit();
  }
  
  public static void saveUserCookie(String cookie) {
    SharedPreferences.Editor editor = PreferenceHelper.getSharedPreferences().edit();
    editor.putString("user_cookie", cookie);
    // The time written here is what getLoginTime returns and what the seven-day renewal check
    // compares against.
    editor.putLong("time", System.currentTimeMillis());
    editor.commit();
  }
  
  public static String getStoredString(String key) {
    return PreferenceHelper.getSharedPreferences().getString(key, null);
  }
  
  public static void removePref(String key) {
    PreferenceHelper.remove2(key);
  }
  
  public static String[] getAccountInfo() {
    // Index 0 is the id and index 1 the domain; when logged out a fixed pair is returned, so
    // callers never get null.
    if (getInstance().isLoggedIn()) {
      return new String[]{getInstance().getUid(), "vendor.example"};
    } else {
      return new String[]{"vendor", "vendor"};
    }
  }
  
  public static String getAccountId() {
    return getAccountInfo()[0];
  }
  
  public static String getAccountDomain() {
    return getAccountInfo()[1];
  }
  
  public static void clearInstance() {
    instance = null;
  }
  
  public String getUid() {
    return PreferenceHelper.getString2("uid", null);
  }
  
  public String getNickname() {
    return PreferenceHelper.getString2("nickname", null);
  }
  
  public String getUser() {
    return PreferenceHelper.getString2("user", null);
  }
  
  public String getPassId() {
    return PreferenceHelper.getString2("passid", null);
  }
  
  public String getUserCookie() {
    return PreferenceHelper.getString2("user_cookie", null);
  }
  
  public long getLoginTime() {
    return PreferenceHelper.getLong2("time", 0L);
  }
  
  /**
   * 获得用户资料。
   */
  public UserInfo getUserInfo() {
    UserInfo userInfo = new UserInfo();
    userInfo.loggedIn = isLoggedIn();
    if (userInfo.loggedIn) {
      userInfo.uid = getUid();
      userInfo.nickname = getNickname();
      userInfo.user = getUser();
      userInfo.passId = getPassId();

      // 获取passid对应的目录
      int page_num = (int) Math.ceil(Integer.parseInt(userInfo.passId) / 3000);
      // 头像地址
      userInfo.avatarUrl = "http://passport.vendor.example/member/avatar/" + (page_num + 1) + "/" + userInfo.passId + "_big.jpg";
    }

    return userInfo;
  }
  
  /**
   * The time key is left in place, so getLoginTime still reports the last save after logout.
   */
  public void clearLoginData() {
    removePref("passid");
    removePref("access");
    removePref("uid");
    removePref("sec");
    removePref("user");
    removePref("nickname");
    removePref("user_cookie");
  }
  
  public boolean isLoggedIn() {
    boolean loggedIn = true;
    String uid = getUid();
    String passId = getPassId();
    String userCookie = getUserCookie();
    // Any missing or "null" value clears all login keys, so a half-written login is never reported
    // as logged in.
    if (TextUtils.isEmpty(uid) || TextUtils.equals(uid, "null")
        || TextUtils.isEmpty(passId) || TextUtils.equals(passId, "null")
        || TextUtils.isEmpty(userCookie) || TextUtils.equals(userCookie, "null")) {
      clearLoginData();
      loggedIn = false;
    }
    
    return loggedIn;
  }
  
  public void logout() {
    clearLoginData();
  }
}
