/*
 * Decides which home-screen shortcuts to create or remove and hands the intent work to
 * ShortcutHelper. setupShortcuts runs on a background executor: it first replaces the app launcher
 * shortcut, then removes outdated search shortcuts and installs the current one when the launcher
 * holds none. addNavSiteShortcut picks an icon for a navigation site by falling through asset
 * image, cached file, network download and finally a generated letter icon, so each branch ends in
 * an install attempt once the site passes its checks. Downloads are written to a .tmp file that is
 * renamed before decoding.
 */
package com.veltetor.shortCuts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.utils.BackgroundExecutor;
import com.veltetor.utils.FileUtils2;
import com.veltetor.utils.ImageLoadUtil;
import com.veltetor.utils.Logger;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.utils.RegexUtils;
import com.veltetor.utils.StoragePaths;
import com.veltetor.widget.TextDrawableBuilder;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.HttpManager;

import java.io.File;
import java.util.ArrayList;

public class ShortcutManager {
	public static void setupShortcuts(final Context context) {
		Logger.verbose("mxz", "ShortcutManager setupShortcuts - OptimizedFixedThreadPool submit : ");
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// All shortcut work is skipped unless the startup flag is set.
				if (AppContext.getStartupFlag()) {
					// Refresh has to come before ensureShortcuts: the app shortcut is removed and
					// re-added, and only then are search shortcuts cleaned up and checked.
					refreshShortcuts(context);

					String model = android.os.Build.MODEL;
					if (!TextUtils.isEmpty(model) && model.contains("GT-I9308")) {
						// 此机型在继续处理快捷方式前先等待
						try {
							// Sleeps the background worker for 10 seconds on this model only,
							// delaying ensureShortcuts and leaving the UI thread free.
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					ensureShortcuts(context);
				}
			}
		});
	}

	private static void refreshShortcuts(Context context) {
		ShortcutHelper.removeAppShortcut(context);
		ShortcutHelper.addAppShortcut(context);
	}

	/**
	 * Removes two older forms of the search shortcut, then reads the intents of launcher rows
	 * titled R.string.shortcut_name that belong to this package. It returns early if one already
	 * targets BaiduActivity, and otherwise installs a new shortcut unless the daohang shortcut
	 * exists or package com.shortcut.bdkj is installed.
	 */
	private static void ensureShortcuts(Context context) {
		ShortcutHelper.removeSearchShortcut(context);
		ShortcutHelper.removeShortcutForClass(context,
				"com.veltetor.shortCuts.BaiduActivity");

		ArrayList<String> existedShortcuts = ShortcutHelper.getShortcutIntents(
				context, context.getResources().getString(R.string.shortcut_name),
				context.getPackageName());

		for (String shortcut : existedShortcuts) {
			// The intent URI can name the component in full
			// ("component=com.veltetor.shortCuts.BaiduActivity") or in short form
			// ("com.veltetor/.shortCuts.BaiduActivity"); either means the shortcut is already
			// present.
			if (shortcut.contains("component="
					+ BaiduActivity.class.getName())
					|| shortcut.contains("com.veltetor/.shortCuts.BaiduActivity")) {
				Log.d("shortcuts", "has,return!");
				return;
			}
		}

		if (!ShortcutHelper.existsShortcut(context,
				context.getString(R.string.daohang_shortcut_name))
				&& !ShortcutHelper.isPackageInstalled(context,
				"com.shortcut.bdkj")) {
			ShortcutHelper.installBaiduShortcut(context);
		}
	}

	public static void addNavSiteShortcut(final NavSite site) {
		// A null site, an empty title or an existing shortcut with the same title ends the call
		// without adding anything.
		if (site == null || TextUtils.isEmpty(site.title) || ShortcutHelper.existsShortcut(AppContext.getApplication(), site.title)) {
			return;
		}

		// An empty icon URL and the literal "default.png" both mean the site has no real icon, so
		// a letter icon is drawn instead.
		if (TextUtils.isEmpty(site.iconUrl) || TextUtils.equals(site.iconUrl, "default.png")) {
			addTextIconShortcut(site.title, site.url, site.id);
			return;
		}
		//网址有本地图片
		{
			Bitmap iconBmp = ImageLoadUtil.getInstance(AppContext.getApplication()).loadAssetBitmap(AppContext.getApplication(), "navsite", site.iconUrl);
			if (iconBmp != null) {
				ShortcutHelper.installNavSiteShortcut(site.title, site.url, iconBmp, site.id);
				return;
			}
		}
		//网址无本地图标图片，使用缓存图标
		{
			Bitmap iconBmp = loadCachedIcon(site.iconUrl);
			if (iconBmp != null) {
				ShortcutHelper.installNavSiteShortcut(site.title, site.url, iconBmp, site.id);
				return;
			}
		}
		if (NetworkUtils2.isNetworkAvailable()) {//无缓存则下载并更新
			downloadIconAndAddShortcut(site.iconUrl, site.title, site.url, site.id);
		} else {
			//无网络，也得添加快捷方式
			addTextIconShortcut(site.title, site.url, site.id);
		}
	}

	private static Bitmap drawableToBitmap(Drawable drawable) {
		// The bitmap is square, with both sides equal to nav_site_item_width; a drawable that is
		// not opaque gets ARGB_8888 so its transparent corners are kept, and an opaque one uses
		// RGB_565.
		int width = AppContext.getApplication().getResources().getDimensionPixelSize(R.dimen.nav_site_item_width);
		int height = width;
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;

	}

	private static void addTextIconShortcut(String title, String linkUrl, String id) {
		if (!TextUtils.isEmpty(title)) {
			// The icon letter is the first character left after punctuation is stripped, drawn
			// upper-cased; for example, "(news)" gives "N". A title made only of punctuation falls
			// back to the default image.
			String letter = RegexUtils.stripPunctuation(title);
			if (TextUtils.isEmpty(letter)) {
				Bitmap bitmap = BitmapFactory.decodeResource(AppContext.getApplication().getResources(), R.drawable.hot_navsite_default_img);
				ShortcutHelper.installNavSiteShortcut(title, linkUrl, bitmap, id);
			} else {
				Drawable drawable = TextDrawableBuilder.builder().beginConfig().useFont(Typeface.DEFAULT).
						fontSize(AppContext.getApplication().getResources().getDimensionPixelSize(R.dimen.F013)).bold().toUpperCase().
						endConfig().buildRoundRect(String.valueOf(letter.charAt(0)),
								AppContext.getApplication().getResources().getColor(R.color.E01),
								AppContext.getApplication().getResources().getDimensionPixelSize(R.dimen.nav_site_icon_radius));

				ShortcutHelper.installNavSiteShortcut(title, linkUrl, drawableToBitmap(drawable), id);
			}
		}
	}

	private static void downloadIconAndAddShortcut(final String iconUrl, final String title, final String linkUrl, final String id) {
		// For an empty or invalid URL nothing is downloaded and the letter icon is used.
		if (!TextUtils.isEmpty(iconUrl) && URLUtil.isValidUrl(iconUrl)) {
			// The file is first named after the URL plus ".tmp", so a partial download never
			// occupies the name that loadCachedIcon and later decodes read.
			final String supposedSrcPath = FileUtils2.getFileNameFromUrl(iconUrl) + ".tmp";
			HttpManager.download(iconUrl, new FileCallback(StoragePaths.Directories.getNavSitePath(), supposedSrcPath) {

				@Override
				public void onSuccess(Response<File> response) {
					File file = response.body();
					if (file != null) {
						String filePath = file.getPath();
						if (filePath.endsWith(".tmp")) {
							// Stripping the suffix gives the final path; for example,
							// "/nav/a.png.tmp" becomes "/nav/a.png", which matches testFilePath
							// below as long as the download lands in the nav-site directory.
							String realName = filePath.substring(0, filePath.length() - ".tmp".length());
							File realFile = new File(realName);
							boolean renameSucc = file.renameTo(realFile);
							if (renameSucc) {
								try {
									String testFilePath = StoragePaths.Directories.getNavSitePath() + FileUtils2.getFileNameFromUrl(iconUrl);
									Bitmap iconBmp = BitmapFactory.decodeFile(testFilePath);
									if (iconBmp != null) {
										ShortcutHelper.installNavSiteShortcut(title, linkUrl, iconBmp, id);
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								FileUtils2.deleteFile(StoragePaths.Directories.getNavSitePath() + supposedSrcPath);
							}
						} else {
							FileUtils2.deleteFile(StoragePaths.Directories.getNavSitePath() + supposedSrcPath);
						}
					}
					//如果有图片，已经成功返回了

					addTextIconShortcut(title, linkUrl, id);

				}

				@Override
				public void onError(Response<File> response) {
					super.onError(response);
					// 下载失败则删除这个文件
					FileUtils2.deleteFile(StoragePaths.Directories.getNavSitePath() + supposedSrcPath);

					addTextIconShortcut(title, linkUrl, id);
				}
			});
		} else {
			addTextIconShortcut(title, linkUrl, id);
		}
	}

	/**
	 * Returns null when the cached file is missing or cannot be decoded, which sends
	 * addNavSiteShortcut on to the download step.
	 */
	private static Bitmap loadCachedIcon(String iconUrl) {
		String filePath = FileUtils2.getCachedFilePath(StoragePaths.Directories.getNavSitePath(), iconUrl);
		Bitmap iconBmp = null;
		try {
			iconBmp = BitmapFactory.decodeFile(filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iconBmp;
	}
}
