/*
 * Runs the native-library loading chain as a singleton, with each step starting the next from its
 * completion callback. ZipLoader runs first. On success, startPlayerLoad checks the network: off
 * Wi-Fi it goes straight to WifiSoLoader, on Wi-Fi it runs PlayerLoader and then WifiSoLoader
 * whether the player load succeeds or fails. Any loader that is already initialized is skipped and
 * the chain moves on at once. The shared soInitStarted flag is set when a chain starts and cleared
 * wherever the chain ends, so a second startSoInit call in between does nothing.
 */
package com.veltetor.soload;

import com.veltetor.utils.Logger;
import com.veltetor.utils.NetworkUtils2;

/**
 * so load manager
 */
public class SoLoadManager {
    /**
     * Cleared on ZipLoader failure, on losing the network in startPlayerLoad, and at every end of
     * startWifiLoad; a chain that never reaches one of these leaves startSoInit blocked.
     */
    private boolean soInitStarted = false;
    private static SoLoadManager instance;

    public static synchronized SoLoadManager getInstance() {
        if (null == instance) {
            instance = new SoLoadManager();
        }
        return instance;
    }

    private SoLoadManager() {
    }

    public synchronized void startSoInit() {
        Logger.debug("mxz", "# soload SoLoadManager - startSoInit 0");
        // Returns before the flag is set, so a call without network leaves nothing pending and a
        // later call can still start the chain.
        if (!NetworkUtils2.isNetworkAvailable(false)) {
            return;
        }
        if (soInitStarted) {
            return;
        }
        soInitStarted = true;
        final ZipLoader zLoader = ZipLoader.getInstance();
        if (zLoader.isInitialized()) {
            Logger.debug("mxz", "# soload SoLoadManager - startSoInit 1");
            startPlayerLoad();
        } else {
            SoLoadCallback callback = new SoLoadCallback() {
                @Override
                public void onCompile() {
                    Logger.debug("mxz", "# soload SoLoadManager - startSoInit 2");
                    startPlayerLoad();
                }

                @Override
                public void onFail(int code) {
                    Logger.debug("mxz", "# soload SoLoadManager - startSoInit 3");
                    soInitStarted = false;
                }
            };
            // Registered before initializeLoad is called, so the chain continues from this
            // callback.
            zLoader.addSoLoacCallBack(callback);
            zLoader.initializeLoad();
        }
    }

    private void startPlayerLoad() {
        if (!NetworkUtils2.isNetworkAvailable(false)) {
            soInitStarted = false;
            return;
        }
        Logger.debug("mxz", "# soload SoLoadManager - startPlayerLoad 0");
        // Only the Wi-Fi branch runs PlayerLoader; both branches end in startWifiLoad.
        if (!NetworkUtils2.isWifi()) {
            Logger.debug("mxz", "# soload SoLoadManager - startPlayerLoad 2");
            startWifiLoad();
        } else {
            PlayerLoader playerLoader = PlayerLoader.getPlayerLoader();
            if (!playerLoader.isInitialized()) {
                Logger.debug("mxz", "# soload SoLoadManager - startPlayerLoad 1");
                SoLoadCallback callback = new SoLoadCallback() {
                    @Override
                    public void onCompile() {
                        startWifiLoad();
                    }

                    @Override
                    public void onFail(int code) {
                        // A failed player load does not stop the chain; the Wi-Fi libraries are
                        // still loaded.
                        startWifiLoad();
                    }
                };
                playerLoader.addSoLoacCallBack(callback);
                playerLoader.initializeLoad();
            } else {
                startWifiLoad();
            }
        }
    }

    private void startWifiLoad() {
        Logger.debug("mxz", "# soload SoLoadManager - startWifiLoad 0");
        WifiSoLoader wifiSoloader = WifiSoLoader.getInstance();
        if (!wifiSoloader.isInitialized()) {
            Logger.debug("mxz", "# soload SoLoadManager - startWifiLoad 1");
            // Both outcomes end the chain, so either one clears the flag and the next startSoInit
            // may start a new run.
            SoLoadCallback callback = new SoLoadCallback() {
                @Override
                public void onCompile() {
                    soInitStarted = false;
                }

                @Override
                public void onFail(int code) {
                    soInitStarted = false;
                }
            };
            wifiSoloader.addSoLoacCallBack(callback);
            wifiSoloader.initializeLoad();
        } else {
            soInitStarted = false;
        }
    }
}
