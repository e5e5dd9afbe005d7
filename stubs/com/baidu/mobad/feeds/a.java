package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Plain stand-in for the Baidu feed-ad SDK's loader, under the SDK's own short names: there is
 * no ad service here, so every request a(d) fails on the main thread with LOAD_AD_FAILED and no
 * ad is shown.
 */
public class a {

    /** The load listener: a(List) gets the ads, a(NativeErrorCode) the failure. */
    public interface a_2 {
        void a(List<NativeResponse> list);

        void a(NativeErrorCode errorCode);
    }

    private final a_2 listener;

    public a(Context context, String adPlaceId, a_2 listener) {
        this.listener = listener;
    }

    public void a(d parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(NativeErrorCode.LOAD_AD_FAILED);
            }
        });
    }
}
