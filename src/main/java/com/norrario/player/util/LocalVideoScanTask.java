/*
 * Finds video files on external storage and collects them into a list supplied by the caller.
 * doInBackground walks the storage root recursively and publishes each file whose name maps to a
 * video MIME type. onProgressUpdate then builds a LocVideoBean on the UI thread, appends it and
 * sends empty message 0 to the handler so the caller can refresh. A progress dialog is shown
 * before the scan and dismissed when it ends.
 */
package com.norrario.player.util;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.norrario.player.model.LocVideoBean;
import com.norrario.player.widget.PlayerProgressDialog;

import java.io.File;
import java.net.URLConnection;
import java.util.List;

public class LocalVideoScanTask extends AsyncTask<Void, File, Void> {

    /**
     * Set from onCancelled; the directory walk leaves its loop once it is true, and files
     * published after that are not added.
     */
    private boolean cancelled;
    private Handler handler;
    private List<LocVideoBean> videoList;
    private LocVideoBean currentVideo;
    private PlayerProgressDialog progressDialog;

    public LocalVideoScanTask(Handler handler, List<LocVideoBean> videoList, PlayerProgressDialog progressDialog) {
        this.handler = handler;
        this.videoList = videoList;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onCancelled() {
        cancelled = true;
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // 显示progress
        progressDialog.setMessage("正在扫描本地...");
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // 开始解析
        File sdcard = Environment.getExternalStorageDirectory();
        scanDirectory(sdcard);
        return null;
    }

    @Override
    protected void onProgressUpdate(File... values) {
        addLocalVideo(values);
    }

    @Override
    protected void onPostExecute(Void result) {
        dismissProgress(result);
    }

    public void scanDirectory(File directory) {
        // Missing or non-directory entries are skipped without error, as are directories for which
        // listFiles returns null.
        if (null != directory && directory.exists() && directory.isDirectory() && directory.listFiles() != null) {
            for (File file : directory.listFiles()) {
                if (file.isDirectory()) {
                    scanDirectory(file);
                } else if (String.valueOf(URLConnection.guessContentTypeFromName(file.getName())).startsWith("video/")) {
                    publishProgress(file);
                }
                if (cancelled) {
                    break;
                }
            }
        }
    }

    protected void dismissProgress(Void result) {
        super.onPostExecute(result);
        // Exceptions thrown while dismissing are ignored.
        try {
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    protected void addLocalVideo(File... values) {
        super.onProgressUpdate(values);
        if (!cancelled) {
            File file = values[0];
            // Names starting with a dot are filtered only here, so hidden directories are still
            // walked.
            if (!file.getName().startsWith(".")) {
                currentVideo = new LocVideoBean();
                currentVideo.setTitle(file.getName());
                currentVideo.setPath(file.getPath());
                currentVideo.setSize(file.length() + "");
                videoList.add(currentVideo);
                handler.sendEmptyMessage(0);
            }
        }
    }

    protected Void scanLocalVideos(Void... params) {
        // 开始解析
        File sdcard = Environment.getExternalStorageDirectory();
        scanDirectory(sdcard);
        return null;
    }
}
