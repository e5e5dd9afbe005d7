/*
 * Base for loaders that fetch a native-library package from a server, check its MD5, place the
 * libraries in one directory and load them with System.load. initializeLoad starts the chain
 * requestLibsData, then downloadLibs, then unzipLoaderFile on a background thread. Each end of the
 * chain clears isIniting and calls every registered callback with onCompile, or with onFail and
 * code 1 (metadata), 2 (download or MD5) or 3 (extraction or verification). A JSON lock file
 * records version and cpuType, and isInitialized passes only when all libraries are present, the
 * lock matches and loading succeeds. init must run first, as subclass constructors do.
 */
package com.veltetor.soload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.soload.model.LibSoBean;
import com.veltetor.soload.model.LibSoModel;
import com.veltetor.utils.BackgroundExecutor;
import com.veltetor.utils.Logger;
import com.veltetor.utils.Md5Utils;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.HttpManager;
import com.okhttp.manager.callback.HttpCallback;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract  class BaseSoLoader {
    /**
     * Stops a second chain from starting while one runs; each success and failure path resets it.
     */
    boolean isIniting = false;
    /**
     * Callbacks are never removed, so each one also hears every later result.
     */
    List<SoLoadCallback> callbckList = new ArrayList<>();
    /**
     * Main-thread handler that delivers results after background extraction.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    String loaderType;
    String version;

    String cpuType;
    String lockFileName;
    String libPath;

    public void addSoLoacCallBack(SoLoadCallback callback){
        if (!callbckList.contains(callback)) {
            callbckList.add(callback);
        }
        Logger.debug("jdoe","# soload "+getClass().getSimpleName()+" - addSoLoacCallBack : "+callbckList.size());
    }

    protected void init(Context context, String loaderType, String version) {
        this.loaderType = loaderType;
        this.version = version;
        libPath = SoLibDirs.getSoLibDirPath(context) ;
        // The lock file name is a dot plus the loader type; for example "player" gives ".player"
        // inside libPath.
        lockFileName = "." + this.loaderType;
        // ABI picked from the subclass's ordered list; it is sent to the server, passed to unzip
        // and stored in the lock.
        cpuType = SoPathInjector.selectSupportedAbi(getAdapteCpuTypes());
    }

    public String getLibPath() {
        return libPath;
    }

    public void initializeLoad() {
        Logger.debug("jdoe","# soload "+getClass().getSimpleName()+" - initializeLoad 0");
        // A call made while a chain is running is ignored, and its caller learns the result only
        // through a registered callback.
        if (!isIniting) {
            isIniting = true;
            requestLibsData();
        }
    }

    public boolean isIniting() {
        return isIniting;
    }

    abstract List<String> getAdapteCpuTypes();

    abstract List<String> getLoadLibs();

    public boolean isInitialized() {
        List<String> loadLibs = getLoadLibs();
        // With no declared libraries the loader counts as not initialized, so an empty list can
        // never pass.
        if (loadLibs == null || loadLibs.size() == 0) {
            return false;
        }
        File file = new File(libPath);
        if (file.exists() && file.isDirectory()) {
            String[] list = file.list();
            if (list != null) {
                // binarySearch needs the sorted array, and each declared name must match a file
                // name exactly.
                Arrays.sort(list);
                Logger.debug("jdoe","# soload "+getClass().getSimpleName()+" - isInitialized:  "+libPath+"  so : "+Arrays.toString(list));
                for (String name : loadLibs) {
                    if (Arrays.binarySearch(list, name) < 0) {
                        Logger.debug("jdoe","# soload "+getClass().getSimpleName()+" - isInitialized false 0");
                        return false;
                    }
                }
                // The version check runs first and short-circuits, so libraries are loaded only
                // when the lock matches. A true result means they are now loaded.
                return checkLibsVersion() && loadSo();
            }
        }

        return false;
    }
    public boolean checkLibsVersion() {
        boolean result = false;
        File lockFile = new File(libPath + File.separator + lockFileName);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(lockFile));
            // Only the first line is read, and writeLockFile writes its JSON as one line.
            String content = String.valueOf(reader.readLine());
            if(!TextUtils.isEmpty(content)) {
                JSONObject object = JSON.parseObject(content);
                if(object != null) {
                    // Both fields must equal the values from init, for example version "1" and
                    // cpuType "arm64-v8a". A lock left by another ABI or version fails.
                    if(TextUtils.equals(version, object.getString("version"))
                            && TextUtils.equals(cpuType, object.getString("cpuType"))){
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            // A missing or unreadable lock file, or bad JSON, ends up here and leaves result
            // false.
            e.printStackTrace();
        } finally {
            closeSilently(reader);
        }
        return result;
    }
    private void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestLibsData() {
        HttpParams httpParams = new HttpParams();
        // The server picks a package from the app name, ABI, required version and loader type.
        httpParams.put("appName",AppContext.getApplication().getString(R.string.param_app_name));
        httpParams.put("cpuType",cpuType);
        httpParams.put("requireVedioVersion",version);
        httpParams.put("downloadType",loaderType);
        String url = "https://update.browser.example/api/downloadSo.php";

        HttpManager.request(url,httpParams,new HttpCallback<LibSoBean>(){

            @Override
            public void onSuccess(Response<LibSoBean> response) {
                super.onSuccess(response);
                LibSoBean libSoBean = response.body();
                // A false status or a null soModel counts as failure code 1, the same as an HTTP
                // error.
                if (libSoBean != null && libSoBean.status && libSoBean.soModel != null) {
                    Logger.debug("jdoe","# soload "+getClass().getSimpleName()+" - requestLibsData onSuccess "+JSON.toJSONString(libSoBean));
                    downloadLibs(libSoBean.soModel,loaderType);
                } else {
                    Logger.debug("jdoe","# soload "+getClass().getSimpleName()+" - requestLibsData onSuccess data error");
                    // isIniting is cleared before notifying, so a callback can restart the load
                    // right away.
                    isIniting = false;
                    if (!callbckList.isEmpty()) {
                        for (final SoLoadCallback callbck : callbckList) {
                            callbck.onFail(1);
                        }
                    }
                }
            }

            @Override
            public void onError(Response<LibSoBean> response) {
                super.onError(response);
                Logger.debug("jdoe","# soload "+getClass().getSimpleName()+" - requestLibsData onError");
                isIniting = false;
                if (!callbckList.isEmpty()) {
                    for (final SoLoadCallback callbck : callbckList) {
                        callbck.onFail(1);
                    }
                }
            }
        });
    }

    public void downloadLibs(final LibSoModel model,final String loaderType) {
        Logger.debug("jdoe","# soload "+getClass().getSimpleName()+" - downloadLibs 0");
        // The archive is saved in the app cache directory with the loader type as its file name,
        // for example cache/player.
        File cacheDir = AppContext.getApplication().getCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        HttpManager.download(model.downLoadUrl,new FileCallback(cacheDir.getPath(),loaderType){
            @Override
            public void onSuccess(Response<File> response) {
                final File file = response.body();
                // A missing file, or an MD5 that differs from model.md5 (compared
                // case-sensitively), gives failure code 2 and skips extraction.
                if (file == null || !file.exists() || !TextUtils.equals(model.md5,Md5Utils.md5HexFile(file))) {
                    isIniting = false;
                    if (!callbckList.isEmpty()) {
                        for (final SoLoadCallback callbck : callbckList) {
                            callbck.onFail(2);
                        }
                    }
                } else {
                    Logger.debug("jdoe","# soload "+getClass().getSimpleName()+" - downloadLibs onSuccess");
                    // Extraction and loading run off the main thread; only the result comes back
                    // through the handler.
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {

                            final boolean unzipFile = unzipLoaderFile(file.getPath());
                            Logger.debug("jdoe","# soload "+getClass().getSimpleName()+" - downloadLibs onSuccess  unzipLoaderFile "+unzipFile);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Reset on the main thread after extraction, so new
                                    // initializeLoad calls are ignored while files are being
                                    // replaced.
                                    isIniting = false;
                                    if (!callbckList.isEmpty()) {
                                        if (unzipFile) {
                                            for (final SoLoadCallback callbck : callbckList) {
                                                Logger.debug("jdoe","# soload "+getClass().getSimpleName()+" - downloadLibs onSuccess  callbck "+callbckList.size());
                                                callbck.onCompile();
                                            }
                                        } else {
                                            for (final SoLoadCallback callbck : callbckList) {
                                                callbck.onFail(3);
                                            }
                                        }
                                    }
                                }
                            });
                            // This only registers deletion at VM exit; unzipLoaderFile already
                            // deletes the file after a successful extraction.
                            file.deleteOnExit();
                        }
                    });
                }
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                isIniting = false;
                if (!callbckList.isEmpty()) {
                    for (final SoLoadCallback callbck : callbckList) {
                        callbck.onFail(2);
                    }
                }
            }
        });
    }

    public boolean loadSo() {
        List<String> loadLibs = getLoadLibs();
        boolean result = true;
        try {
            // Libraries load in getLoadLibs order by absolute path under libPath. The loop stops
            // at the first failure, and earlier libraries stay loaded.
            for (String lib : loadLibs) {
                System.load(libPath + "/" + lib);
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    protected boolean unzipLoaderFile(String filePath) {
        Logger.debug("jdoe","# soload "+getClass().getSimpleName()+" - unzipLoaderFile "+filePath);
        List<String> loadLibs = getLoadLibs();
        // Old copies are removed first, so a failed extraction cannot leave earlier libraries that
        // still pass isInitialized.
        for (String soName : loadLibs) {
            File soFile = new File(libPath, soName);
            soFile.delete();
        }
        boolean result = true;
        ZipLoader zipLoader = ZipLoader.getInstance();
        // Extraction needs ZipLoader's native library; if that library is not ready, the result is
        // false and reported as code 3.
        if (!zipLoader.isInitialized()) {
            result = false;
        } else {
            boolean unzipArchive = zipLoader.unzipArchive(filePath,libPath,cpuType);
            if (unzipArchive) {
                new File(filePath).delete();
                writeLockFile();
            }
            // The result comes from a full isInitialized check, which also loads the libraries,
            // not from unzipArchive alone.
            result = isInitialized();
        }
        return result;
    }

    protected void writeLockFile() {
        File lockFile = new File(libPath + File.separator + lockFileName);
        // The old lock is removed first, so if writing then fails there is no lock and
        // checkLibsVersion returns false.
        if(lockFile.exists()) {
            lockFile.delete();
        }
        FileWriter fileWriter = null;
        try {
            lockFile.createNewFile();
            fileWriter = new FileWriter(lockFile);
            JSONObject jsonObject = new JSONObject();
            // Example content is {"version":"1","cpuType":"arm64-v8a"}, written as one line for
            // checkLibsVersion to read back.
            jsonObject.put("version", version);
            jsonObject.put("cpuType", cpuType);
            Logger.debug("jdoe","# soload "+getClass().getSimpleName()+" - write lock :" + jsonObject.toJSONString());
            fileWriter.write(jsonObject.toJSONString());
            fileWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
