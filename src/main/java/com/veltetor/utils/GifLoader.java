/*
 * Shows a GIF in a GifView from a local cache file named by the MD5 hex of its URL, or downloads
 * it first when that file is absent. The download goes to a ".tmp" name and is renamed only in
 * onSuccess, so the cache check sees just completed files. The GifView and the callback may each
 * be null and are skipped when so.
 */
package com.veltetor.utils;

import com.cunoraz.gifview.library.GifView;
import com.lzy.okgo.callback.FileCallback;
import com.okhttp.manager.HttpManager;

import java.io.File;

/**
 * 加载gif图
 * 优先使用以url的md5为文件名的本地文件，如果没有则下载后加载
 */
public class GifLoader {
    /**
     * GIF加载
     */
    public static void loadGif(final String gifUrl, final GifView gifView, final GifLoadCallback callback) {
        // The same URL always maps to the same file name, so a second call finds the first call's
        // file.
        String fileName = Md5Utils.md5Hex(gifUrl);
        File file = new File(StoragePaths.Directories.getImagePath() + fileName);
        if (file.exists()) {
            if (gifView != null) {
                gifView.setGifPic(file);
            }

            if (callback != null) {
                callback.onLoaded();
            }
        } else {
            String tmpFileName = fileName + ".tmp";

            HttpManager.download(gifUrl, new FileCallback(StoragePaths.Directories.getImagePath(), tmpFileName) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                    File file = response.body();
                    if (file != null) {
                        String filePath = file.getPath();
                        // Strips the 4-character ".tmp" suffix to get the cache name: "abc.tmp"
                        // becomes "abc".
                        if (filePath.endsWith(".tmp")) {
                            File file1 = new File(filePath.substring(0, filePath.length() - 4));
                            file.renameTo(file1);

                            if (gifView != null) {
                                gifView.setGifPic(file1);
                            }

                            if (callback != null) {
                                callback.onLoaded();
                            }
                        } else {
                            // A body whose path lacks the ".tmp" suffix counts as a failure. A
                            // null body triggers neither callback.
                            if (callback != null) {
                                callback.onFailed();
                            }
                        }
                    }
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<File> response) {
                    // Lets the base FileCallback do its own error handling before the caller is
                    // told.
                    super.onError(response);

                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            });
        }
    }

    public interface GifLoadCallback {
        void onLoaded();
        void onFailed();
    }
}
