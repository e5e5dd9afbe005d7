/*
 * Patch reporter that keeps DefaultPatchReporter's behaviour and adds a log line under the tag
 * "Tinker-app". Each override passes its arguments unchanged to the superclass method first, so
 * the inherited handling always runs before the log line; a(Intent) only delegates.
 */
package com.quabenia.reporter;

import android.content.Context;
import android.content.Intent;

import com.melrevik.os.hotpatch.loader.shareutil.TinkerLog;
import com.melrevik.os.hotpatch.reporter.DefaultPatchReporter;

import java.io.File;

public class CustomPatchReporter extends DefaultPatchReporter {

    public CustomPatchReporter(Context context) {
        super(context);
    }

    @Override
    public void a(Intent intent) {
        super.a(intent);
    }

    @Override
    public void a(String oldVersion, File patchDirectory, boolean mainDexFail) {
        super.a(oldVersion, patchDirectory, mainDexFail);
        TinkerLog.i("Tinker-app", "CustomPatchReporter - onPatchDexOptFail");
    }

    /**
     * The success flag only picks which of two messages is logged; patchFile and cost reach the
     * superclass alone.
     */
    @Override
    public void a(File patchFile, boolean success, long cost) {
        super.a(patchFile, success, cost);
        if (success) {
            TinkerLog.i("Tinker-app", "CustomPatchReporter - onPatchResult success");
        } else {
            TinkerLog.i("Tinker-app", "CustomPatchReporter - onPatchResult fail");
        }
    }

    @Override
    public void a(File patchFile, Throwable e) {
        super.a(patchFile, e);
        TinkerLog.i("Tinker-app", "CustomPatchReporter - onPatchException");
    }

    /**
     * patchMd5 and patchSign are passed on unchanged and are not written to the log.
     */
    @Override
    public void a(File patchFile, String patchMd5, String patchSign) {
        super.a(patchFile, patchMd5, patchSign);
        TinkerLog.i("Tinker-app", "CustomPatchReporter - onReadPatchInfoFailed");
    }

    @Override
    public void b(File patchFile, String patchMd5, String currentVersion) {
        super.b(patchFile, patchMd5, currentVersion);
        TinkerLog.i("Tinker-app", "CustomPatchReporter - onWritePatchInfoFailed");
    }

    @Override
    public void a(File patchVersionFile) {
        super.a(patchVersionFile);
        TinkerLog.i("Tinker-app", "CustomPatchReporter - onReadPatchVersionInfoFailed");
    }

    @Override
    public void b(File patchVersionFile) {
        super.b(patchVersionFile);
        TinkerLog.i("Tinker-app", "CustomPatchReporter - onWritePatchVersionInfoFailed");
    }

    @Override
    public void c(File patchFile) {
        super.c(patchFile);
        TinkerLog.i("Tinker-app", "CustomPatchReporter - onExtractFilesFailed");
    }

    /**
     * Nothing here is caught, so an exception thrown by super.a skips the log line.
     */
    @Override
    public void a(File patchFile, String patchMd5) {
        super.a(patchFile, patchMd5);
        TinkerLog.i("Tinker-app", "CustomPatchReporter - onCheckPatchFileFailed");
    }
}
