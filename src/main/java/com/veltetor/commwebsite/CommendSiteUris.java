package com.veltetor.commwebsite;

import android.net.Uri;
import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.R;

/**
 *提供CommendTabel表访问地址，方便代码Uri的使用
 *
 */
public class CommendSiteUris {
    private static String authority;
    private static Uri commendTableUri;

    public static String getAuthority() {
        // Cached after the first non-empty read; if the resource were empty it would be read again
        // on every call.
        if (TextUtils.isEmpty(authority))
            authority = AppContext.getAppInstance().getString(R.string.commend_site_provider_authority);
        return authority;
    }

    /**
     * 精品网址Uri
     *
     * @return Uri
     */
    public static Uri getCommendTableUri() {
        // Built once from the authority and the helper's table name.
        if (commendTableUri == null)
            commendTableUri = Uri.parse("content://" + getAuthority() + "/" + CommendDbHelper.TABLE_NAME);
        return commendTableUri;

    }
}
