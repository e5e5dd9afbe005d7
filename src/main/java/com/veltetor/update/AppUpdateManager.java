/*
 * There are two entry points, the manual check from About and the once-per-process launch check.
 * Both go through UpdateRequests.checkUpdate and store the result with setUpdateInfo, which also
 * notifies UpdateHintNotifier. A result with an update then goes to handleDownloadState, which
 * installs a finished package or opens the dialog, or on the launch path possibly to
 * startDownload. Shared state is the static updateInfo, the launchChecked flag and the decline
 * record in the "app_update" preferences.
 */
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
 * The check result is kept in updateInfo. At start, startDownloadService resumes unfinished
 * downloads and runs one automatic check: on Wi-Fi the package downloads silently (DownloadNotifier
 * checks its md5 and offers the install), otherwise the update dialog shows. Once the user declines
 * (saveIgnoreTimestamp), that version is not offered again automatically for days_after days.
 */
public class AppUpdateManager {
    /**
     * UpdateHintNotifier reads this. A manual check without an update sets it to null, but a
     * launch check without an update leaves the old value.
     */
    public static UpdateInfo updateInfo;

    private static final String PREFS = "app_update";
    private static final String KEY_IGNORE_VERSION = "ignore_version_code";
    private static final String KEY_IGNORE_TIME = "ignore_timestamp";
    private static final String APK_MIME = "application/vnd.android.package-archive";
    /**
     * Static, so it survives activity recreation; it is set before the request goes out, so a
     * failed launch check is not repeated in this process.
     */
    private static boolean launchChecked = false;

    /**
     * Tap on the version in About: shows check progress, then the update dialog, or the server's
     * message when there is no update.
     */
    public static void checkUpdateSilently(final FragmentActivity activity) {
        // Dismissed in onFinish below, unless the activity is finishing by then.
        final CheckingProgressDialog progress = new CheckingProgressDialog(activity);
        progress.show();
        UpdateRequests.checkUpdate(new HttpCallback<UpdateInfo>() {
            @Override
            public void onSuccess(Response<UpdateInfo> response) {
                super.onSuccess(response);
                UpdateInfo info = response.body();
                // The activity can finish while the request is in flight; in that case neither
                // updateInfo nor the UI is touched.
                if (activity.isFinishing()) {
                    return;
                }
                // Only an updatetype equal to UPDATE_TYPE_UPDATE counts; a null body or any other
                // type clears the stored info.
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
     * Installs a package that is already downloaded; otherwise shows the update dialog with its
     * download state (-1 not downloaded).
     */
    public static void handleDownloadState(Activity activity, UpdateInfo info, boolean manual, String tag) {
        if (info == null || activity.isFinishing()) {
            return;
        }
        // All three values are looked up by the download URL; the dialog receives the status and
        // id.
        int status = DownloadHelpers.getDownloadStatus(info.downurl);
        long downloadId = DownloadHelpers.getDownloadId(info.downurl);
        String path = DownloadHelpers.getDownloadPath(info.downurl);
        // Status 200 alone is not enough: if the finished file was deleted, the dialog shows
        // instead.
        if (status == 200 && !TextUtils.isEmpty(path) && new File(path).exists()) {
            DownloadReceiver.openDownload(activity, path, APK_MIME);
            return;
        }
        // The cast requires a FragmentActivity; any other Activity throws ClassCastException here.
        AppUpdateDialogFragment.newInstance(info, manual, status, downloadId)
                .showWithTracking(((FragmentActivity) activity).getSupportFragmentManager(), "AppUpdateDialog", tag);
    }

    /**
     * autoUpdate true is the silent Wi-Fi download, which offers the install when done.
     */
    public static void startDownload(Activity activity, UpdateInfo info, boolean autoUpdate) {
        if (info == null || TextUtils.isEmpty(info.downurl)) {
            return;
        }
        // The flag is written onto the info object itself, which on the launch path is the same
        // object held in updateInfo.
        info.isAutoUpdate = autoUpdate;
        DownloadManager.Request2 request = new DownloadManager.Request2(Uri.parse(info.downurl));
        // With no server file name, an app named "Foo" downloads as "Foo.apk".
        request.setTitle(TextUtils.isEmpty(info.filename) ? PackageUtil.getAppName() + ".apk" : info.filename);
        request.setMimeType(APK_MIME);
        DownloadManager.getInstance().enqueue(request);
    }

    /**
     * The automatic check runs once per process.
     */
    public static void startDownloadService(final Activity activity) {
        // The service starts on every call, even when the check below is skipped.
        activity.startService(new Intent(activity, DownloadService.class));
        // Passing false means no "no network" toast is shown at launch.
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
                // A declined version is skipped only within its window, and never when the update
                // is forced.
                if (activity.isFinishing() || (isIgnored(info) && !info.isUpdateForce())) {
                    return;
                }
                // Status -1 means there is no download record. On Wi-Fi with an existing record,
                // whether running, failed or done, handleDownloadState decides instead.
                if (NetworkUtils2.isWifi() && DownloadHelpers.getDownloadStatus(info.downurl) == -1) {
                    startDownload(activity, info, true);
                } else {
                    handleDownloadState(activity, info, false, "show_update_dialog_from_launch");
                }
            }
        }, false);
    }

    /**
     * Only one decline is kept, so a new call overwrites the old one. isIgnored compares the
     * stored code with the installed app's version code.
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
        // A missing time reads as 0, which gives a huge elapsed value, so nothing is ignored.
        long elapsed = System.currentTimeMillis() - prefs.getLong(KEY_IGNORE_TIME, 0);
        // With daysAfter 3: 3 × 86,400,000 = 259,200,000 ms, so a decline made less than three
        // days ago still hides the offer. The 24L makes the product long.
        return elapsed < info.daysAfter * 24L * 60 * 60 * 1000;
    }

    private static void setUpdateInfo(UpdateInfo info) {
        updateInfo = info;
        // Observers are notified on every set, even when the value did not change.
        UpdateHintNotifier.getInstance().notifyUpdateChanged();
    }

    private static SharedPreferences prefs() {
        return AppContext.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
