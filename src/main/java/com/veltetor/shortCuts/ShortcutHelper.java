/*
 * Builds and broadcasts legacy launcher INSTALL_SHORTCUT and UNINSTALL_SHORTCUT intents, and reads
 * the launcher's favorites table through a content provider to learn which shortcuts already
 * exist. The provider authority is found by scanning installed packages for a provider guarded by
 * a known launcher settings permission, and most queries build their URI from it;
 * existsShortcutWithTitle uses a fixed authority instead. Each query catches its exceptions and
 * closes its cursor, so callers get false or an empty list when the launcher cannot be read.
 * Install broadcasts set "duplicate" to false and carry either a bitmap or an icon resource.
 */
package com.veltetor.shortCuts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.StartBrowserActivity;
import com.veltetor.stats.StatsReporter;
import com.veltetor.AppContext;
import com.veltetor.utils.Logger;
import com.veltetor.utils.PackageUtil;
import com.veltetor.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

public class ShortcutHelper {

	/**
	 * Returns true when any favorites row has this title and an iconPackage equal to either this
	 * app's package or the package named by R.string.daohang_package_name. Any query failure is
	 * logged and reported as false, so a caller cannot tell "absent" from "unreadable".
	 */
	public static boolean existsShortcut(Context context, String title) {
		Cursor c = null;
		boolean exists = false;
		Uri CONTENT_URI = Uri.parse("content://" + getLauncherAuthority(context) + "/favorites?notify=true");
		try {
			// The four selection arguments pair with the two OR-ed clauses in order: title and own
			// package, then title and the second package.
			c = context.getContentResolver().query(CONTENT_URI, new String[] { "title", "iconPackage" }, "(title=? and iconPackage=?) or (title=? and iconPackage=?)", new String[] { title, PackageUtil.getPackageName(context), title, context.getString(R.string.daohang_package_name) }, null);
			if (c != null) {
				int count = c.getCount();
				if (count > 0) {
					exists = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				try {
					c.close();
				} catch (Exception e) {
				}
			}
		}
		return exists;
	}

	/**
	 * Collects the raw "intent" column of every favorites row matching title and packageName. The
	 * result is never null: it is empty when nothing matches, the cursor is null or the query
	 * throws.
	 */
	public static ArrayList<String> getShortcutIntents(Context context, String title, String packageName) {
		Cursor c = null;
		ArrayList<String> shortcutIntents = new ArrayList<String>();
		Uri CONTENT_URI = Uri.parse("content://" + getLauncherAuthority(context) + "/favorites?notify=true");
		try {
			c = context.getContentResolver().query(CONTENT_URI, new String[] { "title", "iconPackage", "intent" }, "title=? and iconPackage=?", new String[] { title, packageName }, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					// Column 2 is "intent", the third entry of the projection passed to query.
					shortcutIntents.add(c.getString(2));
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				try {
					c.close();
				} catch (Exception e) {
				}
			}
		}

		return shortcutIntents;
	}


	/**
	 * Walks installed packages, then each package's providers, then the three permission names,
	 * and returns the authority of the first provider whose read or write permission equals one of
	 * them. Returns null when no provider matches, and callers concatenate that result straight
	 * into their URI.
	 */
	public static String getLauncherAuthority(Context context) {
		String launcherPermission[] = new String[]{"com.android.launcher.permission.READ_SETTINGS", "com.huawei.android.launcher.permission.READ_SETTINGS", "com.oppo.launcher.permission.READ_SETTINGS"};

		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packages != null) {
			for (PackageInfo info : packages) {
				if (info.providers == null) continue;
				for (ProviderInfo provider : info.providers) {
					for (String permission : launcherPermission) {
						// Providers with neither a read nor a write permission can never match, so
						// they are skipped before any comparison.
						if (provider == null || (TextUtils.isEmpty(provider.readPermission) && TextUtils.isEmpty(provider.writePermission)))
							continue;
						if (TextUtils.equals(permission, provider.readPermission) ||
								TextUtils.equals(permission, provider.writePermission)) {
							return provider.authority;
						}
					}
				}
			}
		}
		return null;
	}
	/**
	 * 安装桌面快捷方式
	 *
	 * @param context
	 */
	public static void installBaiduShortcut(Context context) {
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(context, BaiduActivity.class);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_name));
		// With duplicate set to false, the launcher is asked not to add a second copy when one
		// with the same name and intent already exists.
		shortcutIntent.putExtra("duplicate", false);

		Parcelable iconResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_baidu_shortcut);

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconResource);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		context.sendBroadcast(shortcutIntent);
	}

	/**
	 * Does nothing, with no toast and no stats event, when the title is empty or the icon is null.
	 * It uses the application context rather than a caller's, so it can be called from download
	 * callbacks.
	 */
	static void installNavSiteShortcut(String title, String url, Bitmap icon, String id) {
		if (!TextUtils.isEmpty(title) && icon != null) {
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("navsite_from_shortcut", true);
			intent.putExtra("navsite_shortcut_link", url);
			intent.setClass(AppContext.getApplication(), BrowserActivity.class);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			shortcutIntent.putExtra("duplicate", false);
			// An empty id marks a locally defined site; any non-empty id sets isFromRemote to true
			// for BrowserActivity to read.
			if (TextUtils.isEmpty(id)) {
				intent.putExtra("isFromRemote", false);
			} else {
				intent.putExtra("isFromRemote", true);
			}

			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);

			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			AppContext.getApplication().sendBroadcast(shortcutIntent);

			// The stats event and toast follow the broadcast, and both fire whether or not the
			// launcher actually adds the shortcut.
			StatsReporter.onEvent(new String[]{"recommendpic_adddesk"});
			CustomToast.showResource(AppContext.getApplication(), R.string.add_nav_site_to_desktop);
		}

	}

	/**
	 * 删除桌面的快捷方式
	 *
	 * @param context
	 */
	public static void removeAppShortcut(Context context) {
		// The uninstall broadcast names the shortcut by title plus target intent, so this intent's
		// component, action, category and flags have to describe the shortcut being removed.
		Intent shortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		ComponentName comp = new ComponentName(context, BrowserActivity.class);
		intent.setComponent(comp);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcutIntent.putExtra("duplicate", false);
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		context.sendBroadcast(shortcutIntent);
	}

	public static void removeSearchShortcut(Context context) {
		Intent shortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		// The data URI and the searchShorcut extra are part of the intent that identifies the
		// shortcut to remove.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.baidu.com/s?from=1749b"));
		intent.setClass(context, BrowserActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("searchShorcut", true);

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_name));
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_baidu_shortcut);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		context.sendBroadcast(shortcutIntent);
	}

	/**
	 * 删除旧的快捷方式
	 *
	 * @param context
	 * @param className
	 */
	public static void removeShortcutForClass(Context context, String className) {
		// Targets a class by name rather than by Class object, so a shortcut can be described even
		// when that class is given only as a string.
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(PackageUtil.getPackageName(context), className);
		intent.putExtra("searchShorcut", true);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.shortcut_name));
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_baidu_shortcut);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		context.sendBroadcast(shortcut);
	}

	/**
	 * 安装桌面快捷方式
	 *
	 * @param context
	 */
	public static void addAppShortcut(Context context) {
		// Both the channel check and the title lookup have to pass; a suppressed channel never
		// queries the launcher at all.
		boolean needAddShortcut = !isShortcutSuppressed(context);
		String appName = context.getString(R.string.app_name);
		// The existence check looks only at the title, so any favorite labelled with the app name,
		// whatever it launches, stops the install.
		if (needAddShortcut && existsShortcutWithTitle(context, appName)) {
			Logger.warn("shortcut", "桌面快捷方式已经存在");
			needAddShortcut = false;
		} else if (needAddShortcut) {
			Logger.warn("shortcut", "桌面快捷方式不存在");
		}

		if (needAddShortcut) {
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

			Intent intent = new Intent(Intent.ACTION_MAIN);
			// The new shortcut launches StartBrowserActivity, unlike the BrowserActivity intent
			// that removeAppShortcut describes.
			ComponentName comp = new ComponentName(context, StartBrowserActivity.class);
			intent.setComponent(comp);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
			shortcutIntent.putExtra("duplicate", false);

			Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			context.sendBroadcast(shortcutIntent);
		}
	}

	public static boolean existsShortcutWithTitle(Context context, String title) {
		Cursor c = null;
		boolean exists = false;
		try {
			// This lookup queries a fixed authority instead of getLauncherAuthority, so on
			// launchers with another authority the query fails and the method returns false.
			Uri CONTENT_URI = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
			// A null projection returns all columns; only the row count is used.
			c = context.getContentResolver().query(CONTENT_URI, null, "title=?", new String[]{title}, null);
			if (c != null) {
				int count = c.getCount();
				if (count > 0) {
					exists = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return exists;
	}

	/**
	 * Matching is by substring: with channel "ab" and a NO_SHORTCUT value of "ab,cd", indexOf
	 * returns 0 and the channel is suppressed. Any exception while reading meta-data leaves the
	 * result false, so shortcuts are then allowed.
	 */
	public static boolean isShortcutSuppressed(Context context) {
		boolean suppressed = false;
		try {
			String currentChannel = PackageUtil.getMetaDataString(context, "UMENG_CHANNEL");
			String channelWithoutShortcut = PackageUtil.getMetaDataString(context, "NO_SHORTCUT");
			suppressed = channelWithoutShortcut.indexOf(currentChannel) != -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return suppressed;
	}

	/**
	 * Linear scan of all installed packages; a null packageName never matches and yields false.
	 */
	public static boolean isPackageInstalled(Context context, final String packageName) {
		boolean packageInstalled = false;
		List<PackageInfo> packageList = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo packageInfo : packageList) {
			String installedPackageName = packageInfo.packageName;
			if (packageName != null && TextUtils.equals(packageName, installedPackageName)) {
				packageInstalled = true;
				break;
			}
		}
		return packageInstalled;
	}
}
