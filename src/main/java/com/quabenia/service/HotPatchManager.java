/*
 * Lazily created singleton that hands a downloaded patch file to HotPatchInstaller.
 * downloadHotPatch computes the file's MD5, then passes its absolute path, that hash, its length,
 * a move flag and the given version code in a Bundle.
 */
package com.quabenia.service;

import android.os.Bundle;

import com.melrevik.os.hotpatch.loader.shareutil.TinkerLog;
import com.melrevik.os.hotpatch.tinker.HotPatchInstaller;
import com.melrevik.os.util.Md5Util;

import java.io.File;

public class HotPatchManager {

  private static HotPatchManager instance;

  public static HotPatchManager getInstance() {
    if (null == instance) {
      synchronized (HotPatchManager.class) {
        // The second null test, inside the class lock, stops a thread that waited on the lock from
        // replacing an instance another thread has just created.
        if (null == instance) {
          instance = new HotPatchManager();
        }
      }
    }
    return instance;
  }

  public void downloadHotPatch(String downloadPath, String newPathVersionCode) {
    TinkerLog.i("Tinker-mxz", "HotPatch - downloadHotPatch");
    File downloadedFile = new File(downloadPath);
    String downloadFileMd5 = Md5Util.getFileMd5(downloadedFile);
    Bundle bundle = new Bundle();
    bundle.putString("key_raw_patch_path", downloadedFile.getAbsolutePath());
    bundle.putBoolean("key_need_to_move", true);
    bundle.putString("key_md5", downloadFileMd5);
    bundle.putLong("file_length", downloadedFile.length());
    bundle.putString("key_new_path_version_code", newPathVersionCode);
    HotPatchInstaller.install(bundle);
  }
}
