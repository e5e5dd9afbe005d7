/*
 * Prepares an image for sharing off the UI thread and then shows a bottom share panel for it. The
 * constructor shows a progress dialog at once. doInBackground turns the first parameter into a
 * local file path: either an existing local file, or a file downloaded into the image directory
 * for network URLs. onPostExecute decodes that file into a bitmap and builds a ShareHost with an
 * image share menu inside the activity's share container. The activity is held weakly, so an
 * activity that has been collected just skips the panel, and callers can later query or dismiss
 * the panel through sharePop.
 */
package com.veltetor.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.FrameLayout;

import com.veltetor.R;
import com.veltetor.menu.ShareHost;
import com.veltetor.menu.ShareMenu;
import com.veltetor.webframe.UrlUtils;
import com.veltetor.widget.CustomToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ShareTask extends AsyncTask<String, Integer, String> {

    /**
     * Weak so the activity can be collected while the download runs; each UI step reads it through
     * get().
     */
    private WeakReference<Activity> activityRef;
    public ShareHost sharePop;
    /**
     * Created and shown in the constructor, so the task must be constructed on a thread that can
     * show dialogs, before execute is called.
     */
    ProgressDialog progressDialog;

    //构造
    public ShareTask(Activity act) {
        activityRef = new WeakReference<>(act);
        progressDialog = ProgressDialog.show(act, "稍等", "正在准备分享...");
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        return resolveImagePath(params);
    }

    //处理图片路径，返回图片的本地路径
    protected String resolveImagePath(String... params) {
        String result = null;
        // Only params[0] is used; a non-network string counts as a file path and is accepted only
        // if it names an existing regular file, otherwise the result stays null.
        if (!UrlUtils.isNetworkUrl(params[0])) {
            File file = new File(params[0]);
            if (file != null && file.isFile() && file.exists()) {
                result = params[0];
            }
        } else {
            String imagePath = StoragePaths.Directories.getImagePath();
            String url = params[0]+"";
            // Whatever downloadUrl returns becomes the path handed to onPostExecute.
            result = FileUtils2.downloadUrl(imagePath,url);
        }
        return result;
    }

    //关闭加载
    public void dismissProgress() {
        // Nulls the field after dismissing, so repeated calls do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        showSharePop(path);
    }

    //显示分享弹窗
    protected void showSharePop(final String path) {
        // If the activity is gone, this returns before the dialog is dismissed.
        if (activityRef == null || activityRef.get() == null) return;
        // Dismisses but keeps the field set, unlike dismissProgress.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (path != null) {
            // onPostExecute already runs on the main thread, so runOnUiThread runs the runnable at
            // once instead of posting it.
            activityRef.get().runOnUiThread(new Runnable() {//显示操作需在UI线程中执行
                @Override
                public void run() {

                    // share img
                    FileInputStream bis;
                    try {
                        bis = new FileInputStream(path);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }

                    Bitmap bitmap;
                    try {
                        // The finally block closes the stream whether decoding succeeds or runs
                        // out of memory.
                        bitmap = BitmapFactory.decodeStream(bis);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        CustomToast.showToast(activityRef.get(), "分享失败,无法获取到图片");
                        System.gc();
                        return;
                    } finally {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    FrameLayout shareContainer = (FrameLayout) activityRef.get().findViewById(R.id.share_bottom_menu_containe);
                    // Without this container in the current layout no panel is built, and sharePop
                    // keeps its earlier value.
                    if (shareContainer == null) {
                        Logger.debug("showSharePop", "container is null in showSharePop");
                        return;
                    }
                    // Replaces any earlier host, so isSharePopShowing and hideSharePop always act
                    // on the latest panel.
                    sharePop = new ShareHost(activityRef.get(), shareContainer);//底部分享栏
                    // 显示在底部的菜单
                    ShareMenu.ImageShareMenu shareToMenu = new ShareMenu.ImageShareMenu(activityRef.get(), sharePop);
                    shareToMenu.setImagePath(path);
                    sharePop.setShareMenu(shareToMenu);
                    if (!sharePop.isShowing()) {
                        Logger.debug("showSharePop", "show()");
                        // The bitmap and the empty title and text are set only when the host
                        // reports it is not yet showing, just before show().
                        sharePop.setBitmap(bitmap);//底部分享内容的初始化
                        sharePop.setShareTitle("");
                        sharePop.setShareText("");
                        sharePop.show();
                    }
                }
            });
        } else {
            // A null path means the local file was missing or the download gave no path.
            CustomToast.showToast(activityRef.get(), "分享失败,无法获取到图片");
        }
        super.onPostExecute(path);
    }

    public boolean isSharePopShowing() {
        return sharePop != null && sharePop.isShowing();
    }

    public void hideSharePop() {
        if (sharePop != null)
            sharePop.dismiss();
    }
}
