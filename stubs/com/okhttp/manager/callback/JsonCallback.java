package com.okhttp.manager.callback;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the app's HTTP wrapper callback whose body is a fastjson JSONObject.
 */
public abstract class JsonCallback extends HttpCallback<JSONObject> {
}
