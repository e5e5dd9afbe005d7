/*
 * Picks and caches a splash-screen image ad. fetchAd asks the server for ad data, sending the last
 * stored version. When the version has changed, saveAdData stores the JSON in preferences on a
 * background thread, and downloadAds clears the screen directory and downloads every image.
 * loadCachedAd later parses that stored JSON, deletes images whose time window has passed,
 * collects images whose file MD5 matches and re-downloads the others. pickRandomAd then publishes
 * one random choice through the static currentImagePath and currentClickUrl.
 */
package com.veltetor.homepages.openscreen;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSON;
import com.veltetor.utils.FileUtils2;
import com.veltetor.utils.Md5Utils;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.utils.StoragePaths;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.HttpManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenScreenAdManager {
    /**
     * Preference key for the last fetched kaiping version; fetchAd reads it, and its callback
     * writes or removes it.
     */
    private static String adVersionKey = "";
    /**
     * Image path and click URL chosen by the last pickRandomAd call; both become empty strings
     * when no cached image qualifies, and they stay unchanged when stored data is missing or fails
     * to parse.
     */
    public static String currentImagePath;
    public static String currentClickUrl;

    /**
     * Returns true only when at least one ad is inside its time window, is past its frequency
     * interval and has a cached file with a matching MD5.
     */
    public static boolean loadCachedAd() {
        boolean ret = false;
        String dataStr = PreferenceHelper.getString2("open_screen_ad_data", null);
        if (!TextUtils.isEmpty(dataStr)) {
            List<String> paths = new ArrayList<>();
            Map<String, String> clickUrlMap = new HashMap<>();
            OpenScreenADNetData data = null;
            // A parse failure, including NoSuchFieldError, leaves data null, so the method returns
            // false without touching the current ad fields.
            try {
                data = JSON.parseObject(dataStr, OpenScreenADNetData.class);
            } catch (Exception | NoSuchFieldError e) {
                e.printStackTrace();
            }

            if (data != null && data.kaiping != null && data.kaiping.data != null) {
                List<OpenScreenADNetData.KaipingBean.DataBean> UIData = data.kaiping.data;

                // Both times are in seconds so they compare directly with sdate, edate and the
                // frequency converted from hours.
                long currentTime = System.currentTimeMillis() / 1000;
                long lastShowTime = PreferenceHelper.getLong2("open_screen_ad_show_time", 0) / 1000;

                for (OpenScreenADNetData.KaipingBean.DataBean dataBean : UIData) {
                    String url = dataBean.img;
                    if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
                        long timeInterval = currentTime - lastShowTime;
                        // Outside the window from sdate up to edate the cached image is deleted;
                        // with currentTime 1000, an sdate of 1200 is still too early and an edate
                        // of 1000 has already ended, because the end is exclusive.
                        if (currentTime < dataBean.sdate || currentTime >= dataBean.edate) {
                            FileUtils2.deleteFile(StoragePaths.Directories.getScreenPath() + FileUtils2.getFileNameFromUrl(url));
                        } else if (timeInterval >= dataBean.frequency * 60 * 60) {
                            String path = FileUtils2.getCachedFilePath(StoragePaths.Directories.getScreenPath(), url);
                            // A missing file or an MD5 mismatch, such as a stale image, starts a
                            // fresh download instead; the ad can qualify on a later call once the
                            // new file is in place.
                            if (!TextUtils.isEmpty(path) && TextUtils.equals(Md5Utils.md5HexFile(new File(path)), dataBean.md5)) {
                                paths.add(path);
                                clickUrlMap.put(path, dataBean.url);
                                ret = true;
                            } else {
                                downloadImage(url);
                            }
                        }
                    }
                }

                // Runs even when paths is empty, so an earlier selection is cleared to empty
                // strings.
                pickRandomAd(paths, clickUrlMap);
            }
        }
        return ret;
    }

    /**
     * Shuffles the candidates in place and takes the first one, giving each eligible image an
     * equal chance.
     */
    private static void pickRandomAd(List<String> paths, Map<String, String> clickUrlMap) {
        if (paths == null || clickUrlMap == null) return;

        if (paths.size() > 0) {
            Collections.shuffle(paths);
            currentImagePath = paths.get(0);
            if (!TextUtils.isEmpty(currentImagePath)) {
                currentClickUrl = clickUrlMap.get(currentImagePath);
            }
        } else {
            currentImagePath = "";
            currentClickUrl = "";
        }
    }

    /**
     * The response replaces the stored data only when its version differs from the one sent; a
     * body without kaiping removes the version, the stored JSON and all cached images.
     */
    public static void fetchAd() {
        final int version = PreferenceHelper.getInt2(adVersionKey, 0);
        OpenScreenAdRequest.requestAdData(false, version + "", new com.okhttp.manager.callback.HttpCallback<OpenScreenADNetData>() {

            @Override
            public void onSuccess(Response<OpenScreenADNetData> response) {
                super.onSuccess(response);
                OpenScreenADNetData data = response.body();

                if (data != null && data.kaiping != null) {
                    int newVersion = data.kaiping.version;
                    if (newVersion != version) {
                        saveAdData(data);
                        PreferenceHelper.putInt2(adVersionKey, data.kaiping.version);
                    }
                } else {
                    PreferenceHelper.remove2(adVersionKey);
                    PreferenceHelper.remove2("open_screen_ad_data");
                    clearAdCache();
                }
            }
        });
    }

    /**
     * Serializing and downloading run off the calling thread; a null result from JSON.toJSON
     * stores an empty string, which loadCachedAd treats as no data.
     */
    private static void saveAdData(final OpenScreenADNetData data) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String dataStr;

                try {
                    Object object = JSON.toJSON(data);
                    dataStr = object != null ? object.toString() : "";
                    PreferenceHelper.putString2("open_screen_ad_data", dataStr);
                    downloadAds(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Clearing the directory first removes images from the previous version before each new image
     * downloads on its own.
     */
    private static void downloadAds(OpenScreenADNetData data) {
        clearAdCache();

        if (data != null && data.kaiping != null && data.kaiping.data != null) {
            for (OpenScreenADNetData.KaipingBean.DataBean dataBean : data.kaiping.data) {
                downloadImage(dataBean.img);
            }
        }
    }

    /**
     * Downloads under the file name plus ".tmp" and renames the file only on success, so an
     * interrupted download never takes the final name.
     */
    private static void downloadImage(String url) {
        final String tmpName = FileUtils2.getFileNameFromUrl(url) + ".tmp";

        HttpManager.download(url, new FileCallback(StoragePaths.Directories.getScreenPath(), tmpName) {
            @Override
            public void onSuccess(Response<File> response) {
                File file = response.body();
                if (file != null) {
                    String filePath = file.getPath();
                    // Strips the four-character suffix, so "a.png.tmp" becomes "a.png"; a result
                    // without the suffix just removes the tmp path.
                    if (filePath.endsWith(".tmp")) {
                        file.renameTo(new File(filePath.substring(0, filePath.length() - 4)));
                    } else {
                        FileUtils2.deleteFile(StoragePaths.Directories.getScreenPath() + tmpName);
                    }
                }
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                // Removes any partial tmp file after a failed download.
                FileUtils2.deleteFile(StoragePaths.Directories.getScreenPath() + tmpName);
            }
        });
    }

    /**
     * Passes the whole screen directory to deleteFile; used before a new image set downloads and
     * when the server returns no ad data.
     */
    private static void clearAdCache() {
        FileUtils2.deleteFile(StoragePaths.Directories.getScreenPath());
    }
}
