/*
 * Supplies the download directory strings, read lazily from string resources and cached in static
 * fields, plus two checks that sort status codes into ranges.
 */
package com.veltetor.downloadprovider.downloads;

import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.R;

/**
 * 下载相关路径管理类
 */

public class DownloadPaths {

    /**
     * An empty string marks a value not yet loaded, so an empty resource string would be looked up
     * again on every call.
     */
    private static String baseDir = "";

    private static String apkDir = "";
    private static String otherDir = "";
    private static String imgDir = "";
    private static String videoDir = "";
    private static String musicDir = "";

    public static String getBaseDir(){
        if (TextUtils.isEmpty(baseDir)) {
            baseDir = AppContext.getAppInstance().getString(R.string.download_sub_dir);
        }
        return baseDir;
    }

    /**
     * Each sub-directory is the base string followed directly by its own resource string with no
     * separator added, so any slash between them must come from the resources.
     */
    public static String getApkDir() {
        if (TextUtils.isEmpty(apkDir))
            apkDir = getBaseDir() + AppContext.getAppInstance().getString(R.string.download_sub_dir_apk);
        return apkDir;
    }

    public static String getOtherDir() {
        if (TextUtils.isEmpty(otherDir))
            otherDir = getBaseDir() + AppContext.getAppInstance().getString(R.string.download_sub_dir_other);
        return otherDir;
    }

    public static String getImgDir() {
        if (TextUtils.isEmpty(imgDir))
            imgDir = getBaseDir() + AppContext.getAppInstance().getString(R.string.download_sub_dir_img);
        return imgDir;
    }

    public static String getVideoDir() {
        if (TextUtils.isEmpty(videoDir))
            videoDir = getBaseDir() + AppContext.getAppInstance().getString(R.string.download_sub_dir_video);
        return videoDir;
    }

    public static String getMusicDir() {
        if (TextUtils.isEmpty(musicDir))
            musicDir = getBaseDir() + AppContext.getAppInstance().getString(R.string.download_sub_dir_music);
        return musicDir;
    }

    /**
     * Codes 400 through 599 count as errors, so 404 is one and 200 is not.
     */
    public static boolean isErrorStatus(int status) {
        return status >= 400 && status < 600;
    }

    /**
     * Both the 200–299 range and the error range count as finished, so 200 and 404 are finished
     * while 193 is not.
     */
    public static boolean isFinishedStatus(int status) {
        return ((status >= 200 && status < 300) || (status >= 400 && status < 600));
    }

}
