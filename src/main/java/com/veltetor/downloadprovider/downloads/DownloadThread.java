/*
 * Runs one download on a background thread. It builds an OkGo request whose OkHttp client re-sends
 * calls that fail with IOException, adds Range headers when a partial file can be resumed, checks
 * the response headers and streams the body into a file chunk by chunk. The shared DownloadTask
 * `info` carries state between the steps: the current call, byte counts, the writer with its path
 * and output stream, and the control and status flags that pause() and cancel() set from another
 * thread. Stops are signalled by throwing StopRequest with a status. runDownload records that
 * status, deletes the file on an error status, then updates the database row and starts
 * DownloadService.
 */
package com.veltetor.downloadprovider.downloads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.veltetor.AppContext;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.utils.Logger;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.utils.NumberParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class DownloadThread extends Thread {

    /**
     * Used to resolve the save path and to send the media-scan broadcast.
     */
    private Context context;
    /**
     * Starts at 491 in run() and is replaced by whatever ends the run; notifyRunning copies it
     * into info.status.
     */
    private int finalStatus;
    /**
     * Shared with the caller; pause() and cancel() write its control and status from another
     * thread while this thread reads them between steps.
     */
    private DownloadTask info;
    /**
     * Attempts the retry interceptor allows per client before rethrowing the last IOException; it
     * is read on every intercept, so a change takes effect for requests sent afterwards.
     */
    public int maxRetries = 3;
    /**
     * Starts true so the loop in runDownload runs at least once; readChunk sets it again after a
     * read failure in a pass that already received bytes, which turns that failure into another
     * pass.
     */
    private boolean retryRequested = true;

    /**
     * Only stores references; nothing runs until start() invokes run().
     */
    public DownloadThread(Context context, DownloadTask info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // A new writer replaces any earlier one, so the save path and stream are resolved again
        // for this run.
        this.info.writer = new DownloadTask.TaskWriter(this.info);
        // Status kept if nothing later assigns one.
        this.finalStatus = 491;
        runDownload();
    }

    /**
     * Each pass cancels any leftover call, builds a new client and request, then reads the whole
     * response. Example: a read fails after 10000 bytes arrive in a pass, so readChunk sets
     * retryRequested and throws; the inner catch swallows it and a new pass starts, where
     * checkExistingFile may turn the partial file into a resumed request. When the loop exits
     * without a StopRequest, the file is made final and the status chosen from the control flag.
     */
    private void runDownload() {
        try {
            Log.v("DownloadManager", "initiating download for " + this.info.uri);
            while (this.retryRequested) {
                this.retryRequested = false;
                try {
                    // A call from the previous pass must not stay active alongside the new one.
                    if (!(this.info.call == null || this.info.call.isCanceled())) {
                        this.info.call.cancel();
                    }
                    // A new client each pass also gives a new interceptor, so its attempt counter
                    // starts at zero again; the connect timeout is 180000 ms, i.e. 180 s.
                    Request request = OkGo.a(this.info.uri).a(createClient(180000L));
                    // Must exist before createCall, because checkExistingFile writes size,
                    // resumable and name into it and addRequestHeaders reads them.
                    this.info.info = new DownloadTask.TaskInfo();
                    this.info.call = createCall(request);
                    processResponse(this.info.call);
                } catch (StopRequest error) {
                    // Only a StopRequest that did not ask for another pass ends the run.
                    if (!this.retryRequested) {
                        throw error;
                    }
                }
            }
            finalizeFile();
            // The control flag is checked again because transferData can return normally through
            // verifyLength even if pause() ran after the last check.
            if (this.info.control == 1) {
                this.finalStatus = 193;
            } else {
                this.finalStatus = 200;
            }
        } catch (StopRequest error2) {
            Log.w("DownloadManager", "Aborting request for download " + this.info.downloadId + ": " + error2.getMessage());
            this.finalStatus = error2.mFinalStatus;
        } catch (Throwable th) {
            Log.w("DownloadManager", "Exception for id " + this.info.downloadId + ": " + th);
            this.finalStatus = 491;
        } finally {
            // pause() cancels the call, which can surface as any exception; this makes the final
            // status the pause status regardless of which one was thrown.
            if (this.info.control == 1) {
                this.finalStatus = 193;
            }
            if (!(this.info.call == null || this.info.call.isCanceled())) {
                this.info.call.cancel();
            }
            // Example: a run that reached 200 with totalBytes 1000 but currentBytes 900 is
            // recorded as 492 instead.
            if (this.finalStatus == 200
                    && this.info.totalBytes > 0
                    && this.info.currentBytes != this.info.totalBytes) {
                this.finalStatus = 492;
            }
            // Runs before notifications, so a deleted file's path is already null when
            // notifyRunning copies it.
            cleanupFile(this.finalStatus);
            // Clears the flag before decrementing, so the shared counter drops only once per
            // scheduled task.
            if (this.info.scheduled) {
                this.info.scheduled = false;
                NotificationHelper.getInstance().counter.decrementAndGet();
            }
            // Also calls notifyRunning, which reports the final status, so it must come after
            // every change to finalStatus above.
            scanMedia();
        }
    }

    /**
     * 创建OkHttp Client
     */
    private OkHttpClient createClient(long connectionTimeout) {
        //创建okhttpclient对象
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        //配置cookie
        okHttpClientBuilder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        //添加重试机制拦截器
        okHttpClientBuilder.addInterceptor(new Interceptor() {

            // Belongs to this interceptor instance and is shared by every request sent through
            // this client, so it counts attempts across one pass rather than per request.
            int count = 0;

            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Response response = null;
                okhttp3.Request request = chain.request();
                // Example with maxRetries 3: the first two IOExceptions are printed and the
                // request is sent again; the third raises count to 3 and is rethrown, reaching
                // executeRequest as an IOException.
                while (count < maxRetries) {
                    try {
                        // info.call is the call being executed, so once pause() or cancel()
                        // cancels it, the next attempt throws this IOException and counts as a
                        // failure.
                        if (info.call.isCanceled()) {
                            throw new IOException("Canceled");
                        }

                        response = chain.proceed(request);
                        return response;
                    } catch (IOException e) {
                        e.printStackTrace();
                        count++;
                        if (count >= maxRetries) {
                            throw e;//最后一次请求失败，抛出异常
                        }
                    }
                }
                return null;
            }
        });
        // A value of zero or less leaves OkHttp's own connect timeout in place.
        if (connectionTimeout > 0) {
            okHttpClientBuilder.connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS);
        }
        return okHttpClientBuilder.build();
    }

    /**
     * 创建请求Call
     */
    private Call createCall(Request request) throws StopRequest {

        // The order matters: checkExistingFile decides whether this pass resumes and sets size,
        // resumable and name before addRequestHeaders reads them. A null request ends the run with
        // 400.
        if (request != null) {
            checkExistingFile();
            addRequestHeaders(request);
            return request.j();
        } else {
            throw new StopRequest(400, "下载请求为空");
        }
    }

    /**
     * 处理响应结果
     */
    private void processResponse(Call call) throws StopRequest {
        Response response = null;
        InputStream entityStream;
        // On pause the call is cancelled and nothing is read; transferData or the finally block in
        // runDownload then settles the status.
        if (this.info.control == 1) {
            call.cancel();
        } else {
            // A call already cancelled, for example by cancel(), returns without reading, so
            // runDownload leaves its loop as if the pass had finished.
            if (this.info.call.isCanceled()) {
                return;
            }
            // The finally block closes the body and response on every exit, including StopRequests
            // from handleResponse and transferData.
            try {
                response = executeRequest(call);
                Log.v("DownloadManager", "received response for " + this.info.uri);
                handleResponse(response);


                entityStream = response.body().byteStream();
                // One 4096-byte buffer is reused for every read of this response.
                transferData(new byte[4096], entityStream);
            } finally {
                if (response != null) {
                    if (response.body() != null) {
                        response.body().close();
                    }
                    response.close();
                }
            }
        }
    }

    /**
     * Reads until end of stream or until control becomes 1; each chunk is counted, written,
     * reported and followed by a control check. Reaching the end hands over to verifyLength;
     * leaving through the loop condition ends with the pause status 193.
     */
    private void transferData(byte[] data, InputStream entityStream) throws StopRequest {
        while (this.info.control != 1) {
            // Stamped before each read, so updateProgress measures time from the start of the
            // latest chunk.
            this.info.info.elapsed = System.currentTimeMillis();
            int bytesRead = readChunk(data, entityStream);
            if (bytesRead == -1) {
                verifyLength();
                return;
            }
            // receivedBytes grows only with bytes from this response, while size also includes the
            // fileLength that checkExistingFile stored on resume; readChunk uses receivedBytes to
            // decide whether another pass is worth starting.
            this.info.info.receivedBytes += (long) bytesRead;
            this.info.writer.paused = true;
            writeToFile(data, bytesRead);
            this.info.info.size += (long) bytesRead;
            updateProgress();
            checkControlState();
        }
        throw new StopRequest(193, "暂停下载");
    }

    /**
     * Sets the file's mode and forces its data to storage; syncFile logs I/O failures instead of
     * throwing them, so a failed sync does not change the status.
     */
    private void finalizeFile() throws StopRequest {
        FileUtils.setPermissions(this.info.writer.filePath, 420, -1, -1);
        syncFile();
    }

    /**
     * The stream is closed before the file is deleted. The path is cleared only for statuses
     * DownloadPaths.isErrorStatus accepts, and clearing it means notifyRunning records no path for
     * a deleted file.
     */
    private void cleanupFile(int finalStatus) {
        closeOutput();
        if (!(this.info.writer.filePath == null || !DownloadPaths.isErrorStatus(finalStatus))) {
            new File(this.info.writer.filePath).delete();
            this.info.writer.filePath = null;
        }
    }

    /**
     * Opens the file in append mode, so its content is untouched, and syncs its descriptor to the
     * device. Each IOException or RuntimeException is logged and the stream closed; only other
     * Throwables, such as Errors, are rethrown after closing.
     */
    private void syncFile() {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(this.info.writer.filePath, true);
            fileOutputStream.getFD().sync();
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                Log.w("DownloadManager", "IOException while closing synced file: ", e);
            } catch (RuntimeException e2) {
                Log.w("DownloadManager", "exception while closing file: ", e2);
            }
        } catch (FileNotFoundException e3) {
            Log.w("DownloadManager", "file " + this.info.writer.filePath + " not found: " + e3);
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e4) {
                    Log.w("DownloadManager", "IOException while closing synced file: ", e4);
                } catch (RuntimeException e5) {
                    Log.w("DownloadManager", "exception while closing file: ", e5);
                }
            }
        } catch (SyncFailedException e6) {
            Log.w("DownloadManager", "file " + this.info.writer.filePath + " sync failed: " + e6);
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e7) {
                    Log.w("DownloadManager", "IOException while closing synced file: ", e7);
                } catch (RuntimeException e8) {
                    Log.w("DownloadManager", "exception while closing file: ", e8);
                }
            }
        } catch (IOException e9) {
            Log.w("DownloadManager", "IOException trying to sync " + this.info.writer.filePath + ": " + e9);
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e10) {
                    Log.w("DownloadManager", "IOException while closing synced file: ", e10);
                } catch (RuntimeException e11) {
                    Log.w("DownloadManager", "exception while closing file: ", e11);
                }
            }
        } catch (RuntimeException e12) {
            Log.w("DownloadManager", "exception while syncing file: ", e12);
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e13) {
                    Log.w("DownloadManager", "IOException while closing synced file: ", e13);
                } catch (RuntimeException e14) {
                    Log.w("DownloadManager", "exception while closing file: ", e14);
                }
            }
        } catch (Throwable th2) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e15) {
                    Log.w("DownloadManager", "IOException while closing synced file: ", e15);
                } catch (RuntimeException e16) {
                    Log.w("DownloadManager", "exception while closing file: ", e16);
                }
            }
            throw th2;
        }
    }

    /**
     * Setting the field to null makes the next writer open the file again in append mode; after a
     * failed close the field is left unchanged.
     */
    private void closeOutput() {
        try {
            if (this.info.writer.stream != null) {
                this.info.writer.stream.close();
                this.info.writer.stream = null;
            }
        } catch (IOException e) {
            Log.v("DownloadManager", "exception when closing the file after download : " + e);
        }
    }

    /**
     * The pause flag is checked first, so a paused download reports 193 even if its status was
     * changed. Status 490 is set by cancel(); 490 and 190 each end the transfer with that same
     * status.
     */
    private void checkControlState() throws StopRequest {
        synchronized (this.info) {
            if (this.info.control == 1) {
                throw new StopRequest(193, "download paused by owner");
            }
        }
        if (this.info.status == 490) {
            Logger.debug("DownloadManager", "STATUS_CANCELED : id:" + this.info.downloadId + "  title : " + this.info.title);
            throw new StopRequest(490, "download canceled");
        } else if (this.info.status == 190) {
            throw new StopRequest(190, "download canceled");
        }
    }

    /**
     * currentBytes always follows size, but the database write and service intent happen only when
     * more than 4096 bytes and more than 1500 ms have passed since the last report. Example: 50000
     * new bytes over 2000 ms give lastUpdate 50000 * 1000 / 2000 = 25000, and both baselines then
     * move forward.
     */
    private void updateProgress() {
        this.info.currentBytes = this.info.info.size;
        long bytesDelta = this.info.info.size - this.info.info.downloadedBytes;
        long timeDelta = this.info.info.elapsed - this.info.info.lastModified;
        if (bytesDelta <= 4096L || timeDelta <= 1500L) {
            return;
        }
        // Bytes times 1000 over milliseconds gives bytes per second.
        this.info.lastUpdate = ((this.info.info.size - this.info.info.downloadedBytes) * 1000) / (this.info.info.elapsed - this.info.info.lastModified);
        this.info.lastUpdate = (1000 * bytesDelta) / timeDelta;
        this.info.info.lastModified = this.info.info.elapsed;
        this.info.info.downloadedBytes = this.info.info.size;
        notifyProgress();
    }

    /**
     * Does nothing when no row exists for downloadId; otherwise stores size and time, then starts
     * DownloadService with ACTION_PROGRESS.
     */
    private void notifyProgress() {
        Downloads downloadInfo = DownloadDatabase.getById(info.downloadId);
        if (downloadInfo != null) {
            downloadInfo.current_bytes = info.info.size;
            downloadInfo.lastmod = info.info.elapsed;
            DownloadDatabase.update(downloadInfo);

            Intent intent = new Intent(AppContext.getApplication(), DownloadService.class);
            intent.putExtra("action", DownloadService.ACTION_PROGRESS);
            intent.putExtra("id", info.downloadId);
            AppContext.getAppInstance().startService(intent);
        }
    }

    /**
     * Opens the file lazily in append mode. When destination is 0, the stream is closed after each
     * chunk, so every chunk reopens it. An IOException maps to 499 if external storage is not
     * mounted, otherwise to 498 when free space is below this chunk, e.g. a 4096-byte chunk with
     * 1000 bytes free, and to 492 in the other cases.
     */
    private void writeToFile(byte[] data, int bytesRead) throws StopRequest {
        try {
            if (this.info.writer.stream == null) {
                this.info.writer.stream = new FileOutputStream(this.info.writer.filePath, true);
            }
            this.info.writer.stream.write(data, 0, bytesRead);
            if (this.info.destination == 0) {
                closeOutput();
            }
        } catch (IOException ex) {
            if (DownloadHelpers.isExternalStorageMounted()) {
                File path = DownloadHelpers.getFilesystemRoot(this.info.writer.filePath);
                if (path == null) {
                    throw new StopRequest(492, "while writing destination file: " + ex.toString(), ex);
                } else if (DownloadHelpers.getAvailableBytes(path) < ((long) bytesRead)) {
                    throw new StopRequest(498, "insufficient space while writing destination file", ex);
                } else {
                    throw new StopRequest(492, "while writing destination file: " + ex.toString(), ex);
                }
            }
            throw new StopRequest(499, "external media not mounted while writing destination file");
        }
    }

    /**
     * Called at end of stream: records final progress, then compares size with the Content-Length
     * text held in info.info.mimeType. Example: mimeType "10000" with size 8000 is a mismatch,
     * which ends with 489 when canResume() is true and with the retry status otherwise. An empty
     * mimeType skips the check, as for chunked responses.
     */
    private void verifyLength() throws StopRequest {
        this.info.lastMod = this.info.info.elapsed;
        this.info.currentBytes = this.info.info.size;
        notifyProgress();
        if (!TextUtils.isEmpty(this.info.info.mimeType)
                && this.info.info.size != Long.parseLong(this.info.info.mimeType)) {
            if (canResume()) {
                throw new StopRequest(489, "mismatched content length");
            }
            throw new StopRequest(getRetryStatus(), "closed socket before end of file");
        }
    }

    /**
     * True when some bytes are held, ready is false and no ETag was stored in name. Callers then
     * stop with 489 instead of the retry status.
     */
    private boolean canResume() {
        return this.info.info.size > 0 && !this.info.ready && this.info.info.name == null;
    }

    private int readChunk(byte[] bytes, InputStream stream) throws StopRequest {
        // Checked before every read, so a pause stops the transfer before the next blocking read.
        if (this.info.control == 1) {
            throw new StopRequest(193, "暂停下载");
        }
        if (stream == null) {
            throw new StopRequest(495, "下载返回为空");
        }
        try {
            // Set only when unset; transferData normally stamps it already.
            if (this.info.info.elapsed <= 0) {
                this.info.info.elapsed = System.currentTimeMillis();
            }
            return stream.read(bytes);
        } catch (IOException ex) {
            // Progress is recorded and checkControlState runs before anything else, so a read
            // failure caused by pause() or cancel() ends with their status instead of a network
            // status.
            onReadError();
            this.info.currentBytes = this.info.info.size;
            notifyProgress();
            checkControlState();
            // Any bytes received in this pass make runDownload swallow the StopRequest below and
            // start a new pass; with none, the StopRequest ends the run.
            if (this.info.info.receivedBytes > 0) {
                this.retryRequested = true;
            }
            if (canResume()) {
                throw new StopRequest(489, "while reading response: " + ex.toString() + ", can't resume interrupted download with no ETag", ex);
            }
            throw new StopRequest(getRetryStatus(), "while reading response: " + ex.toString(), ex);
        }
    }

    private void onReadError() {
    }

    /**
     * A non-2xx response ends with its HTTP code as the status, e.g. 404. A resumed request must
     * get 206, or it stops with 489. Only fresh downloads parse headers, resolve the save path,
     * open the output and update the row; a resumed one keeps the path and stream from
     * checkExistingFile.
     */
    private void handleResponse(Response response) throws StopRequest {
        if (response == null) {
            throw new StopRequest(495, "返回为空");
        }
        if (!response.isSuccessful()) {
            throw new StopRequest(response.code(), "http error " + response.code());
        }
        if (this.info.info.resumable && response.code() != 206) {
            throw new StopRequest(489, "server did not honor the range request");
        }
        if (!this.info.info.resumable) {
            parseResponseHeaders(response);

            try {
                String url = response.request().url().toString();
                // Content-Length, or 0 when none was given, is passed on for resolving the path; a
                // non-numeric value makes parseLong throw NumberFormatException.
                long totalBytes = !TextUtils.isEmpty(info.info.mimeType) ? Long.parseLong(info.info.mimeType) : 0;
                this.info.writer.filePath = DownloadHelpers.resolveDownloadPath(context, url, this.info.writer.contentType, totalBytes, info.title, info.downloadId);
                Log.d("DownloadManager", "mFilename:" + this.info.writer.filePath);
            } catch (DownloadHelpers.GenerateSaveFileError exc) {
                throw new StopRequest(exc.errorCode, exc.message);
            }


            try {
                if (this.info.writer.stream == null) {
                    // Opened without append, so any content already at this path is replaced; this
                    // happens only when no stream is open yet.
                    this.info.writer.stream = new FileOutputStream(this.info.writer.filePath);
                }
            } catch (FileNotFoundException exc2) {
                throw new StopRequest(492, "while opening destination file: " + exc2.toString(), exc2);
            }

            Log.v("DownloadManager", "writing " + this.info.uri + " to " + this.info.writer.filePath);
            updateDatabaseFileInfo();
        }
    }

    /**
     * Stores the path, ETag, content type and length on the row when it exists; info.totalBytes is
     * set from the same value even when no row is found.
     */
    private void updateDatabaseFileInfo() {
        Downloads downloadInfo = DownloadDatabase.getById(info.downloadId);
        if (downloadInfo != null) {
            downloadInfo._data = this.info.writer.filePath;
            if (this.info.info.name != null) {
                downloadInfo.etag = this.info.info.name;
            }
            if (this.info.writer.contentType != null) {
                downloadInfo.mimetype = this.info.writer.contentType;
            }
            downloadInfo.total_bytes = NumberParser.parseLong(this.info.info.mimeType);

            DownloadDatabase.update(downloadInfo);
        }
        this.info.totalBytes = NumberParser.parseLong(this.info.info.mimeType);
    }

    /**
     * Copies headers into the task under the field names this code uses: Content-Disposition into
     * eTag, Content-Location into cookie, ETag into name and Content-Length into mimeType.
     * Content-Type is read only if the writer has none yet.
     */
    private void parseResponseHeaders(Response response) throws StopRequest {
        if (response == null) {
            throw new StopRequest(495, "返回结果为空");
        }
        String originName = null;
        String transEncoding = response.header("Content-Disposition");
        if (transEncoding != null) {
            this.info.info.eTag = transEncoding;
        }
        String contentLocation = response.header("Content-Location");
        if (contentLocation != null) {
            this.info.info.cookie = contentLocation;
        }
        if (this.info.writer.contentType == null) {
            String contentType = response.header("Content-Type");
            if (contentType != null) {
                this.info.writer.contentType = this.info.writer.normalizeMimeType(contentType);
            }
        }

        if (info.writer != null && info.writer.uri != null) {
            Log.d("DownloadManager", "mRequestUri:" + info.writer.uri);
        }


        transEncoding = response.header("ETag");
        if (transEncoding != null) {
            this.info.info.name = transEncoding;
        }
        transEncoding = response.header("Transfer-Encoding");
        if (TextUtils.isEmpty(transEncoding)) {
            transEncoding = originName;
        }
        // Content-Length is used only when no Transfer-Encoding header is present.
        if (TextUtils.isEmpty(transEncoding)) {
            String contentLength = response.header("Content-Length");
            if (contentLength != null) {
                this.info.info.mimeType = contentLength;
                this.info.totalBytes = Long.parseLong(this.info.info.mimeType);
            }
        } else {
            Log.v("DownloadManager", "ignoring content-length because of xfer-encoding");
        }
        Log.d("DownloadManager", "Content-Disposition: " + this.info.info.eTag);
        Log.d("DownloadManager", "Content-Length: " + this.info.info.mimeType);
        Log.d("DownloadManager", "Content-Location: " + this.info.info.cookie);
        Log.d("DownloadManager", "Content-Type: " + this.info.writer.contentType);
        Log.d("DownloadManager", "ETag: " + this.info.info.name);
        Log.d("DownloadManager", "Transfer-Encoding: " + transEncoding);
        // Example: chunked with no Content-Length gives noSizeInfo false and the download
        // continues; a Transfer-Encoding other than chunked with no Content-Length gives true and
        // stops with 495 unless ready is set.
        boolean noSizeInfo = TextUtils.isEmpty(this.info.info.mimeType) && (TextUtils.isEmpty(transEncoding) || !"chunked".equalsIgnoreCase(transEncoding));
        if (!this.info.ready && noSizeInfo) {
            throw new StopRequest(495, "can't know size of download, giving up");
        }
    }

    /**
     * An IOException here includes the one the retry interceptor rethrows after its last attempt.
     * checkControlState runs first, so a call cancelled by pause() ends with 193 and one cancelled
     * by cancel() with 490; other failures get getRetryStatus().
     */
    private Response executeRequest(Call call) throws StopRequest {
        if (call == null) {
            throw new StopRequest(495, "请求call为空");
        }

        try {
            return call.execute();
        } catch (IllegalArgumentException ex) {
            throw new StopRequest(495, "while trying to execute request: " + ex.toString(), ex);
        } catch (IOException ex2) {
            onReadError();
            checkControlState();
            throw new StopRequest(getRetryStatus(), "while trying to execute request: " + ex2.toString(), ex2);
        }
    }

    /**
     * Returns 495 when DownloadHelpers.isNetworkTypeKnown reports true, and 195 otherwise.
     */
    private int getRetryStatus() {
        // Used by each network-failure path in this class: execute, read and length check.
        int status;
        if (DownloadHelpers.isNetworkTypeKnown(
                NotificationHelper.getInstance())) {
            Log.w("DownloadManager", "reached max retries for " + this.info.downloadId);
            status = 495;
        } else {
            status = 195;
        }
        return status;
    }

    /**
     * No saved path means a fresh download. A path outside the download directory stops with 492,
     * and a missing file changes nothing. An empty file, or one longer than a known totalBytes
     * (e.g. 1200 bytes against 1000), is deleted and the download starts over. With no etag and
     * ready false, the file is deleted and the run stops with 489. Otherwise the file is resumed:
     * a 4000-byte file out of 10000 gives size 4000, mimeType "10000" and a Range starting at
     * 4000.
     */
    private void checkExistingFile() throws StopRequest {
        boolean fileExists = true;

        if (!TextUtils.isEmpty(this.info.writer.filePath)) {
            if (DownloadHelpers.isInDownloadDirectory(this.info.writer.filePath)) {
                File f = new File(this.info.writer.filePath);
                if (f.exists()) {
                    long fileLength = f.length();
                    if (fileLength == 0) {
                        fileExists = false;
                    }
                    if (!fileExists || (this.info.totalBytes > 0 && fileLength > this.info.totalBytes)) {
                        f.delete();
                        this.info.writer.filePath = null;
                        this.info.info.resumable = false;
                    } else if (this.info.etag == null && !this.info.ready) {
                        f.delete();
                        throw new StopRequest(489, "Trying to resume a download that can't be resumed");
                    } else {
                        try {
                            if (this.info.writer.stream == null) {
                                this.info.writer.stream = new FileOutputStream(this.info.writer.filePath, true);
                            }
                            this.info.info.size = fileLength;
                            if (this.info.totalBytes != -1) {
                                this.info.info.mimeType = Long.toString(this.info.totalBytes);
                            }
                            this.info.info.name = this.info.etag;
                            this.info.info.resumable = true;
                        } catch (FileNotFoundException exc) {
                            throw new StopRequest(492, "while opening destination for resuming: " + exc.toString(), exc);
                        }
                    }
                }
            } else {
                throw new StopRequest(492, "found invalid internal destination filename");
            }
        }
        // With destination 0 the stream opened for resuming is closed again; writeToFile reopens
        // it for each chunk.
        if (this.info.writer.stream != null && this.info.destination == 0) {
            closeOutput();
        }
    }

    /**
     * Task headers are passed first, then the values for resuming: If-Match with the stored ETag
     * when there is one, and a Range value built from size, e.g. "bytes=4000-". Accept-Encoding
     * identity keeps body bytes equal to Content-Length and to the Range offset. User-Agent is
     * passed only when non-empty.
     */
    private void addRequestHeaders(Request<?, ?> request) {
        if (request != null) {
            for (Pair<String, String> header : this.info.getHeaders()) {
                request.a(header.first, header.second);
            }
            if (this.info.info.resumable) {
                if (this.info.info.name != null) {
                    request.a("If-Match", this.info.info.name);
                }
                request.a("Range", "bytes=" + this.info.info.size + "-");
            }
            request.a("Accept-Encoding", "identity");
            if (!TextUtils.isEmpty(this.info.getUserAgent())) {
                request.a("User-Agent", this.info.getUserAgent());
            }
        }
    }

    /**
     * Reports the final state first, then asks the media scanner to scan the saved file if
     * external storage is mounted. Exceptions are printed rather than thrown because this runs in
     * runDownload's finally block.
     */
    private void scanMedia() {
        notifyRunning();
        try {
            if (TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())) {

                try {
                    Uri uri = Uri.parse("file://" + this.info.writer.filePath);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    this.context.sendBroadcast(intent);
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Copies the writer's results into the task, then chooses one notifier by status: error
     * statuses other than 490 go to notifyRunningState, 193 to notifyError, 200 to notifySuccess
     * and 490 to notifyDeleted; any other status sends nothing.
     */
    private void notifyRunning() {
        this.info.status = this.finalStatus;
        if (this.info.writer.userAgent != null) {
            this.info.uri = this.info.writer.userAgent;
        }
        this.info.mimetype = this.info.writer.contentType;
        this.info.method = this.info.writer.retries;
        this.info.dataPath = this.info.writer.filePath;
        this.info.lastMod = System.currentTimeMillis();
        if (DownloadPaths.isErrorStatus(this.finalStatus) && this.finalStatus != 490) {
            notifyRunningState();
        } else {
            switch (this.finalStatus) {
                case 193:
                    notifyError();
                    break;
                case 200:
                    notifySuccess();
                    break;
                case 490:
                    notifyDeleted();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the final byte count and status to the row, then starts DownloadService with
     * ACTION_SUCCESS.
     */
    private void notifySuccess() {
        Downloads downloadInfo = DownloadDatabase.getById(info.downloadId);
        if (downloadInfo != null) {
            downloadInfo.current_bytes = info.currentBytes;
            downloadInfo.status = info.status;
            downloadInfo.lastmod = System.currentTimeMillis();

            DownloadDatabase.update(downloadInfo);

            Intent intent = new Intent(AppContext.getApplication(), DownloadService.class);
            intent.putExtra("action", DownloadService.ACTION_SUCCESS);
            intent.putExtra("id", info.downloadId);
            AppContext.getAppInstance().startService(intent);
        }
    }

    private void notifyError() {
        // When NetworkUtils2.isAvailable() is false, nothing is written and no intent is sent for
        // this status.
        if (NetworkUtils2.isAvailable()) {
            Downloads downloadInfo = DownloadDatabase.getById(info.downloadId);
            if (downloadInfo != null) {
                downloadInfo.status = info.status;
                if (this.info.writer != null && this.info.writer.userAgent != null) {
                    downloadInfo.uri = this.info.writer.userAgent;
                }
                if (this.info.writer != null) {
                    downloadInfo._data = this.info.writer.filePath;
                    downloadInfo.mimetype = this.info.writer.contentType;
                    downloadInfo.method = this.info.writer.retries;
                }
                downloadInfo.status = info.status;
                downloadInfo.lastmod = info.lastMod;

                DownloadDatabase.update(downloadInfo);

                Intent intent = new Intent(AppContext.getApplication(), DownloadService.class);
                intent.putExtra("action", 3);
                intent.putExtra("id", info.downloadId);
                AppContext.getAppInstance().startService(intent);
            }
        }
    }

    private void notifyDeleted() {

        // dataPath was just copied from writer.filePath in notifyRunning, and the service is then
        // started with action 4.
        DownloadHelpers.deleteLocalFile(info.dataPath);
        //数据库记录依然保留

        Intent intent = new Intent(AppContext.getApplication(), DownloadService.class);
        intent.putExtra("action", 4);
        intent.putExtra("id", info.downloadId);
        AppContext.getAppInstance().startService(intent);
    }

    /**
     * Writes byte count and status to the row, then starts DownloadService with action 2.
     */
    private void notifyRunningState() {
        Downloads downloadInfo = DownloadDatabase.getById(info.downloadId);
        if (downloadInfo != null) {
            downloadInfo.current_bytes = info.currentBytes;
            downloadInfo.status = info.status;

            downloadInfo.lastmod = System.currentTimeMillis();
            DownloadDatabase.update(downloadInfo);

            Intent intent = new Intent(AppContext.getApplication(), DownloadService.class);
            intent.putExtra("action", 2);
            intent.putExtra("id", info.downloadId);
            AppContext.getAppInstance().startService(intent);
        }
    }


    /**
     * control is set before the call is cancelled, so the failure the cancelled call causes is
     * reported as a pause by checkControlState and by the finally block in runDownload.
     */
    public void pause() {
        this.info.control = 1;
        this.info.status = 193;
        if (this.info.call != null) {
            this.info.call.cancel();
        }
    }

    /**
     * Only the status changes; once the cancelled call fails, checkControlState finds 490 and ends
     * the run with it, and notifyRunning then calls notifyDeleted.
     */
    public void cancel() {
        this.info.status = 490;
        if (this.info.call != null) {
            this.info.call.cancel();
        }
    }

    /**
     * Carries the status a run should end with; runDownload's outer catch copies mFinalStatus into
     * finalStatus, and its inner catch lets a pass be repeated.
     */
    private class StopRequest extends Throwable {
        private static final long serialVersionUID = 1;
        public int mFinalStatus;

        public StopRequest(int finalStatus, String message) {
            super(message);
            this.mFinalStatus = finalStatus;
        }

        public StopRequest(int finalStatus, String message, Throwable throwable) {
            super(message, throwable);
            this.mFinalStatus = finalStatus;
        }
    }

}
