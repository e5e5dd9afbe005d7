package com.veltetor.adhome.feed.slot;

import android.text.TextUtils;

import com.baidu.mobad.feeds.NativeResponse;
import com.veltetor.AppContext;
import com.veltetor.R;

import java.util.List;

public class AdItem {

    public NativeResponse response;
    public AdSlot slot;

    public AdItem(NativeResponse response, AdSlot slot) {
        this.response = response;
        this.slot = slot;
    }

    public String getTitle() {
        return response.getTitle();
    }

    public String getDescription() {
        return response.getDesc();
    }

    /**
     * Falls back to the first entry of response.getImageUrls() when response.c() is empty; the result can
     * still be null or empty.
     */
    public String getImageUrl() {
        String url = response.c();
        if (TextUtils.isEmpty(url)) {
            List<String> urls = response.getImageUrls();
            if (urls != null && urls.size() > 0) {
                url = urls.get(0);
            }
        }
        return url;
    }

    public String getButtonText() {
        if (response.d()) {
            return AppContext.getApplication().getResources().getString(R.string.Ad_download_app_txt);
        } else {
            return AppContext.getApplication().getResources().getString(R.string.Ad_txt);
        }
    }

    public boolean isDownload() {
        return response.d();
    }

    /**
     * Checks response.c() only, so this can be false while getImageUrl still finds a URL.
     */
    public boolean hasImage() {
        String url = response.c();
        return !TextUtils.isEmpty(url);
    }

    public boolean isAvailable() {
        return response.a(AppContext.getApplication());
    }

    /**
     * Returns 5 whenever response.getImageUrls() is non-null, even if it is empty; otherwise 4 for a type 1
     * slot and 3 for anything else.
     */
    public int getMaterialType() {
        List<String> urls = response.getImageUrls();
        if(urls != null){
            return 5;
        }
        if(slot.type == 1) {
            return 4;
        }
        return 3;
    }
}
