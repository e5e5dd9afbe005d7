package com.veltetor.download.ui;

import com.veltetor.downloadprovider.downloads.DownloadTask;

/**
 * Callbacks for download progress and status changes.
 */
public interface DownloadListener2 {

    /**
     * Receives only the task id; byte counts come through onBytesUpdated instead.
     */
    void onProgress(long taskId);

    void onTaskChanged(DownloadTask task);

    /**
     * @param downloadId ID of the download
     * @param status     new status of the download
     */
    void onStatusChanged(Long downloadId, int status);

    /**
     * @param downloadId ID of the download
     * @param bytesSoFar number of bytes transferred so far
     * @param sizeBytes  total number of expected bytes
     */
    void onBytesUpdated(Long downloadId, long bytesSoFar, long sizeBytes);
}
