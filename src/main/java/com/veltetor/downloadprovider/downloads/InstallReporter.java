/*
 * Sends statistics events and server reports when downloaded apps finish downloading and, later,
 * installing. The download's description string chooses the path: empty means a plain apk, a
 * "download:" prefix carries JSON with a dl_type, and anything else is parsed as an app-info
 * object. For some paths the app's package name is linked to the download id in SharedPreferences;
 * on install, reportInstallFinished reads that link, loads the description from the download
 * database and sends the matching install report. Parse failures are caught and printed, and then
 * lead to no report.
 */
package com.veltetor.downloadprovider.downloads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.AppContext;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.qqstore.QQAppApi;
import com.veltetor.qqstore.model.QQAppBodyBO;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.utils.Logger;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;

/**
 * 安装上报工具类
 */
public class InstallReporter {
    /**
     * 下载任务成功结束后调用. 如果QQ应用商店,则上报安装请求;如果普通apk,则上报原包下载完成
     *
     * @param downloadId  downloadId
     * @param description 下载时传入的description
     * @param originalUrl 下载时传入的url
     * @param dataPath    apkPath
     */
    public static void reportDownloadCompleted(long downloadId, String description, String originalUrl, String dataPath) {
        // Empty or null description: a plain apk, reported as an original download with
        // replaceSuccess false.
        if (TextUtils.isEmpty(description)) {
            // 普通apk
            reportOriginalDownload(originalUrl, dataPath, false);
            StatsReporter.onEvent("pop_download_confirm_finish");
        } else if (description.startsWith("download:")) {
            String descr = description.substring("download:".length());
            // dl_type 0 and 1 both report the original package, with 1 marking it as replaced;
            // dl_type 3 only records a pending install; any other value, including -1 from a
            // failed parse, reports nothing.
            switch (getDownloadType(descr)) {
                case 0:
                    // 资讯
                    reportNewsDownload(descr, originalUrl);
                    reportOriginalDownload(originalUrl, dataPath, false);
                    break;
                case 1:
                    // 弹窗广告
                    reportOriginalDownload(originalUrl, dataPath, true);
                    StatsReporter.onEvent("pop_download_confirm_finish");
                    break;
                case 3:
                    //头条
                    reportToutiaoInstall(downloadId,originalUrl,dataPath);
                    break;
            }
        } else {
            // Description is neither empty nor prefixed: it is parsed as app info, and the pending
            // link is saved only when replaceTag is false.
            QQAppBodyBO.QQAppInfoBO appInfo = parseAppInfo(description);
            if (appInfo != null) {
                // QQ应用商店
                reportBusinessDownload(appInfo);
                //保存installPending关系
                if (!appInfo.replaceTag)
                    saveInstallPending(appInfo.packageName, downloadId);
            }

        }
    }

    /**
     * Returns -1 when the JSON does not parse or has no dl_type, since unboxing a missing Integer
     * throws and is caught.
     */
    private static int getDownloadType(String descr) {
        int dlType = -1;
        try {
            dlType = JSON.parseObject(descr).getInteger("dl_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dlType;
    }

    private static void reportNewsDownload(String description, String originalUrl) {
        try {
            // Only ad_type 0 sends the event; a missing "data" object throws and is caught, so
            // nothing is sent.
            int adType = JSON.parseObject(description).getJSONObject("data").getIntValue("ad_type");
            if (adType == 0)// apk
                StatsReporter.onEvent("news_item_download_apk", originalUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the string is not valid JSON for the app-info type.
     */
    public static QQAppBodyBO.QQAppInfoBO parseAppInfo(String descr) {
        QQAppBodyBO.QQAppInfoBO appInfo = null;
        try {
            appInfo = JSONObject.parseObject(descr, QQAppBodyBO.QQAppInfoBO.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appInfo;
    }


    /**
     * 保存installPending映射关系
     *
     * @param packageName packageName
     * @param downloadId  下载器获取的downloadId
     */
    public static void saveInstallPending(String packageName, long downloadId) {
        // Keyed by package name with the download id as value, so a later download of the same
        // package replaces the earlier id.
        SharedPreferences sp = AppContext.getApplication().getSharedPreferences("install_report_pref", Context.MODE_PRIVATE);
        sp.edit().putLong(packageName, downloadId).apply();
    }

    /**
     * 清除installPending映射关系
     *
     * @param packageName packageName
     */
    public static void clearInstallPending(String packageName) {
        SharedPreferences sp = AppContext.getApplication().getSharedPreferences("install_report_pref", Context.MODE_PRIVATE);
        sp.edit().remove(packageName).apply();
    }

    /**
     * 获取installPending映射关系
     *
     * @param packageName packageName
     * @return downloadId
     */
    public static long getInstallPending(String packageName) {
        SharedPreferences sp = AppContext.getApplication().getSharedPreferences("install_report_pref", Context.MODE_PRIVATE);
        // -1 means no pending link for this package.
        return sp.getLong(packageName, -1);
    }

    /**
     * 安装完成时调用. 进行安装完成上报
     *
     * @param packageName packageName
     */
    public static void reportInstallFinished(String packageName) {
        // Nothing is reported unless a pending link exists; the link is not removed here.
        long pendingId = getInstallPending(packageName);
        if (pendingId < 0) {
            return;
        }
        String descr = getDescription(pendingId);
        if (!TextUtils.isEmpty(descr)) {
            // A "download:" description reaches the install event only when its dl_type is 3;
            // otherwise it is parsed as app info, and a failed parse gives null, which reports
            // nothing.
            if (descr.startsWith("download:")) {
                reportToutiaoInstallOver(descr);
            } else {
                QQAppBodyBO.QQAppInfoBO appInfo = null;
                try {
                    appInfo = JSONObject.parseObject(descr, QQAppBodyBO.QQAppInfoBO.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                reportBusinessInstallFinished(appInfo);
            }
        }

    }

    /**
     * Sends the event, then saves the pending link only when the file parses as a package archive,
     * so reportInstallFinished can find the download later.
     */
    private static void reportToutiaoInstall(long downloadId, String originalUrl, String dataPath) {
        StatsReporter.onEvent("news_item_finish_toutiao");
        PackageManager pm = AppContext.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(dataPath, 0);
        if (info != null) {
            saveInstallPending(info.packageName, downloadId);
        }
    }

    /**
     * Strips the "download:" prefix before reading dl_type, so the caller must pass a string that
     * has that prefix.
     */
    private static void reportToutiaoInstallOver(String desc) {
        if (!TextUtils.isEmpty(desc) && getDownloadType(desc.substring("download:".length())) == 3)
            StatsReporter.onEvent("news_item_installOver_toutiao");
    }

    /**
     * Each of the three recognised businessId values maps to its own event name and API tag; any
     * other id, or null app info, reports nothing.
     */
    private static void reportBusinessInstallFinished(QQAppBodyBO.QQAppInfoBO appInfo) {
        if (appInfo != null) {
            if (TextUtils.equals(appInfo.businessId, "2345Browser")) {
                StatsReporter.onEvent("pop_download_install_installOver");

                QQAppApi.reportInstalled(appInfo, "replaceAppByUrl", new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.debug("QQREPORT", "reportInstallFinished "+response.body());
                    }
                });
            } else if (TextUtils.equals(appInfo.businessId, "2345Search")) {
                StatsReporter.onEvent("search_app_installOver");
                QQAppApi.reportInstalled(appInfo, "getSearchSuggestSoft", new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.debug("QQREPORT", "reportInstallFinished "+response.body());
                    }
                });
            } else if (TextUtils.equals(appInfo.businessId, "2345liulanqi2")) {
                StatsReporter.onEvent("down_install_recomdown");
                QQAppApi.reportInstalled(appInfo, "getRecomSoft", new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.debug("QQREPORT", "reportInstallFinished "+response.body());
                    }
                });
            }
        }
    }


    /**
     * Mirrors reportBusinessInstallFinished for the download step, with the same three businessId
     * values and their download events.
     */
    private static void reportBusinessDownload(QQAppBodyBO.QQAppInfoBO appInfo) {
        if (appInfo != null) {
            if (TextUtils.equals(appInfo.businessId, "2345Browser")) {
                StatsReporter.onEvent("pop_download_install_finish");
                QQAppApi.reportDownload(appInfo, "replaceAppByUrl", new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.debug("QQREPORT", "reportDownload "+response.body());
                    }
                });
            } else if (TextUtils.equals(appInfo.businessId, "2345Search")) {
                StatsReporter.onEvent("search_app_finish");
                QQAppApi.reportDownload(appInfo, "getSearchSuggestSoft", new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.debug("QQREPORT", "reportDownload "+response.body());
                    }
                });
            } else if (TextUtils.equals(appInfo.businessId, "2345liulanqi2")) {
                StatsReporter.onEvent("down_finish_recomdown");
                QQAppApi.reportDownload(appInfo, "getRecomSoft", new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.debug("QQREPORT", "reportDownload "+response.body());
                    }
                });
            }
        }
    }


    /**
     * Returns null when the download row no longer exists, and reportInstallFinished then skips
     * reporting.
     */
    private static String getDescription(long downloadId) {
        Downloads item = DownloadDatabase.getById(downloadId);
        return null == item ? null : item.description;
    }

    /**
     * 原包下载上报
     *
     * @param originalUrl    p:原始url
     * @param filePath       p:安装包的物理路径
     * @param replaceSuccess p:是否替换成功
     */
    private static void reportOriginalDownload(String originalUrl, String filePath, boolean replaceSuccess) {
        // Requires the file to exist and to parse as a package archive; otherwise nothing is sent.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            Context appContext = AppContext.getApplication();
            PackageManager pm = appContext.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(filePath, 0);
            if (null != info) {
                // Uses an empty app name when the archive has no application info.
                String appName = info.applicationInfo != null ? info.applicationInfo.loadLabel(pm).toString() : "";
                QQAppBodyBO.QQAppInfoBO appInfo = new QQAppBodyBO.QQAppInfoBO();
                appInfo.packageName = info.packageName;
                appInfo.versionCode = info.versionCode;
                appInfo.originalUrl = originalUrl;
                appInfo.replaceSuccess = replaceSuccess;
                // Marks the report as coming from the downloaded file itself and not from store
                // data.
                appInfo.isOriginFile = true;
                appInfo.appName = appName;
                QQAppApi.reportDownload(appInfo, "replaceAppByUrl", new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.debug("QQREPORT", "Original reportDownload "+response.body());
                    }
                });
            }
        }
    }


}
