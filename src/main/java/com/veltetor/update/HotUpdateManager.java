/*
 * checkHotUpdate sends the package, version code and installed patch version, and queues a
 * download for a newer patch. The patch version and md5 travel in the download's description. Once
 * the download finishes, onDownloadComplete gets that task, reads them back, checks the file and
 * hands it over. The installed patch version is persisted only after the handover, so a patch that
 * fails the check is offered again next time.
 */
package com.veltetor.update;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.veltetor.AppContext;
import com.veltetor.downloadprovider.downloads.DownloadManager;
import com.veltetor.downloadprovider.downloads.DownloadTask;
import com.veltetor.utils.Md5Utils;
import com.veltetor.utils.PackageUtil;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.HttpManager;
import com.okhttp.manager.callback.HttpCallback;
import com.quabenia.service.HotPatchManager;

import java.io.File;

/**
 * At start, asks for a newer patch of this version; one is downloaded silently with flag -1 (no
 * list entry, no notification), its md5 checked, then handed to HotPatchManager. The answer is
 * {"status":true,"data":{"patchVersion","downUrl","md5"}}.
 */
public class HotUpdateManager {
    private static final String URL_HOT_UPDATE = "https://update.browser.example/api/hotPatch.php";
    private static final String PREFS = "hot_update";
    /**
     * Last patch version handed to HotPatchManager; "" when none.
     */
    private static final String KEY_PATCH_VERSION = "patch_version";

    public static void checkHotUpdate() {
        HttpParams params = new HttpParams();
        params.put("packname", PackageUtil.getPackageName(AppContext.getApplication()));
        params.put("version", PackageUtil.getVersionCode());
        params.put("patch_version", installedPatchVersion());
        HttpManager.request(URL_HOT_UPDATE, params, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(Response<JSONObject> response) {
                super.onSuccess(response);
                JSONObject body = response.body();
                // A false or missing status, or no data, ends the check quietly.
                JSONObject data = body != null && body.getBooleanValue("status") ? body.getJSONObject("data") : null;
                if (data == null) {
                    return;
                }
                String patchVersion = data.getString("patchVersion");
                String url = data.getString("downUrl");
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(patchVersion)
                        || patchVersion.equals(installedPatchVersion())) {
                    return;
                }
                // Carries the version and md5 in the task itself, so onDownloadComplete needs no
                // other state.
                JSONObject description = new JSONObject();
                description.put("patchVersion", patchVersion);
                description.put("md5", data.getString("md5"));
                DownloadManager.Request2 request = new DownloadManager.Request2(Uri.parse(url));
                request.setTitle("patch_" + patchVersion);
                request.setDescription(description.toJSONString());
                request.setFlag(-1);
                DownloadManager.getInstance().enqueue(request);
            }
        });
    }

    public static void onDownloadComplete(DownloadTask task) {
        // Tasks without a description are skipped here; descriptions that are not JSON are caught
        // by the parse below.
        if (task == null || TextUtils.isEmpty(task.dataPath) || TextUtils.isEmpty(task.description)) {
            return;
        }
        JSONObject description;
        try {
            description = JSONObject.parseObject(task.description);
        } catch (Exception e) {
            return;
        }
        String md5 = description.getString("md5");
        String patchVersion = description.getString("patchVersion");
        File file = new File(task.dataPath);
        // The md5 compares without case, so upper- and lower-case hex both match; a description
        // without md5 rejects the file.
        if (!file.exists() || md5 == null || !md5.equalsIgnoreCase(Md5Utils.md5HexFile(file))) {
            return;
        }
        HotPatchManager.getInstance().downloadHotPatch(task.dataPath, patchVersion);
        // Stored after the handover, so the next check sends this version.
        AppContext.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_PATCH_VERSION, patchVersion).apply();
    }

    private static String installedPatchVersion() {
        return AppContext.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_PATCH_VERSION, "");
    }
}
