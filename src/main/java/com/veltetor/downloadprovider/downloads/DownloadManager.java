package com.veltetor.downloadprovider.downloads;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.veltetor.AppContext;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    /**
     * Created on the first getInstance call and kept in this static field from then on.
     */
    private static DownloadManager instance = null;


    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private DownloadManager() {

    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Inserts the request as a row with status 192 and control 0, the status
     * DownloadTask.startDownload needs before it creates a thread, then asks DownloadService to
     * pick the row up. Returns the id from DownloadDatabase.insert, even a negative one. Returns 0
     * when request2 is null or when an IllegalArgumentException or SecurityException is thrown.
     */
    public long enqueue(Request2 request2) {
        long id = 0;
        try {
            if (request2 != null) {
                Downloads downloads = request2.toDownloads();
                downloads.setStatus(192);
                downloads.setControl(0);
                long insertedId = DownloadDatabase.insert(downloads);
                // The service is told only about rows the insert accepted, yet a negative id is
                // still returned to the caller.
                if (insertedId >= 0) {
                    Intent startIntent = new Intent(AppContext.getApplication(), DownloadService.class);
                    startIntent.putExtra("action", DownloadService.ACTION_INSERT_MANAGER);
                    startIntent.putExtra("id", insertedId);
                    AppContext.getAppInstance().startService(startIntent);
                }
                id = insertedId;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Same as enqueue but stores status 193 and control 1. DownloadTask.canStart rejects that
     * pair, because control 1 blocks every status other than 190 and 192, so the row waits until
     * something changes it.
     */
    public long enqueuePaused(Request2 request2) {
        long id = 0;
        try {
            if (request2 != null) {
                Downloads downloads = request2.toDownloads();
                downloads.setStatus(193);
                downloads.setControl(1);
                long insertedId = DownloadDatabase.insert(downloads);
                if (insertedId >= 0) {
                    Intent startIntent = new Intent(AppContext.getApplication(), DownloadService.class);
                    startIntent.putExtra("action", DownloadService.ACTION_INSERT_MANAGER);
                    startIntent.putExtra("id", insertedId);
                    AppContext.getAppInstance().startService(startIntent);
                }
                id = insertedId;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Soft-deletes the row matching the url: it sets deleted to 1 and saves the row, removes the
     * file at the stored _data path if one exists, then sends ACTION_DELETE with the row id.
     * Returns 0 in every case, including an empty url or no matching row.
     */
    public int deleteByUri(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            Downloads downloads = DownloadDatabase.findByUrl(uri);
            if (downloads != null) {
                // The flag reaches the database before the file is removed and before the service
                // hears of the deletion.
                downloads.setDeleted(1);
                DownloadDatabase.update(downloads);
                String filePath = downloads.get_data();
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                Intent startIntent = new Intent(AppContext.getApplication(), DownloadService.class);
                startIntent.putExtra("action", DownloadService.ACTION_DELETE);
                startIntent.putExtra("id", downloads.get_id());
                AppContext.getAppInstance().startService(startIntent);
            }
        }
        return 0;
    }

    /**
     * Sends all ids in one Intent under the "ids" key, while a null or empty list sends nothing.
     * Returns 0 either way.
     */
    public int cancelAll(long... ids) {
        if (ids != null && ids.length != 0) {
            Intent startIntent = new Intent(AppContext.getApplication(), DownloadService.class);
            startIntent.putExtra("action", DownloadService.ACTION_REMOVE_MANAGER);
            startIntent.putExtra("ids", ids);
            AppContext.getAppInstance().startService(startIntent);
        }

        return 0;
    }

    /**
     * Only forwards the id to the service without checking that a row exists, and the result is
     * always 0.
     */
    public int pause(long id) {
        Intent startIntent = new Intent(AppContext.getApplication(), DownloadService.class);
        startIntent.putExtra("action", DownloadService.ACTION_PAUSE_MANAGER);
        startIntent.putExtra("id", id);
        AppContext.getAppInstance().startService(startIntent);
        return 0;
    }

    /**
     * Like pause, forwards the id unchecked and leaves every row change to the service.
     */
    public void resume(long id) {
        Intent startIntent = new Intent(AppContext.getApplication(), DownloadService.class);
        startIntent.putExtra("action", DownloadService.ACTION_RESUME_MANAGER);
        startIntent.putExtra("id", id);
        AppContext.getAppInstance().startService(startIntent);

    }

    /**
     * Unlike pause and resume, sends ACTION_RESTART only when DownloadDatabase has a row for the
     * id. Any exception from starting the service is printed and not rethrown.
     */
    public void restart(long id) {
        Downloads downloads = DownloadDatabase.getById(id);
        if (downloads != null) {
            try {
                Intent startIntent = new Intent(AppContext.getApplication(), DownloadService.class);
                startIntent.putExtra("action", DownloadService.ACTION_RESTART);
                startIntent.putExtra("id", id);
                AppContext.getAppInstance().startService(startIntent);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renames a download whose status is 200, both in the database and on disk; any other status,
     * an unknown id, or an empty path or name gives false. The new path goes through
     * DownloadHelpers.generateUniqueFileName with mTitle, and its last segment becomes the row
     * title. The row is saved before the file is moved. The result comes from File.renameTo, or is
     * false when the original file is missing.
     */
    public boolean rename(String newFileName, String filePath, long id, String mTitle) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(newFileName)) {
            return false;
        }

        Downloads downloads = DownloadDatabase.getById(id);
        if (downloads != null && downloads.getStatus() == 200) {
            if (filePath.contains("file:///")) {
                filePath = filePath.substring(filePath.indexOf("file:///") + 7, filePath.length());
            }
            File originFile = new File(filePath);

            try {
                // Swaps the last path segment, so "/sdcard/a.apk" with newFileName "b.apk" becomes
                // "/sdcard/b.apk". A path with no slash makes lastIndexOf return -1 and substring
                // throw; the catch below logs it, and the file step then runs with filePath
                // unchanged.
                filePath = filePath.substring(0, filePath.lastIndexOf("/")) + "/" + newFileName;
                filePath = DownloadHelpers.generateUniqueFileName(filePath, mTitle);
                if (TextUtils.isEmpty(filePath)) {
                    return false;
                }
                // Reads the name back from the unique path, which may differ from the requested
                // one, so that title and _data agree.
                newFileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                downloads.setTitle(newFileName);
                downloads.set_data(filePath);
                DownloadDatabase.update(downloads);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug("reName DB action  in DownloadManager error", e.toString());
            }

            try {
                if (originFile != null && originFile.exists()) {
                    return originFile.renameTo(new File(filePath));
                }
            } catch (Exception e) {
                Logger.debug("reName File action  in DownloadManager error", e.toString());
            }
        }
        return false;
    }

    public static class Request2 {

        private long totalBytes;
        private CharSequence title;
        private CharSequence description;
        private Uri destinationUri;
        private Uri sourceUri;
        private String mimeType;
        private CharSequence dataPath;
        private List<Pair<String, String>> headers = new ArrayList<>();
        private int flag = 0;

        public Request2(Uri sourceUri) {
            if (sourceUri == null) {
                throw new NullPointerException();
            }
            this.sourceUri = sourceUri;
        }

        public Request2 setDestinationInExternalDir(String dir, String subPath) {
            setDestinationFile(Environment.getExternalStoragePublicDirectory(dir), subPath);
            return this;
        }

        private void setDestinationFile(File base, String path) {
            if (path == null) {
                throw new NullPointerException("subPath cannot be null");
            }
            destinationUri = Uri.withAppendedPath(Uri.fromFile(base), path);
        }

        /**
         * Header names containing ':' are rejected and a null value is stored as an empty string,
         * so both parts of each stored pair are non-null.
         */
        public Request2 addRequestHeader(String header, String value) {
            if (header == null) {
                throw new NullPointerException("header cannot be null");
            }
            if (header.contains(":")) {
                throw new IllegalArgumentException("header may not contain ':'");
            }
            if (value == null) {
                value = "";
            }
            headers.add(Pair.create(header, value));
            return this;
        }

        public Request2 setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Request2 setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Request2 setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Request2 setFlag(int flag) {
            this.flag = flag;
            return this;
        }

        public Request2 setTotalBytes(long bytes) {
            totalBytes = bytes;
            return this;
        }

        /**
         * Builds a fresh row with destination 4 when a destination Uri exists and 0 without one.
         * Headers become "name=value" strings, so ("Cookie", "a=b") becomes "Cookie=a=b", and null
         * text fields become empty strings. Status and control are left for enqueue or
         * enqueuePaused to set.
         */
        Downloads toDownloads() {
            Downloads result = new Downloads();
            result.setUri(sourceUri.toString());

            if (destinationUri != null) {
                result.setDestination(4);
            } else {
                result.setDestination(0);
            }

            result.setHeader_value(new ArrayList<String>());
            if (!headers.isEmpty()) {
                for (Pair<String, String> aHeader : headers) {
                    String item = aHeader.first + "=" + aHeader.second;
                    result.getHeader_value().add(item);
                }
            }

            result.setTitle(title != null ? title.toString() : "");
            result.setDescription(description != null ? description.toString() : "");
            result.setMimetype(mimeType != null ? mimeType : "");
            result.set_data(dataPath != null ? dataPath.toString() : "");

            result.setFlag(flag);

            // A total of 0 or less is not copied, which leaves the row's default.
            if (totalBytes > 0) {
                result.setTotal_bytes(totalBytes);
            }
            return result;
        }
    }
}
