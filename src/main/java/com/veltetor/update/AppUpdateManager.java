package com.veltetor.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.downloadprovider.downloads.DownloadManager;
import com.veltetor.downloadprovider.downloads.DownloadReceiver;
import com.veltetor.downloadprovider.downloads.DownloadService;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.utils.PackageUtil;
import com.veltetor.widget.CustomToast;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.callback.HttpCallback;

import java.io.File;

/**
 * 应用升级：检测结果缓存在 updateInfo；按下载状态弹出升级对话框；下载升级包。
 * 启动时 startDownloadService 让未完成的下载继续，并做一次自动检测：Wi-Fi 下静默下载
 * (下载完成后由 DownloadNotifier 校验 md5 并提示安装)，否则弹出升级对话框。
 * 用户在对话框中放弃后(saveIgnoreTimestamp)，days_after 天内不再自动提示这个版本。
 */
public class AppUpdateManager {
    public static UpdateInfo updateInfo;

    private static final String PREFS = "app_update";
    private static final String KEY_IGNORE_VERSION = "ignore_version_code";
    private static final String KEY_IGNORE_TIME = "ignore_timestamp";
    private static final String APK_MIME = "application/vnd.android.package-archive";
    private static boolean launchChecked = false;

    /**
     * 关于页点版本号：显示检测进度，有新版本时弹出升级对话框，否则提示服务器的说明
     */
    public static void checkUpdateSilently(final FragmentActivity activity) {
        final CheckingProgressDialog progress = new CheckingProgressDialog(activity);
        progress.show();
        UpdateRequests.checkUpdate(new HttpCallback<UpdateInfo>() {
            @Override
            public void onSuccess(Response<UpdateInfo> response) {
                super.onSuccess(response);
                UpdateInfo info = response.body();
                if (activity.isFinishing()) {
                    return;
                }
                if (info != null && UpdateInfo.UPDATE_TYPE_UPDATE.equals(info.updatetype)) {
                    setUpdateInfo(info);
                    handleDownloadState(activity, info, true, "show_update_dialog_from_about");
                } else {
                    setUpdateInfo(null);
                    if (info != null && !TextUtils.isEmpty(info.message)) {
                        CustomToast.showShort(activity, info.message);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (!activity.isFinishing()) {
                    progress.dismiss();
                }
            }
        }, true);
    }

    /**
     * 升级包已下载完成时直接安装；否则带上它在下载列表中的状态(-1 为未下载)弹出升级对话框
     */
    public static void handleDownloadState(Activity activity, UpdateInfo info, boolean manual, String tag) {
        if (info == null || activity.isFinishing()) {
            return;
        }
        int status = DownloadHelpers.getDownloadStatus(info.downurl);
        long downloadId = DownloadHelpers.getDownloadId(info.downurl);
        String path = DownloadHelpers.getDownloadPath(info.downurl);
        if (status == 200 && !TextUtils.isEmpty(path) && new File(path).exists()) {
            DownloadReceiver.openDownload(activity, path, APK_MIME);
            return;
        }
        AppUpdateDialogFragment.newInstance(info, manual, status, downloadId)
                .showWithTracking(((FragmentActivity) activity).getSupportFragmentManager(), "AppUpdateDialog", tag);
    }

    /**
     * 加入下载队列。autoUpdate 为 true 时是 Wi-Fi 下的静默下载，完成后弹出安装提示
     */
    public static void startDownload(Activity activity, UpdateInfo info, boolean autoUpdate) {
        if (info == null || TextUtils.isEmpty(info.downurl)) {
            return;
        }
        info.isAutoUpdate = autoUpdate;
        DownloadManager.Request2 request = new DownloadManager.Request2(Uri.parse(info.downurl));
        request.setTitle(TextUtils.isEmpty(info.filename) ? PackageUtil.getAppName() + ".apk" : info.filename);
        request.setMimeType(APK_MIME);
        DownloadManager.getInstance().enqueue(request);
    }

    /**
     * 启动下载服务，让未完成的下载继续；每次进程只做一次启动时的自动升级检测
     */
    public static void startDownloadService(final Activity activity) {
        activity.startService(new Intent(activity, DownloadService.class));
        if (launchChecked || !NetworkUtils2.isNetworkAvailable(false)) {
            return;
        }
        launchChecked = true;
        UpdateRequests.checkUpdate(new HttpCallback<UpdateInfo>() {
            @Override
            public void onSuccess(Response<UpdateInfo> response) {
                super.onSuccess(response);
                UpdateInfo info = response.body();
                if (info == null || !UpdateInfo.UPDATE_TYPE_UPDATE.equals(info.updatetype)) {
                    return;
                }
                setUpdateInfo(info);
                if (activity.isFinishing() || (isIgnored(info) && !info.isUpdateForce())) {
                    return;
                }
                if (NetworkUtils2.isWifi() && DownloadHelpers.getDownloadStatus(info.downurl) == -1) {
                    startDownload(activity, info, true);
                } else {
                    handleDownloadState(activity, info, false, "show_update_dialog_from_launch");
                }
            }
        }, false);
    }

    /**
     * 用户放弃了 versionCode 上的升级提示：记下时间，days_after 天内不再自动提示
     */
    public static void saveIgnoreTimestamp(int versionCode) {
        prefs().edit().putInt(KEY_IGNORE_VERSION, versionCode)
                .putLong(KEY_IGNORE_TIME, System.currentTimeMillis()).apply();
    }

    private static boolean isIgnored(UpdateInfo info) {
        SharedPreferences prefs = prefs();
        if (prefs.getInt(KEY_IGNORE_VERSION, -1) != PackageUtil.getVersionCode()) {
            return false;
        }
        long elapsed = System.currentTimeMillis() - prefs.getLong(KEY_IGNORE_TIME, 0);
        return elapsed < info.daysAfter * 24L * 60 * 60 * 1000;
    }

    private static void setUpdateInfo(UpdateInfo info) {
        updateInfo = info;
        UpdateHintNotifier.getInstance().notifyUpdateChanged();
    }

    private static SharedPreferences prefs() {
        return AppContext.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
