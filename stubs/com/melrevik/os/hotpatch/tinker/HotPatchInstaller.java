package com.melrevik.os.hotpatch.tinker;

import android.os.Bundle;

import com.melrevik.os.hotpatch.loader.shareutil.TinkerLog;

import java.io.File;

/**
 * Stand-in for the hot-patch framework's patch install request. Dex patching cannot run on this
 * host: the request is refused and reported to the patch reporter as a failed patch.
 */
public class HotPatchInstaller {

    public static void install(Bundle bundle) {
        String path = bundle.getString("key_raw_patch_path");
        TinkerLog.w("Tinker.HotPatchInstaller", "patch not applied on this host: " + path);
        if (b.patchReporter != null && path != null) {
            b.patchReporter.a(new File(path), false, 0L);
        }
    }
}
