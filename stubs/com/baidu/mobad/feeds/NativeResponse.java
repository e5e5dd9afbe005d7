package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Stand-in for the Baidu feed-ad SDK's ad: its texts, pictures, whether it downloads an app,
 * whether it can still be shown, and the click and impression reports.
 */
public interface NativeResponse {

    String getTitle();

    String getDesc();

    String getImageUrl();

    List<String> getImageUrls();

    boolean isDownloadApp();

    boolean isAdAvailable(Context context);

    void handleClick(View view);

    void recordImpression(View view);
}
