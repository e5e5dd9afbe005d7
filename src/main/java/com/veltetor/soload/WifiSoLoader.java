/*
 * Singleton loader for the libraries named in getLoadLibs, set up through BaseSoLoader.init with
 * the arguments "wifi" and "2". initializeLoad runs ZipLoader first when it is not yet
 * initialized, registering this object as its callback, so onCompile starts the base load. A
 * ZipLoader failure is ignored, so the base load is then not started from here.
 */
package com.veltetor.soload;

import com.veltetor.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Download wifi so files in the network
 */
public class WifiSoLoader extends BaseSoLoader implements SoLoadCallback {
    private WifiSoLoader() {
        init(AppContext.getApplication(), "wifi", "2");
    }

    private static WifiSoLoader instance;

    public static synchronized WifiSoLoader getInstance() {
        if (instance == null) {
            instance = new WifiSoLoader();
        }
        return instance;
    }

    /**
     * do init must load zipLoader first
     */
    @Override
    public void initializeLoad() {
        ZipLoader zLoader = ZipLoader.getInstance();
        if (!zLoader.isInitialized()) {
            zLoader.addSoLoacCallBack(this);
            zLoader.initializeLoad();
        } else {
            super.initializeLoad();
        }
    }

    @Override
    List<String> getAdapteCpuTypes() {
        // Candidate CPU types for this loader, listed with arm64-v8a before armeabi.
        List<String> adapteCPUType = new ArrayList<>();
        adapteCPUType.add("arm64-v8a");
        adapteCPUType.add("armeabi");
        return adapteCPUType;
    }

    @Override
    List<String> getLoadLibs() {
        List<String> load_libs = new ArrayList<>();
        load_libs.add("libbeso.so");
        load_libs.add("libPelmelix-2.0.8-mfr.so");
        return load_libs;
    }

    @Override
    public void onCompile() {
        super.initializeLoad();
    }

    @Override
    public void onFail(int code) {

    }
}
