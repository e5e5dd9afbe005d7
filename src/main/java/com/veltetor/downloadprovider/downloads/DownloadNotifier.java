/*
 * Mirrors download tasks as status-bar notifications, one per download id. Update, failure and
 * progress callbacks bind the task into an Entry, give it a small state code and pass it to
 * updateNotification. That method decides whether to build a RemoteViews layout, post it through
 * NotificationHelper or cancel the item. Two maps keyed by download id are the shared state:
 * entries keeps the last Entry with its state code, and notifications keeps each Notification
 * already posted so it can be updated in place. Finished apk files go through onDownloadCompleted,
 * which opens the installer or the update dialog and then triggers install reporting.
 */
package com.veltetor.downloadprovider.downloads;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;

import com.veltetor.R;
import com.veltetor.download.ui.DownLoadPagerActivity;
import com.veltetor.download.ui.DownloadUtils;
import com.veltetor.update.AppUpdateManager;
import com.veltetor.update.DialogAppInstallForUpdateActivity;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.Md5Utils;
import com.veltetor.utils.TextColorDetector;

import java.io.File;
import java.util.HashMap;

public class DownloadNotifier {

    /**
     * Created on the first post and reused for every later new notification; each build sets the
     * content, intent and time again.
     */
    NotificationCompat.Builder builder;

    Context context;

    /**
     * Last Entry per download id; its status field is the previous state code that the next
     * classification is compared against to set statusChanged.
     */
    HashMap<Long, Entry> entries;

    /**
     * Notifications already posted per id, which postNotification updates in place; removing an id
     * here makes the next post build a new Notification.
     */
    HashMap<Long, Notification> notifications;

    /**
     * Fallback gray used when TextColorDetector reports 0 for a color.
     */
    private int defaultTextColor = Color.parseColor("#acacac");

    /**
     * Per-download snapshot. State codes used here: 0 failed or other, 1 completed, 2 status 193,
     * 3 status 192, 4 status 190; statusChanged is true when the latest classification differed
     * from the stored one.
     */
    public static class Entry {
        public Long downloadId;
        String title;
        long totalBytes = 0L;
        long currentBytes = 0L;
        long lastModified = 0L;
        String sizeText = "";
        long timestamp = 0L;
        int status = 0;
        public String mimeType = null;
        public String localPath = null;
        boolean statusChanged = false;


        /**
         * Copies the task fields onto the entry and replaces an empty title with a localized
         * placeholder; for the completion state, sizeText is overwritten afterwards.
         */
        void bind(Context context, DownloadTask task) {
            this.mimeType = task.mimetype;
            this.title = TextUtils.isEmpty(task.title) ? context.getResources().getString(R.string.download_unknown_title) : task.title;
            this.localPath = task.dataPath;
            this.timestamp = task.lastMod;//修改时间
            this.lastModified = task.lastUpdate;//更新时间
            this.totalBytes = task.currentBytes;//下载完成字节
            this.currentBytes = task.totalBytes;//文件总大小
            this.sizeText = DownloadUtils.getSizeText(context, task);
        }
    }

    /**
     * Color detection runs only while both detected colors are still 0, so it is skipped once it
     * has yielded any nonzero color.
     */
    DownloadNotifier(Context context) {
        this.context = context;
        this.entries = new HashMap<Long, Entry>();
        this.notifications = new HashMap<Long, Notification>();
        if(TextColorDetector.contentTextColor == 0 && TextColorDetector.titleTextColor == 0) {
            TextColorDetector.detectNotificationTextColors(context);
        }
    }

    /**
     * Reuses the cached entry so its previous state code is available for comparison; a new entry
     * starts at 0, so a first classification of 0 gives statusChanged false. The order of checks
     * matters: isSuccessful runs first and already covers status 400, so the 400<= branch only
     * sees values above 400. Example: status 193 gives state 2, with statusChanged true unless the
     * entry was already 2.
     */
    private Entry buildEntry(DownloadTask task) {
        Entry entry = null;
        if (task == null) {
            return entry;
        }
        if (entries.containsKey(task.downloadId)) {
            entry = entries.get(task.downloadId);
            entry.bind(context, task);
        } else {
            entry = new Entry();
            entry.downloadId = task.downloadId;
            entry.bind(context, task);
        }

        if (isSuccessful(task)) {
            //下载完成后，通知栏上显示成功。
            entry.statusChanged = (entry.status != 1);
            entry.status = 1;
            // bind fills currentBytes from task.totalBytes, so the completion text shows the file
            // size.
            entry.sizeText = Formatter.formatFileSize(context, entry.currentBytes);
        } else if (isWaitingForNetwork(task.status)) {
            entry.statusChanged = (entry.status != 2);
            entry.status = 2;
        } else if (isUnhandledRedirect(task)) {
            entry.statusChanged = (entry.status != 4);
            entry.status = 4;
        } else if (isTooManyRedirects(task)) {
            entry.statusChanged = (entry.status != 3);
            entry.status = 3;
        } else if (400 <= task.status) {
            entry.statusChanged = (entry.status != 0);
            entry.status = 0;
        } else {
            entry.statusChanged = entry.status != 0;
            entry.status = 0;
        }
        return entry;
    }

    /**
     * Turns the entry's state code into a post, an in-place update or a cancel. State 3 is never
     * skipped, so each call in that state rebuilds the progress and speed view; states 0, 2 and 4
     * act only on a transition.
     */
    private void updateNotification(Entry entry) {
        if (null == entry) return;
        //状态未变化或完成通知已超过三分钟时不更新
        if ((entry.status == 1 && (!entry.statusChanged || System.currentTimeMillis() - entry.timestamp >= 1000 * 60 * 3))
                || ((entry.status == 4 || entry.status == 2 || entry.status == 0) && !entry.statusChanged)) {
            return;
        }


        switch (entry.status) {
            case 0:
                //下载出错
                this.notifications.remove(entry.downloadId);
                RemoteViews contentView_fail = new RemoteViews(context.getPackageName(), R.layout.hot_status_bar_ongoing_event_progress_bar);
                contentView_fail.setTextViewText(R.id.hot_paused_text, context.getResources().getString(R.string.download_fail));
                contentView_fail.setViewVisibility(R.id.hot_paused_text, View.VISIBLE);
                contentView_fail.setViewVisibility(R.id.hot_loadifo, View.INVISIBLE);
                applyTextColors(contentView_fail);
                // Auto-cancel means a tap dismisses the item; the tap opens the downloads page.
                postNotification(contentView_fail, Notification.FLAG_AUTO_CANCEL, createOpenDownloadsIntent(entry.downloadId), entry.downloadId);
                break;
            case 2:
                // Drops the cached entry and the notification and cancels the posted item, so the
                // next update for this id starts from a new Entry with state 0.
                this.entries.remove(entry.downloadId);
                this.notifications.remove(entry.downloadId);
                NotificationHelper.getInstance().cancel(entry.downloadId);
                break;
            case 1:
                //下载完成
                this.notifications.remove(entry.downloadId);
                RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.hot_status_bar_ongoing_event_progress_bar);
                // Byte counts are scaled down together, so sizes above Integer.MAX_VALUE still fit
                // the int progress bar.
                contentView.setProgressBar(R.id.hot_progress_bar, toProgressUnits(entry.currentBytes, entry.currentBytes), toProgressUnits(entry.totalBytes, entry.currentBytes), false);
                contentView.setTextViewText(R.id.hot_loadifo, entry.sizeText);
                contentView.setTextViewText(R.id.hot_paused_text, context.getResources().getString(R.string.hot_download_success));
                contentView.setTextViewText(R.id.hot_title, entry.title);
                applyTextColors(contentView);
                postNotification(contentView, Notification.FLAG_AUTO_CANCEL, ( (entry.title.endsWith(".apk")) && (!TextUtils.isEmpty(entry.localPath))) ? createViewIntent(entry.downloadId, entry.localPath, entry.mimeType) : createOpenDownloadsIntent(entry.downloadId), entry.downloadId);
                break;
            case 3:
                // With the screen off, nothing is drawn; a cached item is cancelled and forgotten,
                // so the next update while the screen is on cancels again and posts a new one.
                if (DeviceInfo.isScreenOn()) {
                    RemoteViews contentView_pause = null;
                    // On entering this state, or with nothing cached, any earlier item for this id
                    // is cancelled first. A cached item in the same state is updated in place.
                    // Either way a full view is built.
                    if (entry.statusChanged || ! this.notifications.containsKey(entry.downloadId)) {
                        NotificationHelper.getInstance().cancel(entry.downloadId);
                    }
                    contentView_pause = new RemoteViews(context.getPackageName(), R.layout.hot_status_bar_ongoing_event_progress_bar);
                    contentView_pause.setViewVisibility(R.id.hot_paused_text, View.VISIBLE);
                    contentView_pause.setTextViewText(R.id.hot_paused_text, DownloadUtils.getSpeedText(entry.lastModified));
                    contentView_pause.setViewVisibility(R.id.hot_loadifo, View.VISIBLE);
                    contentView_pause.setTextViewText(R.id.hot_title, entry.title);
                    contentView_pause.setTextViewText(R.id.hot_paused_text, DownloadUtils.getSpeedText(entry.lastModified));
                    contentView_pause.setProgressBar(R.id.hot_progress_bar, toProgressUnits(entry.currentBytes, entry.currentBytes), toProgressUnits(entry.totalBytes, entry.currentBytes), false);
                    contentView_pause.setTextViewText(R.id.hot_loadifo, entry.sizeText);
                    applyTextColors(contentView_pause);
                    // The ongoing flag keeps the in-progress item from being swiped away.
                    postNotification(contentView_pause, Notification.FLAG_ONGOING_EVENT, createOpenDownloadsIntent(entry.downloadId), entry.downloadId);
                } else {
                    if (this.notifications.containsKey(entry.downloadId)) {
                        this.notifications.remove(entry.downloadId);
                        NotificationHelper.getInstance().cancel(entry.downloadId);
                    }
                }
                break;
            case 4:
                // Handled like state 2: the id leaves both caches and its notification is
                // cancelled.
                this.entries.remove(entry.downloadId);
                this.notifications.remove(entry.downloadId);
                NotificationHelper.getInstance().cancel(entry.downloadId);
                break;
        }
    }

    /**
     * A detected color of 0 counts as not detected, so the gray default is used for that text.
     */
    private void applyTextColors(RemoteViews view){
        if(null == view)return;
        if(TextColorDetector.titleTextColor == 0) {
            view.setTextColor(R.id.hot_title, defaultTextColor);
        } else {
            view.setTextColor(R.id.hot_title, TextColorDetector.titleTextColor);
        }
        if(TextColorDetector.contentTextColor == 0) {
            view.setTextColor(R.id.hot_loadifo, defaultTextColor);
            view.setTextColor(R.id.hot_paused_text, defaultTextColor);
        } else {
            view.setTextColor(R.id.hot_loadifo, TextColorDetector.contentTextColor);
            view.setTextColor(R.id.hot_paused_text, TextColorDetector.contentTextColor);
        }
    }

    private PendingIntent createViewIntent(Long downloadId, String localPath, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(localPath);
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(localPath));
        }
        intent.setDataAndType(uri, mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context.getApplicationContext(), Integer.valueOf(downloadId.toString()).intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Scales a byte count by the same power of two that brings max into the int range.
     */
    private static int toProgressUnits(long value, long max) {
        // Example: max 3,000,000,000 exceeds 2,147,483,647, so shift becomes 1 (1,500,000,000
        // fits), and a value of 1,000,000,000 maps to 500,000,000; max values already in range use
        // shift 0 and pass unchanged.
        int shift = 0;
        while ((max >> shift) > Integer.MAX_VALUE) {
            shift++;
        }
        return (int) (value >> shift);
    }

    /**
     * SINGLE_TOP reuses the downloads activity if it is already on top; the per-id request code
     * keeps each download's PendingIntent distinct under FLAG_UPDATE_CURRENT.
     */
    private PendingIntent createOpenDownloadsIntent(long downloadId) {
        Intent intent = new Intent(context, DownLoadPagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context,    Integer.valueOf(Long.toString(downloadId)).intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A cached Notification is updated in place by swapping its views and intent. The shared
     * builder is created once, and setOnlyAlertOnce keeps later updates silent. Flags are
     * replaced on every post, keeping only-alert-once, so an item can switch between ongoing and
     * auto-cancel.
     */
    private void postNotification(RemoteViews contentView, int flags, PendingIntent intent, Long downloadId) {
        Notification notification = this.notifications.get(downloadId);
        if (notification == null) {
            if (builder == null) {
                builder = new NotificationCompat.Builder(context);
            }
            notification = builder.setSmallIcon(R.drawable.mipush_small_notification).setContent(contentView).setContentIntent(intent).setWhen(System.currentTimeMillis()).setOnlyAlertOnce(true).build();
            this.notifications.put(downloadId, notification);
        } else {
            notification.contentView = contentView;
            notification.contentIntent = intent;
        }
        notification.flags = flags | Notification.FLAG_ONLY_ALERT_ONCE;
        NotificationHelper.getInstance().notify(downloadId, notification);
    }

    /**
     * The status values 190, 192 and 193 are matched exactly, while success is the inclusive range
     * 200..400; buildEntry relies on this order of checks.
     */
    private boolean isUnhandledRedirect(DownloadTask info) {
        return info != null && info.status == 190;
    }

    private boolean isTooManyRedirects(DownloadTask info) {
        return info != null && info.status == 192;
    }

    private boolean isSuccessful(DownloadTask info) {
        return info != null && info.status >= 200 && info.status <= 400;
    }

    private boolean isWaitingForNetwork(int status) {
        return status == 193;
    }

    /**
     * Synchronized, so concurrent updates do not interleave on the two maps; image/jpeg downloads
     * never get a notification.
     */
    public synchronized void onDownloadUpdated(DownloadTask task) {
        if (task == null) return;
        String extension = task.mimetype;
        if ("image/jpeg".equals(extension)) return;

        // Only the cached state is dropped and nothing is cancelled here; completed apk files are
        // handled by onDownloadCompleted.
        if(task.status >= 200) {
            //下载完成或者取消不在通知栏显示下载链接
            this.notifications.remove(task.downloadId);
            this.entries.remove(task.downloadId);
            return;
        }
        Entry entry = buildEntry(task);
        if (entry == null) {
            return;
        }
        // Only new entries are inserted; a cached entry was already changed in place by
        // buildEntry.
        if (!entries.containsKey(task.downloadId)) {
            entries.put(task.downloadId, entry);
        }
        updateNotification(entry);
    }

    /**
     * Only successful downloads whose path ends in ".apk" (case-insensitive, after trimming) act
     * here; other files and image/jpeg are ignored.
     */
    public synchronized void onDownloadCompleted(DownloadTask task) {
        if(task == null)return;
        if (isSuccessful(task)) {
            String extension = task.mimetype; //表示下载文件的类型，如image/jpeg
            if ("image/jpeg".equals(extension)) {
                return;
            }
            if (!TextUtils.isEmpty(task.dataPath) && task.dataPath.trim().toLowerCase().endsWith(".apk")) {
                // When the URL matches the pending app update, the file goes through MD5 checking
                // and the update dialog; any other apk is opened directly.
                if (isUpdateDownload(task.uri)) {
                    handleDownloadedFile(task.dataPath, task.mimetype);
                } else {
                    DownloadReceiver.openDownload(context, task.dataPath, task.mimetype);
                }

                // Cancels the notification after the file is handed on, and reports completion for
                // every successful apk on either path.
                NotificationHelper.getInstance().cancel(task.downloadId);
                // 上报
                InstallReporter.reportDownloadCompleted(task.downloadId, task.description, task.uri, task.dataPath);
            }
        } else if (task.status >= 200 && task.status <= 400 && !TextUtils.isEmpty(task.dataPath) && task.dataPath.trim().toLowerCase().endsWith(".apk")) {
            NotificationHelper.getInstance().cancel(task.downloadId);
        }
    }

    /**
     * Not synchronized, and the entry is not stored in entries. For an id that is not cached, the
     * state starts at 0, so statusChanged is false and updateNotification posts nothing; a cached
     * entry in another state switches to the failure view.
     */
    public void onDownloadFailed(DownloadTask task) {
        if (task == null) return;
        Entry entry = null;
        if (entries.containsKey(task.downloadId)) {
            entry = entries.get(task.downloadId);
            entry.bind(context, task);
        } else {
            entry = new Entry();
            entry.downloadId = task.downloadId;
            entry.bind(context, task);
        }
        entry.statusChanged = (entry.status != 0);
        entry.status = 0;
        updateNotification(entry);
    }

    /**
     * Puts the entry in the completion state (1), and statusChanged is true whenever the previous
     * state was not 0; sizeText is formatted from totalBytes, which bind fills from
     * task.currentBytes.
     */
    public void onDownloadProgress(DownloadTask task) {
        if (task == null) return;
        Entry entry = null;
        if (entries.containsKey(task.downloadId)) {
            entry = entries.get(task.downloadId);
            entry.bind(context, task);
        } else {
            entry = new Entry();
            entry.downloadId = task.downloadId;
            entry.bind(context, task);
        }
        entry.statusChanged = (entry.status != 0);
        entry.status = 1;
        entry.sizeText = Formatter.formatFileSize(context, entry.totalBytes);
        updateNotification(entry);
    }

    /**
     * 是否为更新的下载
     */
    public boolean isUpdateDownload(String origin) {
        // A null updateInfo means no update is known, so this returns false; otherwise the
        // download URL must match exactly.
        if (AppUpdateManager.updateInfo == null) return false;
        return TextUtils.equals(origin, AppUpdateManager.updateInfo.downurl);
    }

    /**
     * Expects AppUpdateManager.updateInfo to be non-null, as it is when isUpdateDownload returned
     * true.
     */
    public void handleDownloadedFile(String savePath, String mimeType){
        // 检测MD5
        String md5 = Md5Utils.md5HexFile(new File(savePath));
        // On an MD5 mismatch nothing is opened; the caller still cancels the notification and
        // reports completion.
        if (!TextUtils.equals(AppUpdateManager.updateInfo.md5, md5)) {
            return;
        }
        // app在后台时不弹窗
        if (AppUtils.isAppInBackground(context)) {
            return;
        }

        // Forced updates, and updates that are not automatic, go straight to the installer without
        // the dialog.
        if (AppUpdateManager.updateInfo.isUpdateForce() || !AppUpdateManager.updateInfo.isAutoUpdate) {
            DownloadReceiver.openDownload(context, savePath, mimeType);
            return;
        }

        String extension = null;
        String detectedType = null;
        // The type comes from the last extension: "/d/app.v2.apk" gives "apk"; a path ending in
        // "." or with no dot after position 0 keeps the given mimeType, as does an extension that
        // MimeTypeMap does not know.
        if(!TextUtils.isEmpty(savePath) && (savePath.indexOf(".") > 0) && (!savePath.endsWith("."))){
            extension = savePath.substring(savePath.lastIndexOf(".") + 1);
            detectedType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (!TextUtils.isEmpty(detectedType)) {
            mimeType = detectedType;
        }
        // The dialog activity receives the path, the resolved type and the update info as extras;
        // NEW_TASK is needed because context need not be an activity.
        Intent intent = new Intent(context, DialogAppInstallForUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("path", savePath);
        intent.putExtra("mimeType", mimeType);
        intent.putExtra("UpdateInfo", AppUpdateManager.updateInfo);
        context.startActivity(intent);
    }


}
