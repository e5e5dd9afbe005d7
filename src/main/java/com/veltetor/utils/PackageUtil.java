/*
 * Reads facts about this app and other packages from PackageManager: manifest metadata, the
 * signing certificate hash, version, label and installed package names. Most lookups swallow
 * failures and return "", 0, null or false, so callers get a fallback value instead of an
 * exception.
 */
package com.veltetor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.R;

import java.util.List;

public class PackageUtil {

	/**
	 * Returns "" for a null context, an empty key, a failed lookup or a missing key. A value that
	 * the manifest stores as a number makes getString return null, so it is read again with
	 * getInt; for example, a numeric 100 becomes "100".
	 */
	public static String getMetaDataString(Context context, String key) {
		if ((context != null) && (!TextUtils.isEmpty(key))) {
			ApplicationInfo localApplicationInfo;
			try {
				localApplicationInfo = context
						.getPackageManager().getApplicationInfo(
								getPackageName(context), 128);
			} catch (Exception localException) {
				localException.printStackTrace();
				return "";
			}
			if ((localApplicationInfo != null)
					&& (localApplicationInfo.metaData != null)
					&& (localApplicationInfo.metaData.containsKey(key))) {
				String str = localApplicationInfo.metaData.getString(key);
				if (TextUtils.isEmpty(str))
					str = "" + localApplicationInfo.metaData.getInt(key);
				return str;
			}
		}
		return "";
	}

	public static String getChannel(Context context) {
		return getMetaDataString(context, "UMENG_CHANNEL");
	}

	/**
	 * 获取签名的MD5值
	 */
	public static String getSignatureMd5() {
		// Hashes the first signing certificate with Md5Utils.md5HexBytes, giving 32 lowercase hex
		// characters, or "" when the package info can't be read.
		PackageInfo localPackageInfo = queryPackageInfo(AppContext.getApplication()
				.getApplicationContext(), 64);
		if (localPackageInfo != null)
			return Md5Utils.md5HexBytes(localPackageInfo.signatures[0].toByteArray());
		return "";
	}

	/**
	 * 查询包的信息
	 */
	private static PackageInfo getLocalPackageInfo(Context context) {
		return queryPackageInfo(context, 0);
	}

	/**
	 * Any exception from the lookup is dropped and null is returned; every caller in this class
	 * checks for null before using the result.
	 */
	private static PackageInfo queryPackageInfo(Context context, int flags) {
		PackageInfo localPackageInfo = null;
		try {
			localPackageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), flags);
		} catch (Exception localException) {
		}
		return localPackageInfo;
	}

	/**
	 * 加载Apk图标
	 */
	public static Drawable loadApkIcon(Context context, String sourceDir) {
		PackageManager mPackageManager = context.getPackageManager();
		PackageInfo localPackageInfo = mPackageManager.getPackageArchiveInfo(
				sourceDir, 1);
		if ((localPackageInfo != null) && (localPackageInfo.applicationInfo != null)) {
			ApplicationInfo localApplicationInfo = localPackageInfo.applicationInfo;
			// Pointing both source paths at the archive lets loadIcon resolve the icon from that
			// file.
			localApplicationInfo.sourceDir = sourceDir;
			localApplicationInfo.publicSourceDir = sourceDir;
			return localApplicationInfo.loadIcon(mPackageManager);
		}
		return null;
	}

	/**
	 * getPackageInfo throws when the package is absent, which skips res = true; false therefore
	 * means either not installed or an empty name.
	 */
	public static boolean isPackageInstalled(String packageName) {
		boolean res = false;
		if (!TextUtils.isEmpty(packageName)) {
			PackageManager mPackageManager = AppContext.getApplication().getPackageManager();
			try {
				mPackageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	public static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getPackageName(Context context) {
		String packageName;
		try {
			// Both a runtime failure of the package manager and an unknown name give "".
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packageName = packageInfo.packageName;
		} catch (RuntimeException e) {
			e.printStackTrace();
			packageName = "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			packageName = "";
		}
		return packageName;
	}

	/**
	 * * 获得应用程序名称。
	 */
	public static String getAppLabel() {
		PackageManager packageManager = AppContext.getApplication().getPackageManager();

		ApplicationInfo applicationInfo = AppContext.getApplication().getApplicationInfo();
		String appLabel = applicationInfo.loadLabel(packageManager).toString();
		return appLabel;
	}

	/**
	 * * 获得应用程序版本号。
	 */
	public static int getVersionCode() {
		PackageInfo info = getLocalPackageInfo(AppContext.getApplication().getApplicationContext());
		// 0 and "" are the fallbacks when this app's own package info can't be read.
		return info != null ? info.versionCode : 0;
	}

	/**
	 * * 获得应用程序版本名称。
	 */
	public static String getVersionName() {
		PackageInfo info = getLocalPackageInfo(AppContext.getApplication().getApplicationContext());
		return info != null ? info.versionName : "";
	}

	public static String getAppName() {
		return AppContext.getApplication().getString(R.string.param_app_name);
	}

	/**
	 * Joins every installed package name with commas and cuts off the trailing comma; for example,
	 * "a,b," becomes "a,b". An empty list gives "" because the cut length stays 0.
	 */
	public static String getInstalledPackageNames() {
		StringBuilder sb = new StringBuilder();
		PackageManager pm = AppContext.getApplication().getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);

		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			sb.append(packageInfo.packageName).append(",");
		}

		int length = 0;
		if (sb.length() > 0) {
			length = sb.length() - 1;
		}

		return sb.substring(0, length);
	}
}
