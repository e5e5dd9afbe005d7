package com.melrevik.os.hotpatch.tinker;

import com.melrevik.os.hotpatch.listener.CustomPatchListener;
import com.melrevik.os.hotpatch.loader.app.ApplicationLike;
import com.melrevik.os.hotpatch.loader.shareutil.TinkerLog;
import com.melrevik.os.hotpatch.reporter.DefaultPatchReporter;

/**
 * Stand-in for the hot-patch framework's installer (its obfuscated name): keeps the reporters and
 * listener it is given. No patch is loaded on this host.
 */
public class b {

    static ApplicationLike applicationLike;
    static DefaultPatchReporter patchReporter;

    public static void a(ApplicationLike like, Object loadReporter, DefaultPatchReporter patchReporter,
                         CustomPatchListener listener, Class<?> resultServiceClass) {
        applicationLike = like;
        b.patchReporter = patchReporter;
        TinkerLog.i("Tinker.Installer", "installed, result service " + resultServiceClass.getName());
    }
}
