/*
 * Builds playback log data: a module tag that joins the module name with the version found in the
 * local script store, and a log bean filled from page, device, app and stored script version, with
 * most null strings turned into empty ones.
 */
package com.veltetor.videosupport;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.veltetor.utils.PackageUtil;
import com.veltetor.videosupport.db.VideoDao;
import com.veltetor.videosupport.model.VideoLogBean;

public class VideoLogHelper {

    /**
     * Module name and version, e.g. youku_1.2; "" without a module.
     */
    public static String getModuleReport(Context context, String moudle) {
        if (TextUtils.isEmpty(moudle)) {
            return "";
        }
        String version = new VideoDao(context).getVersion(moudle);
        // When the store has no row or no version for the module, the bare name is returned with
        // no underscore.
        return TextUtils.isEmpty(version) ? moudle : moudle + "_" + version;
    }

    public static VideoLogBean createLogBean(Context context, String weburl, String moudle, int status, String dec) {
        VideoLogBean bean = new VideoLogBean();
        bean.r = weburl == null ? "" : weburl;
        bean.channel = PackageUtil.getChannel(context);
        bean.status = status;
        bean.dm = Build.MODEL == null ? "" : Build.MODEL;
        bean.dv = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
        bean.av = PackageUtil.getVersionName();
        if (bean.av == null) {
            bean.av = "";
        }
        // jv comes from the version key of the private "video" preferences, "" when never stored;
        // dec is copied as given and, unlike the other strings, may stay null.
        bean.jv = context.getSharedPreferences("video", Context.MODE_PRIVATE).getString("version", "");
        bean.dec = dec;
        return bean;
    }
}
