package com.okhttp.manager.callback;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * Stand-in for the app's HTTP wrapper callback: parses the body with fastjson into the type
 * argument given by the subclass (String stays the raw text).
 */
public abstract class HttpCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) return null;
        String text;
        try {
            text = body.string();
        } finally {
            response.close();
        }
        Type type = bodyType();
        if (type == String.class || type == Object.class) {
            @SuppressWarnings("unchecked")
            T result = (T) text;
            return result;
        }
        return JSON.parseObject(text, type);
    }

    /** The type argument of HttpCallback as the concrete subclass fixes it. */
    private Type bodyType() {
        Class<?> c = getClass();
        while (c.getSuperclass() != HttpCallback.class) {
            c = c.getSuperclass();
        }
        Type superType = c.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
            if (arg instanceof Class || arg instanceof ParameterizedType) return arg;
        }
        return Object.class;
    }
}
