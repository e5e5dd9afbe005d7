/*
 * Singleton loader for the single extractor library libv7z.so, with type "zip7z" and version "1",
 * which other loaders need before they can unpack their packages. Its download is the library
 * itself, so unzipLoaderFile copies it into the library directory rather than extracting it.
 * unzipArchive calls the native unzip only once the library is verified and loaded.
 */
package com.veltetor.soload;

import com.veltetor.AppContext;
import com.veltetor.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZipLoader extends BaseSoLoader {

    private static  ZipLoader instance;
    private ZipLoader(){
        init(AppContext.getApplication(), "zip7z","1");
    }
    public static synchronized ZipLoader getInstance() {
        if (instance == null) {
            instance = new ZipLoader();
        }
        return instance;
    }
    @Override
    public boolean isInitialized() {
        // The base check already ends in loadSo when the lock matches; loadSo then runs once more,
        // and both must succeed.
        boolean initialized = super.isInitialized();
        if (initialized){
            initialized = loadSo();
        }
        Logger.debug("jdoe","# soload "+getClass().getSimpleName()+" - isInitialized " +initialized);
        return initialized;
    }

    @Override
    List<String> getLoadLibs() {
        List<String> loadLibs = new ArrayList<>();
        loadLibs.add("libv7z.so");
        return loadLibs;
    }

    @Override
    List<String> getAdapteCpuTypes() {
        List<String> soTypes = new ArrayList<>();
        soTypes.add("arm64-v8a");
        soTypes.add("armeabi-v7a");
        soTypes.add("armeabi");
        soTypes.add("x86_64");
        soTypes.add("x86");
        soTypes.add("mips64");
        soTypes.add("mips");
        return soTypes;
    }



    @Override
    public boolean unzipLoaderFile(String filePath) {
        Logger.debug("jdoe","# soload "+getClass().getName()+" - unzipLoaderFile ");
        String target = "libv7z.so";
        File file = new File(libPath, target);
        // Copies the download to libPath/libv7z.so. On success the download is deleted, the lock
        // is written and the result is replaced by isInitialized.
        boolean copyFile = android.os.FileUtils.copyFile(new File(filePath), file);
        Logger.debug("jdoe","# soload "+getClass().getName()+" - unzipLoaderFile copyFile : " +copyFile);
        if (copyFile) {
            new File(filePath).delete();
            writeLockFile();
            copyFile = isInitialized();
        }
        return copyFile;
    }

    public boolean unzipArchive(String unzipFilePath,String libPath,String cpuType){
        boolean result = false;
        // The native unzip can be called only once libv7z.so is loaded, which isInitialized does;
        // otherwise it returns false without extracting.
        if (isInitialized()) {
            Logger.debug("jdoe","# soload "+getClass().getSimpleName()+" - unZipFile: "+unzipFilePath+" $ "+libPath+" $ " +cpuType);
            result = unzip(unzipFilePath, libPath, cpuType);
        }
        return result;
    }
    private static native boolean unzip(String unzipFilePath,String libPath, String cpuType);

}
