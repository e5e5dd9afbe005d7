/*
 * Fetches, verifies and loads the scan plugin jar. requestPluginMetaData posts fixed parameters,
 * and mPluginCallback passes the JSON reply to parsePluginJson, which either accepts the installed
 * jar by MD5 or calls goDownloadPlugin. A download lands in the cache directory, is checked
 * against the server MD5, copied into the app data directory under FileUtils.plguinName and
 * checked again; version 1.3 is then saved for isLatestJar. Each request carries its module number
 * as a string tag, and the static isUser flag decides which callbacks fire and whether automatic
 * replies are dropped.
 */
package com.google.zxinglib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSON;
import com.google.zxinglib.base.BaseFragment;
import com.google.zxinglib.bean.ZxingBean;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.okhttp.manager.HttpManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;

public class PluginManager {
    /**
     * Preference key for the installed jar's version. It is written as 1.3f after a verified
     * download and read by isLatestJar with a default of 1.1f.
     */
    public final static String KEY_SCAN_JAR_VERSION = "ScanJarVer";
    /**
     * Held weakly so the manager does not keep the Context alive. Each entry point returns early,
     * or returns null, once the Context has been collected.
     */
    private WeakReference<Context> mWeakReference;
    public static final String TAG = "PluginManager";
    private LoadingPluginCallback mCallback;
    public static final int DOWNLOAD_MODULE_AUTO = 0;
    public static final int DOWNLOAD_MODULE_USER = 1;
    /**
     * Static, so it is shared by every PluginManager instance: set to true by startDownloadPlugin
     * and to false by cancelAllRequest. While it is false, every callback except the onLoadSuccess
     * in parsePluginJson is suppressed.
     */
    public static boolean isUser = false;
    /**
     * Returned unchanged by getLibSize; nothing in this class modifies it.
     */
    private int libSize = 261;

    public PluginManager(Context context) {
        mWeakReference = new WeakReference<Context>(context);
    }

    /**
     * Cancels any automatic request, marks the session as user-driven and issues a metadata
     * request tagged DOWNLOAD_MODULE_USER. The callback is stored before the request so that
     * replies can reach it.
     */
    void startDownloadPlugin(LoadingPluginCallback callback) {
        HttpManager.cancelTag(DOWNLOAD_MODULE_AUTO);
        isUser=true;
        mCallback = callback;
        requestPluginMetaData(DOWNLOAD_MODULE_USER);
    }

    /**
     * moduleAuto travels as the request tag string and is parsed back to an int in mPluginCallback
     * to tell automatic requests from user requests.
     */
    public void requestPluginMetaData(int moduleAuto) {
        HttpParams params = new HttpParams();
        params.put("appName", "samplebrowser");
        params.put("zxingFileName", "zxingScan");
        params.put("zxingLibVersion", "1.3");
        HttpManager.request(FileUtils.pluginUrl, params, mPluginCallback, String.valueOf(moduleAuto));
    }

    private void parsePluginJson(String result,int moduleAuto) {
        try {
            ZxingBean zxingBean = JSON.parseObject(result, ZxingBean.class);
            // The reply is acted on only if it has data, a valid download URL and a non-empty MD5.
            // When a callback exists and the local jar matches that MD5, success is reported with
            // no download, and isInitPlugin deletes a mismatching jar as a side effect. With no
            // callback the check is skipped, so a download follows unless this is an automatic
            // reply during a user session.
            if (zxingBean != null && zxingBean.getData() != null && URLUtil.isValidUrl(zxingBean.getData().getDownLoadUrl()) && !TextUtils.isEmpty(zxingBean.getData().getMd5())) {
                Log.d(TAG, "[tom parsePluginJson] bean = " + zxingBean);
                if (mWeakReference == null || mWeakReference.get() == null) {
                    return;
                }
                if (mCallback != null && FileUtils.isInitPlugin(mWeakReference.get(), zxingBean.getData().getMd5())) {
                    Log.d(TAG, "[tomparsePluginJson] onLoadSuccess ");
                    mCallback.onLoadSuccess();
                } else {
                    Log.d(TAG, "[tomparsePluginJson] error ");
                    if(isUser && moduleAuto == DOWNLOAD_MODULE_AUTO){
                        //自动请求到的下载数据校验失败不弹窗
                    }else{
                        goDownloadPlugin(zxingBean, moduleAuto);
                    }
                }
            } else {
                Log.e(TAG, "tom 请求数据错误..");
                if(mCallback != null && isUser){
                    mCallback.onLoadFail("请求数据内容错误");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "请求数据错误.." + result);
            if(mCallback != null && isUser){
                mCallback.onLoadFail("请求数据解析错误");
            }
        }
    }

    private void goDownloadPlugin(final ZxingBean bean,final int moduleType) {
        if (mWeakReference == null || mWeakReference.get() == null) {
            return;
        }
        // Downloads into the context cache directory as zxing.jar, tagged with moduleType so that
        // onSuccess can recognise automatic downloads.
        HttpManager.download(bean.getData().getDownLoadUrl(), new FileCallback(mWeakReference.get().getCacheDir().getAbsolutePath(), "zxing.jar") {

            @Override
            public void onStart(Request<File, ? extends Request> request) {
                super.onStart(request);
                if (mWeakReference == null || mWeakReference.get() == null) {
                    return;
                }
                if (mCallback == null || !isUser) {
                    return;
                }
                mCallback.onLoadBefore();
                // The installed jar is removed before the new one arrives, so a failed download
                // leaves no plugin and isPluginFileExist then returns false. Tag 0 is
                // DOWNLOAD_MODULE_AUTO, so any automatic request is cancelled once a user download
                // starts.
                FileUtils.deleteIfExist(mWeakReference.get());
                HttpManager.cancelTag(0);
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                if (mWeakReference == null || mWeakReference.get() == null) {
                    return;
                }
                super.downloadProgress(progress);
                if (mCallback == null || !isUser) {
                    return;
                }
                mCallback.downloadProgress(progress.currentSize, progress.totalSize, progress.fraction, progress.speed);
            }

            @Override
            public void onSuccess(Response<File> response) {
                File file = response.body();
                final Call call = response.getRawCall();
                if (mWeakReference == null || mWeakReference.get() == null) {
                    return;
                }

                // Proceeds only for downloads outside a user session or with a non-automatic tag.
                // An automatic download that finishes during a user session is dropped.
                if(!isUser || Integer.parseInt(call.request().tag().toString()) != DOWNLOAD_MODULE_AUTO){
                    //自动下载或就是用户下载的话才走下面逻辑，否则就是自动请求用户下载，就不执行下面逻辑
                }else{
                    return;
                }

                String md5 = FileUtils.Md5(file);
                // Md5 returns null on a read failure, and equals(null) is false, so an unreadable
                // file also takes the failure branch.
                if (!bean.getData().getMd5().equals(md5)) {
                    Log.e("lee", "file md5=" + md5 + "..server md5=" + bean.getData().getMd5());
                    if (mCallback != null && isUser) {
                        mCallback.onLoadFail("下载文件有误");
                    }
                } else {
                    String jarPath = FileUtils.getAPPDirFile(mWeakReference.get()).getAbsolutePath() + File.separator + FileUtils.plguinName;
                    File jarFile = new File(jarPath);
                    FileUtils.copyFiles(file, jarFile);
                    // The copy is checked by both length and MD5 because copyFiles swallows I/O
                    // errors. A short or missing copy would otherwise be reported as success.
                    if (jarFile.length() != file.length() || !md5.equals(FileUtils.Md5(jarFile))) {
                        if (mCallback != null && isUser) {
                            mCallback.onLoadFail("下载文件有误");
                        }
                        return;
                    }
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mWeakReference.get().getApplicationContext());
                    // The version is recorded only after both checks pass, so isLatestJar becomes
                    // true only for an installed, verified jar.
                    preferences.edit().putFloat(KEY_SCAN_JAR_VERSION, 1.3f).apply();
                    if (mCallback != null && isUser) {
                        mCallback.onLoadSuccess();
                    }
                }
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                if (mCallback != null && isUser) {
                    mCallback.onLoadFail("下载文件请求过程出错");
                }
            }
        }, String.valueOf(moduleType));
    }

    /**
     * Shared by every metadata request of this instance. The tag string set in
     * requestPluginMetaData is parsed back to an int to choose the path.
     */
    private com.lzy.okgo.callback.Callback mPluginCallback = new StringCallback() {

        @Override
        public void onSuccess(Response<String> response) {

            Call call = response.getRawCall();
            String content = response.body();
            if(!isUser || Integer.parseInt(call.request().tag().toString()) != DOWNLOAD_MODULE_AUTO){
                //自动下载或就是用户下载的话才走下面逻辑，否则就是自动请求用户下载，就不执行下面逻辑
            }else{
                return;
            }

            // Empty or null bodies are reported as a failure, in a user session, without being
            // parsed.
            if (TextUtils.isEmpty(content)) {
                if (mCallback != null && isUser) {
                    mCallback.onLoadFail("接口返回数据s是null");
                }
            } else {
                parsePluginJson(content,Integer.parseInt(call.request().tag().toString()));
            }
        }

        @Override
        public void onError(Response<String> response) {
            super.onError(response);
            if (mCallback != null && isUser) {
                mCallback.onLoadFail("接口请求过程出错");
            }
        }
    };

    /***
     * 加载fragment
     * @return
     */
    BaseFragment loadScanFragment() {
        BaseFragment fragment = null;
        if(mWeakReference == null || mWeakReference.get() == null){
            return fragment;
        }
        String dexPath  = FileUtils.getAPPDirFile(mWeakReference.get()).getAbsolutePath() + File.separator + FileUtils.plguinName;
        final File tempDir  =  mWeakReference.get().getDir("temp", Context.MODE_PRIVATE);
        // Uses the private "temp" directory for optimized output and the app class loader as
        // parent, then creates the scan fragment by class name through its no-argument
        // constructor. Any failure yields null, including a missing jar or a class that is not a
        // BaseFragment.
        DexClassLoader dexClassLoader = new DexClassLoader(dexPath, tempDir.getAbsolutePath(), null, mWeakReference.get().getClassLoader());
        try {
            Class fragmentClass = dexClassLoader.loadClass("com.google.zxing.fragment.ScanFragment");
            fragment = (BaseFragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /***
     * 加载fragment
     * @return
     */
    BaseFragment loadScanResultFragment() {
        BaseFragment fragment = null;
        if(mWeakReference == null || mWeakReference.get() == null){
            return fragment;
        }
        String dexPath  = FileUtils.getAPPDirFile(mWeakReference.get()).getAbsolutePath() + File.separator + FileUtils.plguinName;
        final File tempDir  =  mWeakReference.get().getDir("temp", Context.MODE_PRIVATE);
        // Same loading steps as loadScanFragment, differing only in the class name; each call
        // builds a fresh class loader.
        DexClassLoader dexClassLoader = new DexClassLoader(dexPath, tempDir.getAbsolutePath(), null, mWeakReference.get().getClassLoader());
        try {
            Class fragmentClass = dexClassLoader.loadClass("com.google.zxing.fragment.ScanResultFragment");
            fragment = (BaseFragment) fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }


    /***
     * 获取纯库大小
     */
    int getLibSize() {
        return libSize;
    }

    /***
     * 内置jar拷贝至沙盒目录
     */
    public void loadAssetPlugin() {
        if(mWeakReference == null || mWeakReference.get() == null){
            return;
        }
        // Overwrites the installed jar with the bundled asset of the same name. The stored
        // preference version is not changed here, so isLatestJar keeps its previous answer.
        String jarPath = FileUtils.getAPPDirFile(mWeakReference.get()).getAbsolutePath() + File.separator + FileUtils.plguinName;
        File jarFile  = new File(jarPath);
        try {
            if(!jarFile.exists()){
                jarFile.createNewFile();
            }
            FileUtils.copyAssetFiles(mWeakReference.get(),FileUtils.plguinName,jarFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    boolean isLatestJar(){
        if(mWeakReference != null && mWeakReference.get() != null){
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mWeakReference.get().getApplicationContext());
            // A missing preference reads as 1.1f, so a jar that was never downloaded counts as not
            // latest. The exact float comparison holds because the stored value is the same 1.3f
            // literal.
            float currentVersion = preferences.getFloat(KEY_SCAN_JAR_VERSION, 1.1f);
            return  currentVersion == 1.3f;
        }
        return false;
    }

    void cancelAllRequest(){
        // Clearing isUser first suppresses the isUser-guarded callbacks for any reply still in
        // flight; then both tags are cancelled.
        isUser = false;
        HttpManager.cancelTag(DOWNLOAD_MODULE_AUTO);
        HttpManager.cancelTag(DOWNLOAD_MODULE_USER);
    }

    /**
     * Receives the outcome of a user-driven load: onLoadBefore when the download starts,
     * downloadProgress while it runs, then onLoadSuccess or onLoadFail with a message.
     */
    interface LoadingPluginCallback {

        void onLoadSuccess();

        void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed);

        void onLoadFail(String errorMessage);

        void onLoadBefore();

    }

}
