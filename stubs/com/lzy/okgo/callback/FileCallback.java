package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * Stand-in for OkGo's FileCallback: writes the body to destFileDir/destFileName and reports
 * download progress on the main thread.
 */
public abstract class FileCallback extends AbsCallback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        String dirPath = destFileDir;
        if (TextUtils.isEmpty(dirPath)) {
            dirPath = Environment.getExternalStorageDirectory() + File.separator + "download";
        }
        String fileName = destFileName;
        if (TextUtils.isEmpty(fileName)) {
            // Uses only the last URL path segment as the name, whereas OkGo also reads the name
            // from a Content-Disposition header.
            fileName = response.request().url().pathSegments().get(response.request().url().pathSize() - 1);
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        File file = new File(dir, fileName);
        if (file.exists()) file.delete();

        ResponseBody body = response.body();
        if (body == null) return null;
        final Progress progress = new Progress();
        progress.totalSize = body.contentLength();
        long lastTime = SystemClock.elapsedRealtime();
        long lastSize = 0;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = body.byteStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                progress.currentSize += len;
                long now = SystemClock.elapsedRealtime();
                boolean done = progress.totalSize > 0 && progress.currentSize >= progress.totalSize;
                if (now - lastTime >= 300 || done) {
                    long elapsed = Math.max(1, now - lastTime);
                    progress.speed = (progress.currentSize - lastSize) * 1000 / elapsed;
                    progress.fraction = progress.totalSize > 0 ? progress.currentSize * 1.0f / progress.totalSize : 0;
                    lastTime = now;
                    lastSize = progress.currentSize;
                    final Progress snapshot = progress.copy();
                    OkGo.getInstance().getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            downloadProgress(snapshot);
                        }
                    });
                }
            }
            out.flush();
            return file;
        } finally {
            if (in != null) in.close();
            if (out != null) out.close();
            response.close();
        }
    }
}
