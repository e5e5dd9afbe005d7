package com.veltetor.js.script;

import com.veltetor.AppContext;
import com.veltetor.utils.BackgroundExecutor;
import com.veltetor.utils.FileUtils2;
import com.veltetor.utils.Logger;

import java.io.IOException;

/**
 * 网页脚本的预读：启动时在后台把随包的网页脚本(assets/js/*.js)读一遍，
 * 页面第一次注入脚本时就不必在主线程等磁盘。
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
