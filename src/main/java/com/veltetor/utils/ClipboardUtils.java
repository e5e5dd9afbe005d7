/*
 * Reads clipboard text across API levels and detects a newly copied URL by checking it against two
 * stored preference values. It also opens URLs in BrowserActivity or copies text to the clipboard.
 * getNewClipboardUrl stores each URL it returns, so further calls with an unchanged clipboard
 * return an empty string.
 */
package com.veltetor.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.veltetor.BrowserActivity;
import com.veltetor.AppContext;

public class ClipboardUtils {
	@SuppressLint("NewApi")
	public static String getNewClipboardUrl(Context context) {
		CharSequence chars = ClipboardUtils.getClipboardText(context,null);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String lastClipboardUrl = pref.getString(
				"CLIPBOARD_URL_INTERNAL", "");
		// A URL is reported only if it is non-empty, passes URLUtil.isValidUrl, and differs from
		// CLIPBOARD_URL_INTERNAL in the default preferences.
		if (chars != null && chars.length() > 0 && !TextUtils.equals(chars, lastClipboardUrl) && URLUtil.isValidUrl(chars.toString())) {
			String currentClipboardUrl = chars.toString();
			String compareSource = pref.getString("CLIPBOARD_URL",null);
            // The URL must also differ from the last one returned. It is stored with commit, so
            // copying X gives X on the first call and "" on later calls.
            if ( compareSource == null || !TextUtils.equals(compareSource, currentClipboardUrl) ) {
                pref.edit().putString("CLIPBOARD_URL", currentClipboardUrl).commit();
                return chars.toString();
            }
		}
		return "";
	}

	public static void saveClipboardUrl(String url) {
		// A null or empty URL leaves the stored value unchanged.
		if (!TextUtils.isEmpty(url)) {
			PreferenceHelper.putString2("CLIPBOARD_URL_INTERNAL", url);
		}
	}
	
	/**
	 * @param context
	 * @param errHint 读取不到剪贴板内容时返回的值
	 * @return 剪贴板文本
	 */
	@SuppressLint("NewApi")
	public static CharSequence getClipboardText(Context context,CharSequence errHint) {
		try {
			// 如果当前系统版本小于11,则使用旧的剪贴板管理器
			if (DeviceInfo.getSdkVersion() < 11){
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				return cmb.getText();
			}else{
				 android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				 ClipData clip = clipboard.getPrimaryClip();
				 if(clip!= null && clip.getItemCount() > 0){
					 // The clip's last item is read. A non-text item can give null, which is
					 // returned as is and not replaced by errHint.
					 return clip.getItemAt(clip.getItemCount() - 1).getText();
				 }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errHint;
	}

	public static void openCopiedUrl(Context ctx, String url) {
		Intent intent = new Intent(ctx, BrowserActivity.class);
		// With CLEAR_TOP, an existing BrowserActivity in the task receives this intent and the
		// activities above it are closed, so no new copy is stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setData(Uri.parse(url));
		intent.putExtra("copyOutUrl", true);
		ctx.startActivity(intent);
	}

	/**
	 * 打开剪切板push的链接
	 *
	 * @param url 拷贝获取的网页链接
	 */
	public static void openUrlFromClipboardTop(String url) {
		// 开启新页面
		Intent intent = new Intent(AppContext.getApplication(), BrowserActivity.class);
		intent.setAction("action_clipboard_top");
		intent.putExtra("copyOutUrlTop", true);
		intent.putExtra("copyOutUrlSource", false);
		// The intent is started from the application context, which requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(url));
		AppContext.getApplication().startActivity(intent);
	}

	public static void copyText(Context context, String text) {
		android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// If no clipboard service is returned, nothing is copied.
		if (cm != null) {
			cm.setPrimaryClip(ClipData.newPlainText(null, text));
		}
	}
}
