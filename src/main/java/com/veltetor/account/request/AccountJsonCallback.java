/*
 * JSON callback for account requests that owns one LoginResponseHandler and forwards each reply
 * check, and the handling of a reply, to it without adding logic of its own.
 */
package com.veltetor.account.request;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.okhttp.manager.callback.JsonCallback;

/**
 * 账号相关接口的 JSON 回调：应答码的判断与处理交给 LoginResponseHandler（600 未登录，500 服务器错误）
 */
public class AccountJsonCallback extends JsonCallback {

    /**
     * One handler per callback object, created with it and used by all three forwarding methods.
     */
    private final LoginResponseHandler responseHandler = new LoginResponseHandler();

    public boolean isServerError(JSONObject result) {
        return responseHandler.isServerError(result);
    }

    public boolean isLoginRequired(JSONObject result) {
        return responseHandler.isLoginRequired(result);
    }

    public void handleResponse(Handler handler, JSONObject result) {
        responseHandler.handleResponse(handler, result);
    }
}
