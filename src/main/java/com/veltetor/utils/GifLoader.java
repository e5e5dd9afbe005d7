package com.veltetor.utils;

import com.cunoraz.gifview.library.GifView;
import com.lzy.okgo.b.d;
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
        String fileName = Md5Utils.md5Hex(gifUrl);
        File file = new File(StoragePaths.INSTANCE.getImagePath() + fileName);
        if (file.exists()) {
            if (gifView != null) {
                gifView.setGifPic(file);
            }

            if (callback != null) {
                callback.onLoaded();
            }
        } else {
            String tmpFileName = fileName + ".tmp";

            HttpManager.download(gifUrl, new d(StoragePaths.INSTANCE.getImagePath(), tmpFileName) {
                @Override
                public void onSuccess(com.lzy.okgo.model.a<File> response) {
                    File file = response.d();
                    if (file != null) {
                        String filePath = file.getPath();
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
                            if (callback != null) {
                                callback.onFailed();
                            }
                        }
                    }
                }

                @Override
                public void onError(com.lzy.okgo.model.a<File> response) {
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
