/*
 * Singleton loader for the three player libraries, with type "player" and version "1". Its package
 * is extracted by ZipLoader's native unzip. So initializeLoad first brings ZipLoader up,
 * registering itself as ZipLoader's callback, and onCompile then starts the player load.
 */
package com.veltetor.soload;

import com.veltetor.AppContext;
import com.veltetor.INoProGuard;

import java.util.ArrayList;
import java.util.List;

public class PlayerLoader extends BaseSoLoader implements INoProGuard, SoLoadCallback {

    public static final String PLAYER_SO_FFMPEG = "libijkffmpeg.so";
    public static final String PLAYER_SO_PLAYER = "libijkplayer.so";
    public static final String PLAYER_SO_SDL = "libijksdl.so";
    public static final String PLAYER_SO_VERSION = "1";
    private static PlayerLoader playerLoader;

    public static synchronized PlayerLoader getPlayerLoader() {
        if (playerLoader == null) {
            playerLoader = new PlayerLoader();
        }
        return playerLoader;
    }

    private PlayerLoader() {
        init(AppContext.getApplication(), "player", PLAYER_SO_VERSION);
    }

    @Override
    public void onCompile() {
        // Calls the base method directly, so the ZipLoader check in the override is not repeated.
        super.initializeLoad();
    }

    /**
     * A ZipLoader failure is not passed on; the player load simply does not start.
     */
    @Override
    public void onFail(int type) {

    }

    @Override
    public void initializeLoad() {
        ZipLoader zipLoader = ZipLoader.getInstance();
        if (!zipLoader.isInitialized()) {
            // Registering twice has no effect, because addSoLoacCallBack skips duplicates.
            zipLoader.addSoLoacCallBack(this);
            zipLoader.initializeLoad();
        } else {
            super.initializeLoad();
        }
    }



    @Override
    List<String> getAdapteCpuTypes() {
        List<String> soTypes = new ArrayList<>();
        soTypes.add("arm64-v8a");
        soTypes.add("armeabi-v7a");
        soTypes.add("armeabi");
        soTypes.add("x86_64");
        soTypes.add("x86");
        return soTypes;
    }

    @Override
    public List<String> getLoadLibs() {
        List<String> libs = new ArrayList<>();
        // Listed in load order: ffmpeg, then sdl, then player.
        libs.add(PLAYER_SO_FFMPEG);
        libs.add(PLAYER_SO_SDL);
        libs.add(PLAYER_SO_PLAYER);
        return libs;
    }


}
