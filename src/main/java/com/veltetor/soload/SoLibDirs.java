/*
 * Returns the absolute path of the app-private "libs" directory for downloaded native libraries,
 * first removing write access for everyone and then granting it back to the owner only.
 */
package com.veltetor.soload;

import android.content.Context;

import java.io.File;

public class SoLibDirs {
    public static String getSoLibDirPath(Context context) {
        File dir = context.getDir("libs", Context.MODE_PRIVATE);
        dir.setWritable(false, false);
        dir.setWritable(true, true);
        String path = dir.getAbsolutePath();
        return path;
    }
}
