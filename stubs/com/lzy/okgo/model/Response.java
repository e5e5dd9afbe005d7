package com.lzy.okgo.model;

import okhttp3.Call;
import okhttp3.Headers;

/**
 * Stand-in for OkGo's Response: the converted body on success, the failure otherwise, and the
 * raw okhttp call and response.
 */
public final class Response<T> {

    private T body;
    private Throwable throwable;
    private Call rawCall;
    private okhttp3.Response rawResponse;

    public static <T> Response<T> success(T body, Call rawCall, okhttp3.Response rawResponse) {
        Response<T> response = new Response<>();
        response.body = body;
        response.rawCall = rawCall;
        response.rawResponse = rawResponse;
        return response;
    }

    public static <T> Response<T> error(Throwable throwable, Call rawCall, okhttp3.Response rawResponse) {
        Response<T> response = new Response<>();
        response.throwable = throwable;
        response.rawCall = rawCall;
        response.rawResponse = rawResponse;
        return response;
    }

    public T body() {
        return body;
    }

    public int code() {
        return rawResponse == null ? -1 : rawResponse.code();
    }

    public Headers headers() {
        return rawResponse == null ? null : rawResponse.headers();
    }

    /** The failure, null on success. */
    public Throwable b() {
        return throwable;
    }

    public Call getRawCall() {
        return rawCall;
    }
}
