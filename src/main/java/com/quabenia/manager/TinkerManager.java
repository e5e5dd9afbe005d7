/*
 * Holds process-wide static state for hot-patch setup: the application delegate, a crash handler
 * installed once, and a patch installation done once. installTinker builds load and patch
 * reporters and a patch listener around the Application and passes them, with SampleResultService
 * as the result service class, to b.a. scheduleKillProcess ends the current process shortly after
 * it is called, but only once killProcessOnBackground has been set.
 */
package com.quabenia.manager;

import com.veltetor.AppContext;
import com.melrevik.os.hotpatch.listener.CustomPatchListener;
import com.melrevik.os.hotpatch.loader.app.ApplicationLike;
import com.melrevik.os.hotpatch.loader.shareutil.TinkerLog;
import com.melrevik.os.hotpatch.tinker.b;
import com.quabenia.crash.CrashHandler;
import com.quabenia.reporter.CustomLoadReporter;
import com.quabenia.reporter.CustomPatchReporter;
import com.quabenia.service.SampleResultService;

import java.util.TimerTask;

public class TinkerManager {
    /**
     * Set only after b.a returns, so if that call throws, a later installTinker call tries the
     * whole setup again.
     */
    private static boolean tinkerInstalled = false;
    private static CrashHandler exceptionHandler;

    private static ApplicationLike applicationLike;
    /**
     * False by default, so scheduleKillProcess does nothing until some caller sets it to true.
     */
    public static boolean killProcessOnBackground = false;

    public static void setApplicationLike(ApplicationLike like) {
        applicationLike = like;
    }

    public static ApplicationLike getApplicationLike() {
        return applicationLike;
    }

    public static void installExceptionHandler() {
        // The null check turns repeat calls into no-ops, so the default handler is replaced only
        // once per process and later handlers set elsewhere are not overwritten.
        if (null == exceptionHandler) {
            exceptionHandler = new CrashHandler();
            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        }
    }

    public static void installTinker(ApplicationLike applicationLike) {
        if (tinkerInstalled) {
            TinkerLog.w("Tinker.TinkerManager", "install tinker, but has installed, ignore");
            return;
        }
        CustomLoadReporter loadReporter = new CustomLoadReporter(applicationLike.getApplication());
        CustomPatchReporter patchReporter = new CustomPatchReporter(applicationLike.getApplication());
        CustomPatchListener patchListener = new CustomPatchListener(applicationLike.getApplication());

        b.a(applicationLike, loadReporter, patchReporter, patchListener, SampleResultService.class);
        tinkerInstalled = true;
    }

    public static void scheduleKillProcess() {
        if (killProcessOnBackground) {

            TinkerLog.w("Tinker.TinkerManager", "killProcess @ TimerTask " + 3000 + " delay");
            // The task runs on AppContext's timer after 100 ms and kills this process by its own
            // pid.
            AppContext.getTimer().schedule(new TimerTask() {
                @Override
                public void run() {
                    TinkerLog.w("Tinker.TinkerManager", "killProcess on app background");
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 100);
        }
    }
}
