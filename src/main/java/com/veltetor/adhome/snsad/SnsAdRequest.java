/*
 * Builds the JSON body for an ad request, posts it, and opens an ad when it is clicked. requestAds
 * turns a slot index into a request whose single ad slot accepts one image size, then hands the
 * caller's callback to HttpManager.postJson. openAd either passes a download ad to AdHomeHelper
 * with an .apk file name, or loads the ad's target URL in the browser and fires its click-tracking
 * URLs. Both paths then record a click event.
 */
package com.veltetor.adhome.snsad;

import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.AppContext;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.stat.StatsReporter;
import com.veltetor.adhome.AdHomeHelper;
import com.veltetor.adhome.snsad.model.SnsAdModel;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.Md5Utils;
import com.veltetor.utils.PackageUtil;
import com.okhttp.manager.HttpManager;
import com.statistic2345.util.TJDeviceInfoUtil;

import java.util.ArrayList;
import java.util.Random;

public class SnsAdRequest {

    private static String adUrl = "https://i.snssdk.com/api/ad/union/get_ads_json/";

    /**
     * Sent as ad_count in the single adslots entry.
     */
    private static int adCount = 3;//单次请求返回的广告数量

    /**
     * Accepted image sizes per slot index: slots 0 and 1 ask for 216 × 146, and slot 2 asks for
     * 664 × 280.
     */
    private static int firstSlotWidth = 216;//第一加载位 宽
    private static int firstSlotHeight = 146;//第一加载位 高

    private static int secondSlotWidth = 216;//第二加载位 宽
    private static int secondSlotHeight = 146;//第二加载位 高

    private static int thirdSlotWidth = 664;//第三加载位 宽
    private static int thirdSlotHeight = 280;//第三加载位 高

    /**
     * adSlot picks the accepted size. The callback receives start, success and finish events,
     * which SnsAdManager uses to track its in-flight count and its queue.
     */
    public static void requestAds(int adSlot , com.lzy.okgo.callback.Callback ttCallback ) {
        String params = buildRequestJson(adSlot);//请求参数
        HttpManager.postJson(adUrl, params, ttCallback);
    }

    /**
     * Each nested JSONObject and JSONArray is an anonymous subclass whose instance initializer
     * fills it, so the whole tree is built in one expression and serialised with toString. adSlot
     * is final because the innermost initializer reads it.
     */
    private static String buildRequestJson(final int adSlot) {
        return new JSONObject() {
            {
                // request_id is the MD5 hex of the current time in milliseconds plus a random
                // 0–99, written as a decimal string. For example, 1000 ms plus 42 hashes the text
                // "1042".
                long md5orgNo = System.currentTimeMillis() + (new Random().nextInt(100));//做md5时候的初始值
                put("request_id", Md5Utils.md5Hex(md5orgNo + ""));//request_id，请求id
                put("api_version", "1.6");//接口版本
                put("uid", "");
                put("source_type", "app");//媒体合作类型 app

                put("app", new JSONObject() {//媒体App信息
                    {
                        // The app id and the ad slot id both come from string resources rather
                        // than from constants in this class.
                        put("appid", AppContext.getAppInstance().getString(R.string.sns_app_id));
                        put("name", PackageUtil.getAppLabel());
                        put("package_name", PackageUtil.getPackageName(AppContext.getAppInstance()));
                    }
                });

                put("device", new JSONObject() {//媒体设备相关信息
                    {
                        put("did", "");
                        put("imei", DeviceInfo.getDeviceId());

                        put("android_id", TJDeviceInfoUtil.getAndroidID(AppContext.getApplication()));

                        put("uuid", TJDeviceInfoUtil.getUuid(AppContext.getApplication()));

                        put("type", 1);
                        put("os", 1);
                        put("screen_width", DeviceInfo.getScreenWidth());
                        put("screen_height", DeviceInfo.getScreenHeight());
                    }
                });
                // The user agent is read from a fresh WebView built on the application context.
                put("ua", new WebView(AppContext.getApplication()).getSettings().getUserAgentString());

                put("ip", DeviceInfo.getIpAddress());

                put("adslots", new JSONArray() {
                    {
                        add(new JSONObject() {
                            {
                                put("id", AppContext.getAppInstance().getString(R.string.sns_ad_id));//广告位id
                                put("adtype", 5);//广告类型
                                put("pos", 3);//广告位推荐位置
                                put("accepted_size", new JSONArray() {
                                    {
                                        add(new JSONObject() {
                                            {
                                                // Any slot index other than 0, 1 or 2 falls back to
                                                // the third slot's size, so -1 or 3 both request 664
                                                // × 280.
                                                switch (adSlot) {
                                                    case 0:
                                                        put("width", firstSlotWidth);
                                                        put("height", firstSlotHeight);
                                                        break;
                                                    case 1:
                                                        put("width", secondSlotWidth);
                                                        put("height", secondSlotHeight);
                                                        break;
                                                    case 2:
                                                        put("width", thirdSlotWidth);
                                                        put("height", thirdSlotHeight);
                                                        break;
                                                    default:
                                                        put("width", thirdSlotWidth);
                                                        put("height", thirdSlotHeight);
                                                        break;
                                                }
                                            }
                                        });
                                    }
                                });
                                // The creative and interaction types are put into raw ArrayLists
                                // filled by initializers, and those lists are passed to the JSON
                                // array constructors.
                                put("accepted_creative_types", new JSONArray(new ArrayList() {
                                    {
                                        add(2);
                                        add(6);
                                    }
                                }));
                                put("accepted_interaction_type", new JSONArray(new ArrayList() {
                                    {
                                        add(3);//打开URL
                                        add(4);//应用下载
                                    }
                                }));
                                put("ad_count", adCount);
                                put("is_origin_ad", true);
                            }
                        });
                    }
                });
            }
        }.toString();
    }

    /**
     * Does nothing when either argument is null. Otherwise the click event at the end is recorded
     * whichever branch runs.
     */
    public static void openAd(BrowserActivity browserActivity,
                              SnsAdModel adModel, int position) {
        if (adModel == null || browserActivity == null) {
            return;
        }
        // Download ads name the file after creative.app_name plus ".apk", or leave the name empty
        // when there is no app name. position is passed through to AdHomeHelper.
        if (adModel.isDownloadAd()) {
            String name = "";
            if (adModel.creative != null && !TextUtils.isEmpty(adModel.creative.app_name)) {
                name = adModel.creative.app_name + ".apk";
            }
            AdHomeHelper.handleDownloadClick(browserActivity, adModel.getDownloadUrl(), position, 104, name);
        } else {
            // The target URL loads only when it is non-empty, but the click-tracking URLs are
            // requested either way in this branch.
            if (!TextUtils.isEmpty(adModel.getUrl())) {
                browserActivity.loadUrl(adModel.isDownloadAd() ? adModel.getDownloadUrl() : adModel.getUrl());
            }
            adModel.reportOnClick(position);
        }
        StatsReporter.onEvent("news_item_adclick_toutiao");
    }
}
