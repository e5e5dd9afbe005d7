package com.quabenia.reporter;

import android.content.Context;

import com.melrevik.os.hotpatch.loader.shareutil.TinkerLog;

/**
 * Receives patch load results; registered when the hot-patch framework is installed.
 */
public class CustomLoadReporter {

    private final Context context;

    public CustomLoadReporter(Context context) {
        this.context = context;
        TinkerLog.i("Tinker-app", "CustomLoadReporter created for " + context.getPackageName());
    }
}
