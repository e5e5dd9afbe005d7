package com.veltetor.js.script;

import com.veltetor.AppContext;
import com.veltetor.utils.BackgroundExecutor;
import com.veltetor.utils.FileUtils2;
import com.veltetor.utils.Logger;

import java.io.IOException;

/**
 * Reads the bundled page scripts (assets/js/*.js) once in the background at startup, so the
 * first injection into a page does not wait on the disk in the main thread.
 */
public class ScriptLoader {

    public static void load() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] names = AppContext.getApplication().getAssets().list("js");
                    if (names == null) {
                        return;
                    }
                    for (String name : names) {
                        if (name.endsWith(".js")) {
                            FileUtils2.readAssetText("js/" + name);
                        }
                    }
                } catch (IOException e) {
                    Logger.warn("ScriptLoader", "list js assets failed: " + e.getMessage());
                }
            }
        });
    }
}
