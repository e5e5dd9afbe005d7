/*
 * Turns system and app broadcasts into download work: connectivity changes are forwarded to
 * DownloadService with an isConnect flag, a wakeup starts the service, notification actions resume
 * or pause through DownloadManager, and the pager action opens the download screen. Shutdown
 * pauses each record from DownloadDatabase.loadCompleted, and a package-added broadcast reports
 * the install. The static openDownload builds a VIEW intent for a downloaded file, preferring the
 * MIME type from the file's extension, and starts it on the main thread.
 */
package com.veltetor.downloadprovider.downloads;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.veltetor.AppContext;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.download.ui.DownLoadPagerActivity;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.Logger;
import com.veltetor.utils.NetworkUtils2;

import java.io.File;
import java.util.List;

public class DownloadReceiver extends BroadcastReceiver {

	public static void openDownload(Context context, String filename, String mimeType) {
		if (TextUtils.isEmpty(filename)) {
			Log.v("DownloadManager", "filename is null or ''");
			return ;
		}

		if (!TextUtils.isEmpty(filename)) {
			String fileMimeType = null;
			// Requires a dot after the first character and text after the last dot, so "a.apk"
			// yields "apk" while ".hidden" and "file." are skipped and the caller's mimeType
			// stays.
			if (filename.indexOf(".") > 0 && !filename.endsWith(".")) {
				String extension = filename.substring(filename.lastIndexOf(".") + 1);

				fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			}
			// A type found from the extension overrides the mimeType passed in; when none is found
			// the caller's value is kept.
			if (!TextUtils.isEmpty(fileMimeType)) {
				mimeType = fileMimeType;
			}
		}

		// A string with a scheme, such as a content URI, is used as is; a bare path like
		// "/sdcard/a.apk" has no scheme and becomes a file URI.
		Uri contentUri = Uri.parse(filename);
		if (contentUri.getScheme() == null) {
			contentUri = Uri.fromFile(new File(filename));
		}
		Intent viewIntent = new Intent("android.intent.action.VIEW");
		viewIntent.setDataAndType(contentUri, mimeType);
		// NEW_TASK is needed because the context passed in may not be an Activity.
		viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// When posted to the main looper, startActivity runs later, outside this try block, so
			// the posted task catches its own ActivityNotFoundException.
			if (AppUtils.isOnMainThread()) {
				context.startActivity(viewIntent);
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (context != null && viewIntent != null) {
							try {
								context.startActivity(viewIntent);
							} catch (ActivityNotFoundException ex) {
								Log.d("DownloadManager", "no activity for " + viewIntent.getType(), ex);
							}
						}
					}
				});
			}
		} catch (ActivityNotFoundException ex) {
			Log.d("DownloadManager", "no activity for " + mimeType, ex);
		} catch (SecurityException se){
			Logger.verbose("DownloadManager", ""+se.getMessage());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (android.text.TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
			NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// isConnect is false both when the extra is missing and when the network reports not
			// connected.
			boolean isConnect = true;
			if (netInfo == null || !netInfo.isConnected()) {
				isConnect = false;
			}
			if (netInfo != null && !netInfo.isConnected()) {
				isConnect = false;
			}
			Intent i = new Intent(AppContext.getApplication(), DownloadService.class);
			i.putExtra("action", DownloadService.ACTION_NET_CONNECT);
			i.putExtra("isConnect", isConnect);
			AppContext.getAppInstance().startService(i);
		} else if (android.text.TextUtils.equals(action, "android.intent.action.DOWNLOAD_WAKEUP")) {
			startDownloadService(context);
		} else if (android.text.TextUtils.equals(action, "android.intent.action_START_DOWNLOAD_NOTIFY")) {
			// A resume request is dropped unless the network is available at the moment the
			// broadcast arrives.
			if (intent.hasExtra("downloadId")
					&& NetworkUtils2.isNetworkAvailable(true)) {
				DownloadManager.getInstance().resume(intent.getIntExtra("downloadId", -1));
			}
		} else if (android.text.TextUtils.equals(action, "android.intent.action_PAUSE_DOWNLOAD_NOTIFY")) {
			if (intent.hasExtra("downloadId")) {
				Logger.verbose("DownloadService", "Pause DownloadInfo ： ");
				DownloadManager.getInstance().pause(intent.getLongExtra("downloadId", -1));
			}
		} else if (TextUtils.equals(action, "android.intent.action_DOWNLOAD_PAGER_ACTIVITY")) {
			Intent i = new Intent(context.getApplicationContext(), DownLoadPagerActivity.class);
			i.putExtras(intent.getExtras());
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}else if (TextUtils.equals(action,"android.intent.action.ACTION_SHUTDOWN")) {
			List<Downloads> downloads = DownloadDatabase.loadCompleted();
			DownloadManager downloadManager = DownloadManager.getInstance();
			// An empty or missing list, or no manager, means there is nothing to pause.
			if (downloads == null || downloads.size() == 0 || downloadManager == null) {
				return;
			}
			// Each record from loadCompleted is paused through the manager by its _id.
			for (Downloads d : downloads) {
				downloadManager.pause(d._id);
			}
		} else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED)) {
			// For a "package:x.y" data URI the scheme-specific part is the package name "x.y".
			String pkg = intent.getData().getSchemeSpecificPart();
			InstallReporter.reportInstallFinished(pkg);
			// The pending marker is cleared only after the finished install has been reported.
			InstallReporter.clearInstallPending(pkg);
		}
	}

	private void startDownloadService(Context context) {
		context.startService(new Intent(context, DownloadService.class));
	}
}
