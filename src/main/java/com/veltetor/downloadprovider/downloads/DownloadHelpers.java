/*
 * Starts downloads through DownloadManager and decides where their files are stored. Most public
 * start methods look up the record for a URL with getDownloadStatus and then take one of three
 * paths. They enqueue a new request (directly, through a DownloadPopWindow, or after a mobile-data
 * prompt in showDownloadDialog), toast that the item is already listed, or open
 * showOverwriteDialog, which deletes the old record and re-enters showDownloadDialog.
 * createDownloadFile checks free space and makes a per-type folder, and getDownloadFilePath either
 * reuses a stored path or builds a fresh one through buildTargetPath and uniqueFileName. The
 * static chmodDone flag and random generator are shared by every caller.
 */
package com.veltetor.downloadprovider.downloads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.veltetor.R;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.download.ui.DownloadPopWindow;
import com.veltetor.download.ui.FloatWindowDownload;
import com.veltetor.qqstore.model.QQAppBodyBO;
import com.veltetor.utils.Logger;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.utils.NumberParser;
import com.veltetor.utils.StorageUtil;
import com.veltetor.webframe.UrlUtils;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.greendao.query.WhereCondition;

public class DownloadHelpers {

    public static TextView messageView = null;
    public static TextView titleView = null;
    /**
     * Root used by createDownloadFile when isExternalStorageMounted reports false; it is public
     * and static and is not assigned in this class.
     */
    public static File fallbackDirectory;
    /**
     * Gates the background chmod in createDownloadFile. The worker thread sets it true before
     * running the command, and runShellCommand's finally block sets it back to false once the
     * command ends, so a later createDownloadFile call starts another chmod.
     */
    private static boolean chmodDone = false;
    /**
     * Seeded from uptime; uniqueFileName draws from it to space out the sequence numbers it tries.
     */
    public static Random random = new Random(SystemClock.uptimeMillis());

    /**
     * Returns false only when exec or waitFor throws. The exit status is read and discarded, so a
     * command that exits with an error still yields true. The finally block always destroys the
     * process.
     */
    private static boolean runShellCommand(String... command)
    {
        boolean success = true;
        Process process = null;
        try
        {
            // Each array element is passed as its own argument without shell parsing, so a path
            // containing spaces stays a single argument.
            process = Runtime.getRuntime().exec(command);
            process.waitFor();
        }
        catch (Exception e)
        {
            success = false;
        } finally {
            chmodDone = false;
            if (process != null)
                try
                {
                    process.exitValue();
                } catch (Exception ignored) {
                } finally {
                    process.destroy();
                }
        }
        return success;
    }
    /**
     * 下载列表添加图片
     */
    public static boolean addImageDownload(Activity mAct, String imgPath, String imgName){
        if (TextUtils.isEmpty(imgPath) || mAct == null) return false;
        //检查sd卡
        if (StorageUtil.getStoragePaths(mAct) == null){
            CustomToast.createToast(mAct.getApplicationContext(), "请插入sd卡",Toast.LENGTH_SHORT).show();
            return false;
        }
        // -1 means no stored record exists for this URL.
        int status = getDownloadStatus(imgPath);
        //根据下载状态处理
        if (status == -1){
            //发起下载
            Uri uri = Uri.parse(imgPath);
            DownloadManager.Request2 req = new DownloadManager.Request2(uri);
            if (!TextUtils.isEmpty(imgName)){
                req.setTitle(imgName);
            }
            req.setMimeType("image/jpeg");
            long ret = DownloadManager.getInstance().enqueue(req);
            // A negative id from enqueue is treated as a failed add.
            if (ret < 0){
                CustomToast.showShort(mAct, imgName + " 添加下载失败");
            } else {
                new FloatWindowDownload(mAct).showTip("");
            }
        } else {
            // 190: 等待中, 192: 下载中
            if (status == 192 || status == 190){
                new FloatWindowDownload(mAct).showTip("");
            } else {
                CustomToast.showShort(mAct, imgName + " 已下载");
            }
        }
        return true;
    }

    /**
     * 下载具体请求
     *
     * @param act
     *            上下文
     * @param url
     *            下载的url
     * @param extra
     *            文件大小
     * @param contentDisposition
     *            内容处理
     * @param mimeType
     *            mime类型
     */
    public static boolean startDownload(Activity act, String url, long extra, String contentDisposition, String mimeType) {
        if (TextUtils.isEmpty(url) || act == null) return false;

        //检查sd卡
        if (StorageUtil.getStoragePaths(act) == null){
            CustomToast.createToast(act.getApplicationContext(), "请插入sd卡",Toast.LENGTH_SHORT).show();
            return false;
        }
        int status = getDownloadStatus(url);

        //根据下载状态处理
        if (status == -1){
            //发起下载
            if (confirmAndStartDownload(act, url, extra, contentDisposition, mimeType, null)){
                return true;
            }
        } else {
            if (status == 192 || status == 190){
            	CustomToast.createToast(act, "已经在下载列表中", Toast.LENGTH_SHORT).show();
            } else {
                // No file name is passed, so showDownloadDialog titles the request with the name
                // guessed from the URL.
                showOverwriteDialog(act, url, extra, contentDisposition, mimeType,null);
            }
        }
        return false;
    }

    /**
     * 应用中心下载具体请求 增加了目标类型
     *
     * @param act 上下文
     * @param url 下载的url
     * @param extra 文件大小
     * @param contentDisposition 内容处理
     * @param mimeType mime类型
     */
    public static boolean startApkDownloadWithTarget(Activity act, String url, long extra, String contentDisposition, String mimeType, QQAppBodyBO.QQAppInfoBO info) {
        if (info == null || TextUtils.isEmpty(info.apkUrl) || act == null) return false;

        //检查sd卡
        if (StorageUtil.getStoragePaths(act) == null){
            CustomToast.createToast(act.getApplicationContext(), "请插入sd卡",Toast.LENGTH_SHORT).show();
            return false;
        }
        int status = getDownloadStatus(info.apkUrl);
        //根据下载状态处理
        if (status == -1){
            //发起下载
            if (confirmAndStartDownload(act, url, extra, contentDisposition, mimeType, info)){
                return true;
            }
        } else {
            if (status == 192 || status == 190){
            	CustomToast.createToast(act, "已经在下载列表中", Toast.LENGTH_SHORT).show();
            } else {
                long extraSize = 0;
                // An empty fileSize leaves the size at 0, so the later space check compares
                // available bytes against zero.
                if (!TextUtils.isEmpty(info.fileSize)) extraSize = NumberParser.parseLong(info.fileSize);
                String fileName = buildApkFileName(info.apkUrl, info.appName);
                showOverwriteDialog(act, info.apkUrl, extraSize, null, "application/vnd.android.package-archive", fileName);
            }
        }
        return false;
    }

    /**
     * 应用中心下载具体请求
     *
     * @param act 上下文
     * @param info 下载的下载信息实体
     */
    public static boolean startApkDownload(Activity act, QQAppBodyBO.QQAppInfoBO info) {
        if (info == null || TextUtils.isEmpty(info.apkUrl) || act == null) return false;

        //检查sd卡
        if (StorageUtil.getStoragePaths(act) == null){
            CustomToast.createToast(act.getApplicationContext(), "请插入sd卡",Toast.LENGTH_SHORT).show();
            return false;
        }
        int status = getDownloadStatus(info.apkUrl);
        long extraSize = 0;
        if (!TextUtils.isEmpty(info.fileSize)){
            extraSize = NumberParser.parseLong(info.fileSize);
        }
        //根据下载状态处理
        if (status == -1){
            //发起下载
            String json = JSONObject.toJSONString(info);
            String fileName = buildApkFileName(info.apkUrl, info.appName);
            // tryStartDownload returns false once it has reached the dialog path, so true here
            // only follows a failed space check.
            if (tryStartDownload(act, info.apkUrl, extraSize, "application/vnd.android.package-archive", null, fileName, json)){
                return true;
            }
        } else {
            if (status == 192 || status == 190){
            	CustomToast.createToast(act, "已经在下载列表中", Toast.LENGTH_SHORT).show();
            } else {
                String fileName = buildApkFileName(info.apkUrl, info.appName);
                showOverwriteDialog(act, info.apkUrl, extraSize, null, "application/vnd.android.package-archive", fileName);
            }
        }
        return false;
    }

    /**
     * 生成apk文件名
     * @param name  应用名
     */
    public static String buildApkFileName(String url,String name){
        String fileName = "";
        if (!TextUtils.isEmpty(name)){
            if (name.endsWith(".apk")) {
                fileName = name;
            } else {
                fileName = name + ".apk";
            }
        } else {
            fileName = UrlUtils.guessFileName(url, null, "application/vnd.android.package-archive");
        }
        return fileName;
    }

    /**
     * For a URL with no record it only returns true; nothing is enqueued here and filename is not
     * read. Queued or running items get a toast, and others get the overwrite dialog.
     */
    public static boolean startDownloadWithName(Activity act, String url, long extra, String contentDisposition, String mimeType, String filename){
        if (TextUtils.isEmpty(url) || act == null) return false;

        //检查sd卡
        if (StorageUtil.getStoragePaths(act) == null){
            CustomToast.createToast(act.getApplicationContext(), "请插入sd卡",Toast.LENGTH_SHORT).show();
            return false;
        }
        int status = getDownloadStatus(url);
        //根据下载状态处理
        if (status == -1){
            return true;
        } else {
            if (status == 192 || status == 190){
                CustomToast.createToast(act, "已经在下载列表中", Toast.LENGTH_SHORT).show();
            } else {
                showOverwriteDialog(act, url, extra, contentDisposition, mimeType,null);
            }
        }
        return false;
    }


    /**
     * Does no status lookup. It returns true only for an empty URL or a null activity; otherwise
     * it hands off to showDownloadDialog and returns false.
     */
    public static boolean startDownloadWithDialog(Activity act, String url, long extra, String contentDisposition, String mimeType, String filename, String desc){
        if (TextUtils.isEmpty(url) || act == null) return true;

        showDownloadDialog(act, url, extra, contentDisposition, mimeType, filename, desc);
        return false;
    }

    /**
     * Like startApkDownload but without a space or status check; the referrer text becomes the
     * request description through showDownloadDialog's desc.
     */
    public static boolean startApkDownloadWithReferrer(Activity act, QQAppBodyBO.QQAppInfoBO info, String referrer) {
        if (info == null || TextUtils.isEmpty(info.apkUrl) || act == null) return true;
        long extraSize = 0;
        if (!TextUtils.isEmpty(info.fileSize)){
            extraSize = NumberParser.parseLong(info.fileSize);
        }
        String fileName = buildApkFileName(info.apkUrl, info.appName);
        showDownloadDialog(act, info.apkUrl, extraSize, null, "application/vnd.android.package-archive", fileName, referrer);
        return false;
    }

    /**
     * 试着去下载
     * @param mimeType 用于检查存储空间的mime类型
     * @param contentDisposition 内容处理
     * @param filename 文件名
     * @param extInfo 附加描述信息
     */
    private static boolean tryStartDownload(Activity act, String url, long extra, String mimeType, String contentDisposition, String filename, String extInfo) {
        if (act == null || TextUtils.isEmpty(url))
            return true;
        try {
            createDownloadFile(url, "", mimeType, extra);
        } catch (GenerateSaveFileError e) {
            e.printStackTrace();
            Toast.makeText(act, "磁盘空间不足", Toast.LENGTH_LONG).show();
            return true;
        }

        // The mimeType parameter only steers which folder the space check uses; the dialog always
        // receives the APK MIME type.
        return startDownloadWithDialog(act, url, extra, contentDisposition, "application/vnd.android.package-archive", filename, extInfo);
    }

    /**
     * 开始下载
     */
    private static boolean confirmAndStartDownload(Activity act, String url, long extra, String contentDisposition, String mimetype, QQAppBodyBO.QQAppInfoBO info) {
        if (act == null)
            return true;
        String link = "";
        if (info != null && !TextUtils.isEmpty(info.apkUrl)) {
            link = info.apkUrl;
        } else if (!TextUtils.isEmpty(url)) {
            link = url;
        } else {
            return true;
        }

        try {
            createDownloadFile(link, "", mimetype, extra);
        } catch (GenerateSaveFileError e) {
            e.printStackTrace();
            Toast.makeText(act, "磁盘空间不足", Toast.LENGTH_LONG).show();
            return true;
        }
        DownloadPopWindow popwindow = new DownloadPopWindow(act, info, url, extra, contentDisposition, mimetype);
        // A finishing activity gets no window and the method reports true.
        if (!act.isFinishing()){
            popwindow.show();
            return false;
        }
        return true;
    }
    
    /**
     * Silently ignores URLs that UrlUtils.isValidUrl rejects. It builds a request with the
     * CookieManager cookie and an optional description, then either enqueues it at once or asks
     * before using mobile data.
     */
    private static void showDownloadDialog(Activity act, final String url, long extra, String contentDisposition, String mimeType, String filename, String desc) {
        if (!UrlUtils.isValidUrl(url)) {
            return;
        }
        final Activity mAct = act;
        final String fileName = UrlUtils.guessFileName(url, contentDisposition, mimeType);
        CookieManager cm = CookieManager.getInstance();
        final DownloadManager dm = DownloadManager.getInstance();
        
        Uri uri = null;
        String cookie = "";
        int hut = url.lastIndexOf(".");//判断是否符合加#开始下载的条件和判断截取的链接
		int hutw = url.lastIndexOf("#");  
		if(hut>0 && hutw>0 && hutw >hut){
			String s = url.substring(0, hutw);
			uri = Uri.parse(s);
			cookie = cm.getCookie(s);
		}else{
			uri = Uri.parse(url);
			cookie = cm.getCookie(url);
		}
		
        final DownloadManager.Request2 req = new DownloadManager.Request2(uri);
        // A caller-supplied filename wins over the name guessed from the URL.
        req.setTitle(filename == null ? fileName : filename);
        if (!TextUtils.isEmpty(cookie)) {
            req.addRequestHeader("cookie", cookie);
        }
        if (!TextUtils.isEmpty(desc)) {
            req.setDescription(desc);
        }

        // An empty guess leaves the request without a MIME type.
        String mime = UrlUtils.guessMimeType(mimeType, url, contentDisposition);
        if (!TextUtils.isEmpty(mime)) {
            req.setMimeType(mime);
        }
        // wifi下直接开始下载
        if (NetworkUtils2.isWifiConnected()) {
            dm.enqueue(req);
            showFloatWindow(act);
        } else if (PreferenceManager.getDefaultSharedPreferences(act).getBoolean("download_yes", false)) {
            dm.enqueue(req);
            showFloatWindow(act);
        } else  {
            // With no network at all nothing is enqueued.
            if (!NetworkUtils2.isNetworkAvailable(false)) {
                Toast.makeText(act, "当前无可用网络", Toast.LENGTH_SHORT).show();
                return ;
            }
            final CustomDialog dialog = new CustomDialog(act, R.layout.dialog_delall_download);
            dialog.show();
            if (extra > 0) {
                dialog.setMessage("当前为非wifi网络，下载会耗费" + Formatter.formatFileSize(act, extra) + "流量，确定要下载吗？");
            } else {
                dialog.setMessage("当前为非wifi网络，确定要下载吗？");
            }

            // The layout must contain deleteFileCheckBox; it is relabelled here as a "don't ask
            // again" option.
            final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.deleteFileCheckBox);
            checkBox.setText("不再提示");
            dialog.setConfirmText("下载");
            dialog.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Both buttons save the checkbox state synchronously with commit. Confirm
                    // enqueues the request normally, while cancel still enqueues it through
                    // enqueuePaused, so the item is added to the list either way.
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mAct);
                    sp.edit().putBoolean("download_yes", checkBox.isChecked()).commit();
                    dm.enqueue(req);
                    showFloatWindow(mAct);
                }
            });
            dialog.setOnCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mAct);
                    sp.edit().putBoolean("download_yes", checkBox.isChecked()).commit();
                    dm.enqueuePaused(req);
                    showFloatWindow(mAct);
                }
            });
        }
    }

    public static void showFloatWindow(Context context){
        new FloatWindowDownload(context).showTip("");
    }

    /**
     * Only a confirm listener is set. Confirming deletes the stored record for the URL with
     * deleteByUri and then reruns showDownloadDialog with no description. The dialog is built
     * before the finishing check, but it is shown only for a live activity.
     */
    private static void showOverwriteDialog(Activity act, final String url, final long extra, final String contentDisposition, final String mimeType, final String realFileName) {
        final Activity mAct = act;
        final CustomDialog delDialog = new CustomDialog(act);
        if (mAct.isFinishing()) return;
        delDialog.show();
        delDialog.setMessage("该文件已存在，重新下载会删除已有文件");
        delDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delDialog.dismiss();
                DownloadManager manager = DownloadManager.getInstance();
                manager.deleteByUri(url);

                showDownloadDialog(mAct, url, extra, contentDisposition, mimeType, realFileName, null);
            }
        });
    }

    /**
     * Returns the folder a download of this type would go into and creates it if needed. It throws
     * GenerateSaveFileError when space is short or the folder cannot be made.
     */
    private static File createDownloadFile(String url, String hint, String mimeType, long contentLen) throws GenerateSaveFileError {
        File root = null;
        if (isExternalStorageMounted()) {
            root = Environment.getExternalStorageDirectory();
        } else
            root = fallbackDirectory;
        // The comparison uses getAvailableBytes, which already keeps a four-block margin; a
        // contentLen of 0 passes whenever that figure is not negative.
        if (getAvailableBytes(root) < contentLen) {
            throw new GenerateSaveFileError(498, "insufficient space on external media");
        }

        // 根据文件名中的扩展名修正mimetype
        if (!TextUtils.isEmpty(hint) && hint.indexOf(".") > 0 && !hint.endsWith(".")) {
            String extension = hint.substring(hint.lastIndexOf(".") + 1);
            if (!TextUtils.isEmpty(extension)) {
                String typeReally = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (!TextUtils.isEmpty(typeReally)) {
                    mimeType = typeReally;
                }
            }
        }
        File sub = null;
        if (mimeType != null) {
            // Lower-casing makes "Video/MP4" land in the video folder. A URL ending in ".apk" goes
            // to the APK folder whatever its MIME type.
            String _mime = mimeType.toLowerCase(Locale.US);
            if (TextUtils.equals(_mime, "application/vnd.android.package-archive") || TextUtils.equals(_mime, "application/vnd.android.package")
                    || (!TextUtils.isEmpty(url) && url.endsWith(".apk"))) {
                sub = new File(root.getPath() + DownloadPaths.getApkDir());
            } else if (_mime.startsWith("image/")) {
                sub = new File(root.getPath() + DownloadPaths.getImgDir());
            } else if (_mime.startsWith("audio/")) {
                sub = new File(root.getPath() + DownloadPaths.getMusicDir());
            } else if (_mime.startsWith("video/")) {
                sub = new File(root.getPath() + DownloadPaths.getVideoDir());
            } else {
                sub = new File(root.getPath() + DownloadPaths.getOtherDir());
            }
        }
        // A null MIME type leaves sub unset, so it falls back to the "other" folder.
        if (sub == null) {
            sub = new File(root.getPath() + DownloadPaths.getOtherDir());
        }
        if (!sub.isDirectory()) {
            if (!sub.mkdirs()) {
                throw new GenerateSaveFileError(492, "unable to create external downloads directory " + sub.getPath());
            }
        }

        // The chmod runs on a new thread, so the directory is returned before the permission
        // change finishes.
        if (!chmodDone) {
            final File subFile = sub;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    chmodDone = true;
                    runShellCommand("chmod", "-R", "777", subFile.getPath());
                }
            }).start();
        }
        return sub;
    }

    /**
     * Public entry point that simply delegates to getDownloadFilePath.
     */
    public static String resolveDownloadPath(Context context, String url, String mimeType, long contentLen, String hint, long id) throws GenerateSaveFileError {
        return getDownloadFilePath(context, url, mimeType, contentLen, hint, id);
    }

    /**
     * Returns the filesystem root (download cache or external storage) that contains the given path
     */
    public static File getFilesystemRoot(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File cache = Environment.getDownloadCacheDirectory();
        if (path.startsWith(cache.getPath())) {
            return cache;
        }
        File external = Environment.getExternalStorageDirectory();
        if (path.startsWith(external.getPath())) {
            return external;
        }
        throw new IllegalArgumentException("Cannot determine filesystem root for " + path);
    }

    /**
     * A stored _data path with a '/' after index 0 is reused as is, and its parent folders are
     * recreated; the mkdirs result is ignored. Example: "/sdcard/d/a.zip" recreates "/sdcard/d".
     * Any other case builds a new unique path under the type folder.
     */
    private static String getDownloadFilePath(Context context, String url, String mimeType, long contentLen, String hint, long id) throws GenerateSaveFileError {

        Downloads download = DownloadDatabase.getById(id);
        if (download != null) {
            String path = download._data;
            if (!TextUtils.isEmpty(path)) {
                int pos = path.lastIndexOf("/");
                if (pos > 0) {
                    File folder = new File(path.substring(0, pos));
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    return path;
                }
            }
        }

        File root = resolveExternalFile(context, url, mimeType, contentLen, hint);
        return buildTargetPath(root.getPath(), url, mimeType, contentLen, hint);
    }

    private static File resolveExternalFile(Context context, String url, String mimeType, long contentLen, String hint) throws GenerateSaveFileError {
        Log.d("cc", "mimeType:" + mimeType);
        return createDownloadFile(url, hint, mimeType, contentLen);
    }

    /**
     * Splits the name at its first dot. Example: "a.tar.gz" becomes base "a" and extension
     * ".tar.gz". A name without a dot gets an extension from guessExtension with the fallback
     * enabled, so it is never null. Separators are replaced first so the name cannot add
     * subfolders.
     */
    private static String buildTargetPath(String path, String url, String mimeType, long contentLen, String hint) throws GenerateSaveFileError {
        String filename = replaceSeparators(ensureFileName(url, hint));

        int pos = filename.indexOf('.');
        String extension = null;
        if (pos < 0) {
            extension = guessExtension(mimeType, true);
        } else {
            extension = extractExtension(mimeType, filename, pos);
            filename = filename.substring(0, pos);
        }
        // A name equal to "recovery", ignoring case, is forced onto a numbered variant by
        // uniqueFileName.
        boolean recovery = "recovery".equalsIgnoreCase(filename + extension);
        filename = path + File.separator + filename;
        Log.v("DownloadManager", "target file: " + filename + extension);
        return uniqueFileName(filename, extension, recovery);
    }

    private static String replaceSeparators(String name) {
        if (name == null) {
            return null;
        }
        return name.replace('/', '_').replace('\\', '_');
    }

    /**
     * Returns base plus extension when that file is absent and recoveryDir is false. Otherwise it
     * tries base-N plus extension. Magnitude takes nine values from 1 to 100000000 with nine tries
     * each, giving 81 attempts before it throws. With magnitude 1, nextInt(1) is 0, so the first
     * tries are -1 to -9; later steps grow randomly by up to the magnitude.
     */
    private static String uniqueFileName(String base, String extension, boolean recoveryDir) throws GenerateSaveFileError {
        int sequence = 1;
        String filename = base + extension;
        if (!new File(filename).exists() && (!recoveryDir)) {
            return filename;
        }
        base = base + "-";
        for (int magnitude = 1; magnitude < 1000000000; magnitude *= 10) {
            for (int iteration = 0; iteration < 9; ++iteration) {
                filename = base + sequence + extension;
                if (!new File(filename).exists()) {
                    return filename;
                }
                Log.v("DownloadManager", "file with sequence number " + sequence + " exists");
                sequence += random.nextInt(magnitude) + 1;
            }
        }
        throw new GenerateSaveFileError(492, "failed to generate an unused filename on internal download storage");
    }

    /**
     * The code and text are kept in the exception's own fields and are not passed to super, so
     * getMessage() does not return the text.
     */
    public static class GenerateSaveFileError extends Exception {
        private static final long serialVersionUID = 4293675292408637112L;
        int errorCode;
        String message;

        public GenerateSaveFileError(int code, String message) {
            super();
            this.errorCode = code;
            this.message = message;
        }
    }

    /**
     * False for a null helper or when it reports no active network type.
     */
    public static boolean isNetworkTypeKnown(NotificationHelper obj) {
        return obj != null && obj.getActiveNetworkType() != null;
    }

    public static boolean isExternalStorageMounted() {
        if (!TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            Log.d("DownloadManager", "no external storage");
            return false;
        }
        return true;
    }

    /**
     * Keeps four blocks in reserve. Example: 1000 available blocks of 4096 bytes gives 996 × 4096
     * = 4,079,616. Fewer than four blocks gives a negative value, and a null root or a StatFs
     * failure gives 0.
     */
    public static long getAvailableBytes(File root) {
        long availableBytes = 0;
        try {
            if (root != null) {
                StatFs stat = new StatFs(root.getPath());
                // put a bit of margin (in case creating the file grows the system by a
                // few blocks)
                availableBytes = (stat.getAvailableBlocks() - 4L) * stat.getBlockSize();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return availableBytes;
    }

    /**
     * Returns "" for an empty name. Otherwise it splits at the first dot like buildTargetPath and
     * makes the name unique. The existence checks use the name exactly as given, so a relative
     * name is resolved against the process working directory.
     */
    public static String generateUniqueFileName(String filename, String mimeType) throws GenerateSaveFileError {
        if (TextUtils.isEmpty(filename)) {
            return "";
        }
        int pos = filename.indexOf('.');
        String extension = null;
        if (pos < 0) {
            extension = guessExtension(mimeType, true);
        } else {
            extension = extractExtension(mimeType, filename, pos);
            filename = filename.substring(0, pos);
        }
        filename = uniqueFileName(filename, extension, false);
        return filename;
    }

    /**
     * Uses MimeTypeMap first. Failing that, "text/html" gets ".html", and only when hack is true
     * do other text types get ".txt" and everything else ".bin". With hack false the result can be
     * null.
     */
    private static String guessExtension(String mimeType, boolean hack) {
        String extension = null;
        // Compute original extension from mime type.
        if (mimeType != null) {
            extension = android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extension != null) {
                Log.v("DownloadManager", "adding extension from type");
                extension = "." + extension;
            } else {
                Log.v("DownloadManager", "couldn't find extension for " + mimeType);
            }
        }

        if (extension == null) {
            if (mimeType != null && mimeType.toLowerCase().startsWith("text/")) {
                if (mimeType.equalsIgnoreCase("text/html")) {
                    Log.v("DownloadManager", "adding default html extension");
                    extension = ".html";
                } else if (hack) {
                    Log.v("DownloadManager", "adding default text extension");
                    extension = ".txt";
                }
            } else if (hack) {
                Log.v("DownloadManager", "adding default binary extension");
                extension = ".bin";
            }
        }
        return extension;
    }

    /**
     * Returns everything from pos onward, including the dot, or "" for an empty name.
     */
    private static String extractExtension(String mimeType, String filename, int pos) {
        String extension = "";
        if (TextUtils.isEmpty(filename)) {
            extension = "";
        } else {
            Log.v("DownloadManager", "keeping extension");
            extension = filename.substring(pos);
        }
        return extension;
    }

    public static String ensureFileName(String uri, String origin) {
        String filename = null;
        if (!TextUtils.isEmpty(origin)) {
            filename = origin;
            if (!TextUtils.isEmpty(filename) && (filename.lastIndexOf(".") < 0) && null != uri) {
                if (uri.lastIndexOf(".") > uri.lastIndexOf("/")) {
                    filename += uri.substring(uri.lastIndexOf("."));
                }
            }
        }
        if (TextUtils.isEmpty(filename))
            filename = UrlUtils.guessFileName(uri, null, null);
        return filename;
    }

    public static void deleteLocalFile(String localUriString) {
        if (TextUtils.isEmpty(localUriString)) {
            Logger.debug("DownloadHelpers", "NP of localUriString in deleteSingleFile");
            return;
        }
        Uri localUri = Uri.parse(localUriString);
        if (localUri == null || TextUtils.isEmpty(localUri.getPath())) {
            Logger.debug("DownloadHelpers", "NP of localUri or localUri.getPath() in deleteSingleFile");
            return;
        }

        File file = new File(localUri.getPath());
        if (file != null && file.exists() && file.isFile()) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isInDownloadDirectory(String path){
        if (!TextUtils.isEmpty(path)){
            // Collapses only the first run of slashes. Example: "//sdcard/x" becomes "/sdcard/x"
            // before the prefix checks.
            path = path.replaceFirst("/+", "/");
            if (path.startsWith(Environment.getDownloadCacheDirectory().toString()) || path.startsWith(Environment.getExternalStorageDirectory().toString()))
                return true;
        }
        return false;
    }

    // 根据url查询下载状态
    public static int getDownloadStatus(String url) {
        int status = -1;
        if (!TextUtils.isEmpty(url)){
            Downloads download = DownloadDatabase.findByUrl(url);
            if (download != null){
                status = download.status;
            }
        }
        return status;
    }

    // 根据url查询下载的id
    public static long getDownloadId(String url) {
        long id = 0;
        if (!TextUtils.isEmpty(url)){
            Downloads download = DownloadDatabase.findByUrl(url);
            if (download != null){
                id = download._id;
            }
        }
        return id;
    }

    // 根据url查询下载的路径
    public static String getDownloadPath(String url) {
        String path = "";
        if (TextUtils.isEmpty(url)){
            return path;
        }
        Downloads download = DownloadDatabase.findByUrl(url);
        if (download != null){
            path = download._data;
        }
        return path;
    }

    /**
     * 获取当前下载的任务个数
     */
    public static int getActiveDownloadCount() {
        try {
            List<Downloads> infos = DownloadDatabase.query(new WhereCondition.StringCondition("status IN (192, 193, 190) AND flag >= 0"));
            if (infos != null) return infos.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void scanMediaFiles(Context context, String[] paths, String[] mimes){
        // No completion callback is passed, so the caller is not told when scanning ends.
        MediaScannerConnection.scanFile(context, paths, mimes, null);
    }
}
