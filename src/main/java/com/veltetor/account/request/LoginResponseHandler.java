/*
 * Interprets fastjson replies from the passport API: code 600 means the session is gone, code 500
 * a server error. When the server reports logged-out while local credentials still look valid,
 * local login data is wiped and the caller's Handler gets message 4 after 150 ms, with arg1
 * carrying the flag.
 */
package com.veltetor.account.request;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.account.session.LoginSession;
import com.okhttp.manager.handler.BaseResponseHandler;

public class LoginResponseHandler extends BaseResponseHandler {
  /**
   * 判断返回结果是否是未登录返回结果
   * @param result JSON，返回结果
   * @return true 未登录状态（结果为空时也返回true）
   */
  public boolean isLoginRequired(JSONObject result) {
    // A null result counts as login required; a present result only counts when its code parses to
    // 600, and an unparseable code stays -1.
    boolean loginRequired = true;
    if (result != null) {
      loginRequired = false;
      if (result.containsKey("code")) {
        int code = -1;
        try {
          code = result.getIntValue("code");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        if (code == 600) {
          loginRequired = true;
        }
      }
    }
    
    return loginRequired;
  }
  
  /**
   * 判断返回结果是否是服务器内部错误。
   * @param result JSON，返回结果
   * @return true 服务器错误
   */
  public boolean isServerError(JSONObject result) {
    boolean serverError = false;
    // Only an explicit code of 500 counts; a null result, a missing code or one that fails to
    // parse gives false.
    if (result != null && result.containsKey("code")) {
      int code = -1;
      try {
        code = result.getIntValue("code");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      if (code == 500) {
        serverError = true;
      }
    }
    
    return serverError;
  }
  
  public void handleResponse(Handler handler, JSONObject result) {
    // Uses 4 as the default flag, the same value as the message code.
    handleResponseWithFlag(handler, result, 4);
  }
  
  /**
   * 处理应答结果。
   * @param handler 回调处理
   * @param result JSON，应答结果
   * @param flag 附加信息
   */
  public void handleResponseWithFlag(Handler handler, JSONObject result, int flag) {
    if (isLoginRequired(result)) {
      // isLoggedIn itself clears partial credentials, so the message is only sent when uid, passid
      // and cookie were all present.
      if (LoginSession.getInstance().isLoggedIn()) {
        // 服务端返回未登录而本地仍有登录信息时，退出登录并通知处理者
        LoginSession.getInstance().logout();
        Message msg = handler.obtainMessage(4);
        msg.arg1 = flag;
        handler.sendMessageDelayed(msg, 150L);
      }
    }
  }
}
