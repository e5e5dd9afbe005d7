package com.veltetor.account.session;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.account.request.LoginRequest;
import com.veltetor.utils.Logger;
import com.veltetor.widget.CustomToast;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

/**
 * 自动登录任务。
 */
public class AutoLoginTask {
  private Handler handler = null;
  /**
   * Cleared by autoLoginIfExpired and never set back, so later failures on this instance stay
   * silent.
   */
  private boolean showErrorToast = true;
  private LoginSession session = LoginSession.getInstance();
  
  public AutoLoginTask() {}
  
  public AutoLoginTask(Handler handler) {
    this.handler = handler;
  }
  
  /**
   * 开始自动登录。
   */
  public void autoLogin() {
    loginWithCookie();
  }
  
  private void loginWithCookie() {
    // 已有cookie则直接延期
    String userCookie = session.getUserCookie();
    if (!TextUtils.isEmpty(userCookie) && !TextUtils.equals(userCookie, "null")) {
      LoginRequest.setLoginCookie(userCookie);
      LoginRequest.authorize(loginCallback);
    }
  }
  
  private void handleLoginResponse(String response) {
    try {
      JSONObject json = new JSONObject(response);
      int resultCode = json.getInt("code");
      if (resultCode == 200) {
        JSONObject jsonObject = json.getJSONObject("data");
        if (jsonObject != null) {
          if (jsonObject.has("I")) {
            String userCookie = jsonObject.getString("I");
            // Saving also resets the login time, which restarts the seven-day window checked in
            // autoLoginIfExpired.
            LoginSession.saveUserCookie(userCookie);
            LoginRequest.setLoginCookie(userCookie);
          }
        }
      } else {
        Logger.warn("UserCenter", "auto login failed! code: " + resultCode);
        if (showErrorToast) {
          // A missing msg throws inside the try, so no toast appears and the error is only
          // printed.
          String errorMsg = json.getString("msg");
          CustomToast.showShort(AppContext.getApplication(), errorMsg);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * 登录超过一段时间，尝试自动登录。
   */
  public void autoLoginIfExpired() {
    long loginTime = LoginSession.getInstance().getLoginTime();
    // 604800000 ms is 7 days; with no stored time the login time is 0, so the check always passes.
    if (loginTime + 604800000L < System.currentTimeMillis()) {
      showErrorToast = false;
      autoLogin();
    }
  }
  
  private Callback loginCallback = new StringCallback() {

    @Override
    public void onSuccess(Response<String> response) {
      String responseStr = response.body();
      // An empty body is ignored, reaching neither the handler nor the parser.
      if (!TextUtils.isEmpty(responseStr)) {
        Logger.warn("wb", "auto login success");

        // With a handler, parsing and saving the cookie are left to that handler; this class does
        // neither.
        if (handler != null) {
          Bundle bundle = new Bundle();
          bundle.putString("RESPONSE", responseStr);
          Message msg = new Message();
          msg.setData(bundle);
          handler.sendMessage(msg);
        } else {
          handleLoginResponse(responseStr);
        }
      }
    }
  };

}
