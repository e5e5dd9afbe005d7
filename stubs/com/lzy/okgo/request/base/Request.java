package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * Stand-in for OkGo's request builder: GET puts the parameters in the query, POST sends them as a
 * form (or sends the JSON given to upJson). execute() runs the call on okhttp's threads and hands
 * each step to the callback on the main thread. a and j are the library's names as the app calls
 * them.
 */
public class Request<T, R extends Request> {

    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    private final String method;
    private final String url;
    private final HttpParams params = new HttpParams();
    private final HttpHeaders headers = new HttpHeaders();
    private Object tag;
    private String json;
    private OkHttpClient client;
    private Call rawCall;

    /**
     * OkGo's own Request starts from the common params and headers set on OkGo. This stub starts
     * with empty ones, so only what the caller adds is sent.
     */
    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    /** Runs the call on this client instead of the shared one. */
    @SuppressWarnings("unchecked")
    public R a(OkHttpClient client) {
        this.client = client;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    /** Sets one header. */
    @SuppressWarnings("unchecked")
    public R a(String name, String value) {
        headers.put(name, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(HttpHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    /** Builds the okhttp call once; later calls return the same one. */
    public Call j() {
        if (rawCall == null) {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            for (Map.Entry<String, String> entry : headers.getHeaders().entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
            if (tag != null) builder.tag(tag);
            if ("POST".equals(method)) {
                builder.url(url);
                if (json != null) {
                    builder.post(RequestBody.create(JSON, json));
                } else {
                    FormBody.Builder form = new FormBody.Builder();
                    for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                        for (String value : entry.getValue()) form.add(entry.getKey(), value);
                    }
                    builder.post(form.build());
                }
            } else {
                HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                    for (String value : entry.getValue()) urlBuilder.addQueryParameter(entry.getKey(), value);
                }
                builder.url(urlBuilder.build());
                builder.get();
            }
            OkHttpClient c = client != null ? client : OkGo.getInstance().getOkHttpClient();
            rawCall = c.newCall(builder.build());
        }
        return rawCall;
    }

    /** Runs the request asynchronously; the callback's steps run on the main thread. */
    public void execute(final Callback<T> callback) {
        // OkGo's own execute goes through the request's cache mode and retry count. Here the call
        // is sent once, and no cache entry is read or written.
        final android.os.Handler delivery = OkGo.getInstance().getDelivery();
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                final Call call;
                try {
                    call = j();
                } catch (final Throwable e) {
                    callback.onError(Response.<T>error(e, null, null));
                    callback.onFinish();
                    return;
                }
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        deliver(callback, Response.<T>error(e, call, null));
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) {
                        // Every status outside 2xx is an error here. OkGo's own cache policy fails
                        // only on 404 and on codes of 500 and up, and hands the other statuses to
                        // convertResponse.
                        if (!response.isSuccessful()) {
                            response.close();
                            deliver(callback, Response.<T>error(
                                    new IOException("HTTP " + response.code() + " " + response.message()), call, response));
                            return;
                        }
                        try {
                            T body = callback.convertResponse(response);
                            deliver(callback, Response.success(body, call, response));
                        } catch (Throwable e) {
                            deliver(callback, Response.<T>error(e, call, response));
                        }
                    }
                });
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (response.b() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
