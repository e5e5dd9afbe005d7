/*
 * Holds the in-memory state of one download. DownloadTaskFactory copies a Downloads row into the
 * public fields, startDownload decides whether to launch a DownloadThread through
 * NotificationHelper, and releaseThread or stopThread end that thread. TaskInfo and TaskWriter are
 * plain holders for response details and output-file state, and TaskWriter takes its starting
 * values from the task it is built for.
 */
package com.veltetor.downloadprovider.downloads;

import android.content.Context;
import android.util.Pair;

import com.veltetor.AppContext;
import com.veltetor.utils.NetworkUtils2;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

public class DownloadTask {
    public long downloadId;
    public String uri;
    public boolean ready;
    public String dataPath;
    public String mimetype;
    public int destination;
    public int status;
    public int numFailed;
    public int method;
    public long lastMod;
    public String cookieData;
    public String userAgent;
    public String referer;
    public long totalBytes;
    public long currentBytes;
    public String etag;
    public boolean deleted;
    public String title;
    public String description;
    public int control;
    public int flag;
    public int taskId = 0;
    public boolean cancelled = false;
    private List<Pair<String, String>> headers = new ArrayList<>();
    public DownloadThread thread;
    /**
     * Set once a thread has been handed to NotificationHelper, so later startDownload calls do
     * nothing. It is volatile so other threads see the change. releaseThread and stopThread leave
     * it as it is.
     */
    public volatile boolean scheduled;
    public TaskInfo info;
    public TaskWriter writer;
    public long lastUpdate = 0;
    /**
     * A random value from 0 to 1000 inclusive, set only by the no-argument constructor, so tasks
     * made through create(int) keep 0.
     */
    public int jitter;
    public Call call;

    private DownloadTask(int taskId) {
        this.taskId = taskId;
    }

    private DownloadTask() {
        jitter = DownloadHelpers.random.nextInt(1001);
    }

    public static DownloadTask create(int taskId) {
        return new DownloadTask(taskId);
    }

    /**
     * Returns a read-only view, so callers cannot add headers through it.
     */
    public Collection<Pair<String, String>> getHeaders() {
        return Collections.unmodifiableList(headers);
    }

    /**
     * Falls back to "AndroidDownloadManager" when the row had no user agent.
     */
    public String getUserAgent() {
        return userAgent != null ? userAgent : "AndroidDownloadManager";
    }

    /**
     * Needs an available network, and a control value other than 1 unless status is 190 or 192;
     * after that only statuses 0, 190, 192, 195 and 196 pass. For example, status 195 with control
     * 0 passes. Status 193 with control 1, as stored by enqueuePaused, fails on the control test.
     */
    private boolean canStart() {
        boolean b = false;
        if (NetworkUtils2.isNetworkAvailable()
                && (status == 190 || status == 192 || control != 1)) {
            switch (status) {
                case 0:
                case 190:
                case 192:
                    b = true;
                    break;
                case 195:
                case 196:
                    b = true;
                    break;
                default:
                    break;
            }
        }
        return b;
    }

    /**
     * Even when canStart passes, a thread is created only for status 192. The counter in
     * NotificationHelper is raised before the thread is started.
     */
    void startDownload() {
        if (scheduled) {
            return;
        }
        if (canStart()) {
            if (status == 192) {
                thread = new DownloadThread(AppContext.getApplication(), this);
                scheduled = true;
                NotificationHelper.getInstance().counter.incrementAndGet();
                NotificationHelper.getInstance().startThread(thread);
            }
        }
    }

    /**
     * releaseThread pauses the thread while stopThread cancels it. Both drop the reference, and
     * calling either with no thread does nothing.
     */
    void releaseThread() {
        if (thread != null) {
            thread.pause();
            thread = null;
        }
    }

    public void stopThread() {
        if (thread != null) {
            thread.cancel();
            thread = null;
        }
    }

    public static class DownloadTaskFactory {
        public static DownloadTask create(Context context, Downloads downloads) {
            DownloadTask task = new DownloadTask();
            copyFrom(downloads, task);
            return task;
        }

        /**
         * Copies field by field, with ready always set to true and deleted true only for the
         * stored value 1. The row's _id is unboxed into a long, so a row without an id throws
         * NullPointerException here.
         */
        private static void copyFrom(Downloads downloads, DownloadTask task) {
            task.downloadId = downloads.get_id();
            task.uri = downloads.getUri();
            task.ready = true;
            task.dataPath = downloads.get_data();
            task.mimetype = downloads.getMimetype();
            task.destination = downloads.getDestination();
            task.status = downloads.getStatus();
            task.numFailed = downloads.getNumfailed();
            // Clears the top four bits, so a stored 0x10000001 gives 1.
            task.method = downloads.getMethod() & 0x0FFFFFFF;
            task.lastMod = downloads.getLastmod();
            task.cookieData = downloads.getCookiedata();
            task.userAgent = downloads.getUseragent();
            task.referer = downloads.getReferer();
            task.totalBytes = downloads.getTotal_bytes();
            task.currentBytes = downloads.getCurrent_bytes();
            task.etag = downloads.getEtag();
            task.deleted = downloads.getDeleted() == 1;
            task.title = downloads.getTitle();
            task.description = downloads.getDescription();
            task.control = downloads.getControl();
            task.flag = downloads.getFlag();
        }
    }

    public static class TaskInfo {
        public long size = 0;
        public String name;
        public String mimeType;
        public String eTag;
        public boolean resumable = false;
        public long startOffset = 0;
        public long downloadedBytes = 0;
        /**
         * Bytes read from the response in this attempt; size also counts the bytes resumed from
         * disk, and downloadedBytes is the size at the last progress update.
         */
        public long receivedBytes = 0;
        public String cookie;
        public long lastModified = 0;
        public long elapsed = 0;
    }

    public static class TaskWriter {
        public String contentType;
        public String userAgent;
        public String referer;
        public String filePath;
        public String uri;
        public FileOutputStream stream;
        public boolean finished = false;
        public int retries = 0;
        public int bytesWritten = 0;
        public boolean paused = false;

        public TaskWriter(DownloadTask task) {
            contentType = normalizeMimeType(task.mimetype);
            uri = task.uri;
            filePath = task.dataPath;
            referer = task.referer;
        }

        /**
         * Trims, lower-cases in the English locale and drops any parameters from ';' on, so "
         * Text/HTML; charset=UTF-8" becomes "text/html". A null type throws NullPointerException
         * inside the try and yields null.
         */
        public String normalizeMimeType(String type) {
            String typeString = null;
            try {
                typeString = type.trim().toLowerCase(Locale.ENGLISH);
                final int semicolonIndex = typeString.indexOf(';');
                if (semicolonIndex != -1) {
                    typeString = typeString.substring(0, semicolonIndex);
                }
            } catch (NullPointerException npe) {
                // a null type yields null
            }

            return typeString;
        }
    }
}
