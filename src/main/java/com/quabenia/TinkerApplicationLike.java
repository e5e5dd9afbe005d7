/*
 * Application delegate that sets up hot-patch support as the process starts: on base-context
 * attach it registers itself with TinkerManager, installs the crash handler and then the patch
 * machinery, and once the application is created it hands the Application to HookInstaller and
 * AppContext.
 */
package com.quabenia;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.veltetor.AppContext;
import com.melrevik.os.hook.HookInstaller;
import com.melrevik.os.hotpatch.DefaultApplicationLike;
import com.melrevik.os.hotpatch.tinker.Tinker;
import com.quabenia.manager.TinkerManager;

public class TinkerApplicationLike extends DefaultApplicationLike {

    public TinkerApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
        long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);

        TinkerManager.setApplicationLike(this);

        // Installed before installTinker, so an uncaught exception thrown during patch setup
        // already goes to CrashHandler.
        TinkerManager.installExceptionHandler();

        TinkerManager.installTinker(this);

        Tinker.a();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HookInstaller.install(this.getApplication());
        AppContext.init(this.getApplication());
    }

    /**
     * Has no body; calling it only forces this class to be loaded and initialized.
     */
    public static void doNothing(){

    }
}
