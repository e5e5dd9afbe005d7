package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the Baidu feed-ad SDK's ad, under the names the app calls: c() is the image URL,
 * d() whether the ad downloads an app, a(Context) whether it can still be shown, b(View) the
 * click report.
 */
public interface NativeResponse {

    String getTitle();

    String getDesc();

    String c();

    List<String> getImageUrls();

    boolean d();

    boolean a(Context context);

    void b(View view);

    void recordImpression(View view);
}
