/*
 * Helpers for masking long token strings in output and for writing a WebView cookie, then
 * immediately persisting the cookie store.
 */
package com.veltetor.account.cookie;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.veltetor.AppContext;

public class CookieUtils {
  /**
   * 掩码输出Token
   * @param token token
   * @return token前7字符和后7字符，中间以***代替
   */
  public static String maskToken(String token) {
    // A null token, an empty token or one of up to 16 characters comes back unchanged; a
    // 20-character token becomes its first 7 characters, "***", then its last 7.
    String result = token;
    if (!TextUtils.isEmpty(token) && token.length() > 16) {
      result = token.substring(0, 7) + "***" + token.substring(token.length() - 7);
    }
    return result;
  }

  /**
   * 设置Cookie内容并立即同步保存。
   */
  public static void setCookie(CookieManager cookieManager, String uri, String cookie) {
    // A null manager makes this a no-op.
    if (null != cookieManager) {
      cookieManager.setCookie(uri,cookie);

      // Lollipop and later flush CookieManager directly; older releases must create the
      // CookieSyncManager singleton before sync() can be called.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        cookieManager.flush();
      } else {
        CookieSyncManager.createInstance(AppContext.getApplication());
        CookieSyncManager.getInstance().sync();
      }
    }
  }
}
