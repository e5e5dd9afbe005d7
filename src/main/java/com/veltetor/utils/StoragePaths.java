/*
 * Builds absolute paths by appending string-resource suffixes to the external storage root, which
 * is read once at class load. Each getter resolves its resource on the first call and returns the
 * cached string afterwards; an empty result is computed again on the next call. There is no
 * locking, so concurrent first calls may each compute the same value.
 */
package com.veltetor.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.veltetor.R;
import com.veltetor.AppContext;

public class StoragePaths {

	public static class Directories {

		private static final String externalRoot = "" + Environment.getExternalStorageDirectory();
		private static String imagePath;
		private static String screenPath;
		private static String navSitePath;

		/**
		 * 图片 根目录
		 */
		public static String getImagePath() {
			if(TextUtils.isEmpty(imagePath)){
				imagePath = externalRoot + AppContext.getAppInstance().getString(R.string.image_file_path);
			}
			return imagePath;
		}

		/**
		 * 截图 目录
		 */
		public static String getScreenPath() {
			if(TextUtils.isEmpty(screenPath)){
				screenPath = externalRoot + AppContext.getAppInstance().getString(R.string.screen_file_path);
			}
			return screenPath;
		}

		/**
		 * 网址导航 缓存路径
		 */
		public static String getNavSitePath() {
			if(TextUtils.isEmpty(navSitePath)){
				navSitePath = externalRoot + AppContext.getAppInstance().getString(R.string.nav_site_file_path);
			}
			return navSitePath;
		}
	}
}
