package com.melrevik.os.hotpatch.reporter;

import android.content.Context;
import android.content.Intent;

import com.melrevik.os.hotpatch.loader.shareutil.TinkerLog;

import java.io.File;

/**
 * Stand-in for the hot-patch framework's patch reporter (its obfuscated method names, as the
 * app's subclass overrides them); each step is logged.
 */
public class DefaultPatchReporter {

    private static final String TAG = "Tinker.PatchReporter";
    protected final Context context;

    public DefaultPatchReporter(Context context) {
        this.context = context;
    }

    /** The patch service started. */
    public void a(Intent intent) {
        TinkerLog.i(TAG, "patch service start");
    }

    /** Dex optimization failed. */
    public void a(String oldVersion, File patchDirectory, boolean mainDexFail) {
        TinkerLog.i(TAG, "dex opt fail " + patchDirectory);
    }

    /** The patch ended. */
    public void a(File patchFile, boolean success, long cost) {
        TinkerLog.i(TAG, "patch result " + patchFile + " success " + success + " cost " + cost);
    }

    /** The patch threw. */
    public void a(File patchFile, Throwable e) {
        TinkerLog.w(TAG, "patch exception " + patchFile + ": " + e);
    }

    /** The patch info could not be read. */
    public void a(File patchFile, String patchMd5, String patchSign) {
        TinkerLog.i(TAG, "read patch info failed " + patchFile);
    }

    /** The patch info could not be written. */
    public void b(File patchFile, String patchMd5, String currentVersion) {
        TinkerLog.i(TAG, "write patch info failed " + patchFile);
    }

    /** The version info could not be read. */
    public void a(File patchVersionFile) {
        TinkerLog.i(TAG, "read version info failed " + patchVersionFile);
    }

    /** The version info could not be written. */
    public void b(File patchVersionFile) {
        TinkerLog.i(TAG, "write version info failed " + patchVersionFile);
    }

    /** Extracting files failed. */
    public void c(File patchFile) {
        TinkerLog.i(TAG, "extract failed " + patchFile);
    }

    /** The patch file check failed. */
    public void a(File patchFile, String patchMd5) {
        TinkerLog.i(TAG, "patch check failed " + patchFile);
    }
}
