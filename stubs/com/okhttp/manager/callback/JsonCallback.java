package com.okhttp.manager.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.callback.AbsCallback;

import okhttp3.ResponseBody;

/**
 * Stand-in for the app's HTTP wrapper callback whose body is a fastjson JSONObject.
 */
public abstract class JsonCallback extends AbsCallback<JSONObject> {

    @Override
    public JSONObject convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        try {
            return JSON.parseObject(body.string());
        } finally {
            response.close();
        }
    }
}
