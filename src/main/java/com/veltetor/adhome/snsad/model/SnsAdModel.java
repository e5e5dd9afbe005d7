/*
 * Holds one ad from the ad response: an id plus a creative block. The creative block carries text,
 * tracking URL lists, target and download URLs, interaction and creative types, and images.
 * Getters turn the creative into display values such as title, description, image URL and layout
 * type. The two report methods send a GET to every show or click tracking URL.
 */
package com.veltetor.adhome.snsad.model;

import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.INoProGuard;
import com.veltetor.R;
import com.veltetor.stat.StatsReporter;
import com.veltetor.utils.Logger;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.HttpManager;

import java.util.List;

public class SnsAdModel implements INoProGuard {

    private static final String TAG = "SnsAdModel";

    public String ad_id;

    /**
     * Most getters read creative without a null check, so callers need a non-null creative. Ads
     * handed out by SnsAdManager.invoke always have one, and isDownloadAd is the only method here
     * that checks for null.
     */
    public MaterialMeta creative;

    public static class MaterialMeta implements INoProGuard {

        public String source;

        public String title;

        public String description;

        public List<String> show_url;

        public List<String> click_url;

        public String target_url;

        public List<String> win_notice_url;

        public String ext;

        public int interaction_type;

        public int creative_type;

        public String download_url;

        public String button_text;

        public String app_name;

        public String package_name;

        public int image_mode;

        public SnsImageModel image;

        public List<SnsImageModel> image_list;

        public String phone_num;
    }

    public static class SnsImageModel implements INoProGuard {

        public String url;

        public int width;

        public int height;
    }

    public String getTitle() {
        return creative.title;
    }

    public static final int IAMGE_MODE_SAMALL = 2; // 小图
    public static final int IAMGE_MODE_LARGE = 3;    // 长图
    public static final int IAMGE_MODE_MUTI = 4;   // 组图

    /**
     * 图片的模板风格
     */
    public int getItemUIType() {
        // Maps creative.image_mode to a layout code: 2 gives 3, 3 gives 4, 4 gives 5, and any
        // other value, including 0, gives 2.
        int uitype = IAMGE_MODE_SAMALL;
        switch (creative.image_mode) {
            case 2 :
                uitype = IAMGE_MODE_LARGE;
                break;
            case 3 :
                uitype = IAMGE_MODE_MUTI;
                break;
            case 4 :
                uitype = 5;
                break;
            default:
                uitype = IAMGE_MODE_SAMALL;
        }
        return uitype;
    }

    /**
     * 根据不同类型的广告取不同的文案信息
     */
    public String getDesc() {
        // Ads with interaction type 4 show creative.app_name, and all others show creative.source.
        return isDownloadAd() ? creative.app_name : creative.source;
    }

    /**
     * Needs creative.image to be non-null. hasAdImg checks that, together with a non-empty
     * target_url.
     */
    public String getImageUrl() {
        return creative.image.url;
    }

    public int getAdRes() {
        return 4;
    }

    public String getUrl() {
        return creative.target_url;
    }

    public String getLabel() {
        return AppContext.getApplication().getResources().getString(R.string.Ad_txt);
    }

    public String getAdTag() {
        return null;
    }

    public boolean hasAdImg() {
        return creative.image != null && !TextUtils.isEmpty(creative.target_url);
    }

    public boolean isAdTimeout() {
        return false;
    }

    /**
     * Interaction type 4 is the app-download type in the request's accepted list. A null creative
     * counts as not a download.
     */
    public boolean isDownloadAd () {
        return creative != null && creative.interaction_type == 4;
    }

    public String getDownloadUrl(){
        return creative.download_url;
    }


    /**
     * 被当做数据加载的广告,用于帮助统计展示事件
     */
    public void reportOnDisplay() {
        // A GET is sent to every show URL in list order, and a successful response only writes a
        // debug log. The display event is recorded once per call, and only when the list is
        // non-empty.
        if(creative.show_url != null && creative.show_url.size() > 0) {
            for (String show_url : creative.show_url) {
                HttpManager.get(show_url, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> stringHttpResponse) {
                        Logger.debug(TAG, "reportOnDisplay");
                    }
                });
            }
            StatsReporter.onEvent("news_item_adspread_toutiao");
        }
    }

    /**
     * @param adpos 传入广告位置坐标
     */
    public void reportOnClick(int adpos) {
        // Follows the same pattern as reportOnDisplay, but for click URLs, and records no stats
        // event. SnsAdRequest.openAd records the click event itself.
        if(creative.click_url != null && creative.click_url.size() > 0) {
            for (String click_url : creative.click_url) {
                HttpManager.get(click_url, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> stringHttpResponse) {
                        Logger.debug(TAG, "reportOnClick");
                    }
                });
            }
        }
    }

}
