/*
 * Static helpers that turn a DownloadTask into display text (date, name, sizes, percent, speed),
 * choose its list icon, open its file with a matching app, delete task files on a background
 * thread and map a status code to an error message. Most text and number helpers return an empty
 * string or 0 for a null task instead of throwing. When openFile finds the file missing, it shows
 * a dialog whose confirm button restarts the download through DownloadManager. File-type decisions
 * rest on name suffix tests, partly through getFileCategory's numeric categories.
 */
package com.veltetor.download.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.downloadprovider.downloads.DownloadManager;
import com.veltetor.downloadprovider.downloads.DownloadTask;
import com.veltetor.utils.ImageLoadUtil;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 下载工具类,主要提供下载相关的工具方法.
 */
public class DownloadUtils {
	
	/**
	 * formatDate passes lastMod to new Date, which reads it as milliseconds since the epoch. The
	 * pattern keeps only the day, in the default time zone.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	public static String formatDate(DownloadTask task) {
		String ret = "";
		
		if(task != null) {
			Date date = new Date(task.lastMod);
			ret = dateFormat.format(date);
		}
		
		return ret;
	}
	
	/**
	 * Prefers the title. When the title is null or empty, the method falls back to the URI text
	 * after the last slash, so x/y/b.zip gives b.zip. With no slash, or only one at index 0, the
	 * whole URI is returned, and a null URI returns null.
	 */
	public static String getFileName(DownloadTask task) {
		String fileName = "";
		
		if(task != null) {
			fileName = task.title;
			if(TextUtils.isEmpty(fileName)){
				String uri = task.uri;
				fileName = uri;
				if(uri != null) {
					int index = uri.lastIndexOf("/");
					if(index > 0) {
						fileName = uri.substring(index + 1);
					}
				}
			}
		}
		return fileName;
	}
	
	/**
	 * A total of 0 or less is shown as "-- B" after the slash. A negative currentBytes returns an
	 * empty string rather than a partial text.
	 */
	public static String getSizeText(Context context,DownloadTask task) {
		String result = "";
		if(task != null && task.currentBytes >= 0) {
			result = android.text.format.Formatter.formatFileSize(context, task.currentBytes) + "/" + (task.totalBytes<=0 ? "-- B" : android.text.format.Formatter.formatFileSize(context, task.totalBytes));
		}
		
		return result;
	}
	
	/**
	 * Both counts must be non-negative, or the result is empty, even though only the total is
	 * shown.
	 */
	public static String getTotalSizeText(Context context,DownloadTask task) {
		String result = "";
		if(task != null && task.totalBytes >= 0 && task.currentBytes >= 0) {
			result = android.text.format.Formatter.formatFileSize(context, task.totalBytes);
		}
		return result;
	}
	
	/**
	 * The result is a truncated integer percent: 333 of 1000 bytes gives 33. The multiplication by
	 * 100.0 happens in double, so it cannot overflow long.
	 */
	public static int getProgressPercent(DownloadTask task) {
		int ret = 0;
		
		if(task != null) {
			// A download counts as done only when both counts are equal and positive. A zero or
			// unknown total gives 0.
			if(task.totalBytes == task.currentBytes && task.totalBytes > 0) {
				return 100;
			} else if(task.totalBytes > 0) {
				ret = (int) (task.currentBytes * 100.0 / task.totalBytes);
			}
		}
		return ret;
	}
	
	/**
	 * A speed of 0 or less shows the download_progress_unknown string. Any other speed is
	 * formatted with the application context and gets a /S suffix, so callers need no context of
	 * their own.
	 */
	public static String getSpeedText(long speed) {
		return speed > 0 ? android.text.format.Formatter.formatFileSize(AppContext.getApplication(), speed)+"/S" : AppContext.getApplication().getString(R.string.download_progress_unknown);
	}
	
	/**
	 * Keeps the task id and status in view tags and redraws only when either tag is missing or
	 * differs, so a reused row showing the same task in the same state is left alone. The .apk
	 * test uses the local path when set, else getFileName. Only category 1, the installer group of
	 * getFileCategory, loads the real app icon through ImageLoadUtil. Other names fall back to
	 * MIME-prefix icons, and a null MIME type gets the generic icon.
	 */
	public static void setFileIcon(Context context,final ImageView fileIconView,int fileCategory, final DownloadTask task) {
		if(fileIconView != null && task != null) {
			if(fileIconView.getTag(R.id.download_id_tag) == null 
					|| fileIconView.getTag(R.id.download_status_tag) == null 
					|| (Long)fileIconView.getTag(R.id.download_id_tag) != task.downloadId 
					|| (Integer)fileIconView.getTag(R.id.download_status_tag) != task.status){
				String fileName;
				if(!TextUtils.isEmpty(task.dataPath)) {
					fileName = task.dataPath;
				} else {
					fileName = getFileName(task);
				}
				// Tags are stored before the icon is chosen, so the next call for the same id and
				// status returns without redrawing.
				fileIconView.setTag(R.id.download_id_tag, Long.valueOf(task.downloadId));
				fileIconView.setTag(R.id.download_status_tag, Integer.valueOf(task.status));
				if(!TextUtils.isEmpty(fileName) && fileName.toLowerCase().trim().endsWith(".apk")) {
					if(1 == fileCategory) {
						ImageLoadUtil.getInstance(context).displayApkIcon(fileName, fileIconView);
					} else {
						fileIconView.setImageResource(R.drawable.apk_icon_01);
					}
				} else {
					String mimeType = task.mimetype;
					if(mimeType != null) {
						// Locale.US keeps the lowercasing independent of the device language, for
						// example the Turkish dotless i.
						String lowwerMimeType = mimeType.toLowerCase(Locale.US);
						if(lowwerMimeType.startsWith("image/")) {
							fileIconView.setImageResource(R.drawable.apk_icon_02);
						} else if(lowwerMimeType.startsWith("audio/")) {
							fileIconView.setImageResource(R.drawable.apk_icon_04);
						} else if(lowwerMimeType.startsWith("video/")) {
							fileIconView.setImageResource(R.drawable.apk_icon_03);
						} else if(lowwerMimeType.startsWith("text/") || lowwerMimeType.equalsIgnoreCase("application/txt")) {
							fileIconView.setImageResource(R.drawable.apk_icon_05);
						} else if(lowwerMimeType.equalsIgnoreCase("application/vnd.android.package-archive")) {
							fileIconView.setImageResource(R.drawable.apk_icon_01);
						} else {
							fileIconView.setImageResource(R.drawable.apk_icon_06);
						}
					} else {
						fileIconView.setImageResource(R.drawable.apk_icon_06);
					}
				}
			}
			
		}
	}
	
	/**
	 * Returns at once and does the work on a new thread. A null or empty list starts no thread.
	 * The worker reads the caller's list, so the caller should not change it meanwhile.
	 */
	public static void deleteFiles(final List<DownloadTask> tasks,final boolean shouldDeleteLocal) {
		if(tasks != null && tasks.size() != 0){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					List<String> scanFiles = new ArrayList<String>();
					List<String> mimeTypes = new ArrayList<String>();
					for(int i=0;i<tasks.size();i++){
						DownloadTask task = tasks.get(i);
						if(!TextUtils.isEmpty(task.dataPath)){
							// Paths and MIME types are added in pairs, so both arrays hold the
							// same index for each file.
							scanFiles.add(task.dataPath);
							mimeTypes.add(task.mimetype);
						}
						
						if(shouldDeleteLocal){
							DownloadHelpers.deleteLocalFile(task.dataPath);
						}
					}
					// The collected paths go to scanMediaFiles in one call, and only when local
					// files were deleted.
					if(shouldDeleteLocal){
						DownloadHelpers.scanMediaFiles(AppContext.getApplication(),scanFiles.toArray(new String[scanFiles.size()]),mimeTypes.toArray(new String[mimeTypes.size()]));
					}
				}
			}).start();
		}
	}
	
	/**
	 * 打开下载的文件.
	 * @param activity
	 * @param task
	 */
	public static void openFile(final Activity activity,DownloadTask task){
		// A null task, an empty path or a finishing activity does nothing.
		if(task != null && !TextUtils.isEmpty(task.dataPath)){
			if(!activity.isFinishing()){
				Uri uri = Uri.fromFile(new File(task.dataPath));
				String filePath = uri.toString();
				try {
					// Opening a read descriptor and closing it at once checks that the file can be
					// opened. FileNotFoundException shows the retry dialog for this download and
					// stops. Other IO errors are passed over, and opening goes on.
					ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(uri, "r");
					pfd.close();
				} catch (FileNotFoundException e) {
					showErrorDialog(activity,task.downloadId,activity.getString(R.string.dialog_file_missing_body));
					return;
				}catch (IOException ex) {
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				// The type is chosen by the URI string's suffix, which is case-sensitive, so x.APK
				// falls through to the later branches.
				if (filePath.endsWith(".apk")) {
					intent.setDataAndType(uri,"application/vnd.android.package-archive");
				} else if (filePath.endsWith(".swf") || filePath.endsWith(".mmf") || filePath.endsWith(".amr")
						|| filePath.endsWith(".isf")) {
					// These four suffixes get the no-application toast without any app being
					// tried.
					CustomToast.createToastFromResource(activity,R.string.download_no_application_title,
					    Toast.LENGTH_LONG).show();
					return;
				} else {
					int fileCategory = DownloadUtils.getFileCategory(new File(task.dataPath));
					if (filePath.endsWith(".txt") || filePath.endsWith(".csv")) {
						intent.setDataAndType(uri, "text/plain");
					} else if (filePath.endsWith(".doc") || filePath.endsWith(".docx")) {
						intent.setDataAndType(uri, "application/msword");
					} else if (filePath.endsWith(".ppt") || filePath.endsWith(".pptx")) {
						intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
					} else if (filePath.endsWith(".xls") || filePath.endsWith(".xlsx")) {
						intent.setDataAndType(uri, "application/vnd.ms-excel");
					} else if (filePath.endsWith(".ppt")) {
						intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
					} else if (fileCategory == 3) {
						intent.setDataAndType(uri, "video/*");
					}else {
						// Any other file uses the task's stored MIME type as given.
						intent.setDataAndType(uri, task.mimetype);
					}
				}

				// FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the URI. When no app
				// handles the intent, ActivityNotFoundException gives the same toast as the
				// unsupported suffixes.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					CustomToast.createToastFromResource(activity,R.string.download_no_application_title,
					    Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	public static void showErrorDialog(final Activity activity, final long downloadId,String errorMessage) {
		showRetryDialog(activity, downloadId, errorMessage,false);
	}
	
	/**
	 * The dialog is shown first, and its text and listeners are set afterwards. Confirm dismisses
	 * it and restarts downloadId through DownloadManager, then opens the float window only when
	 * showFloatItem is true. Cancel only dismisses. showErrorDialog is this call with
	 * showFloatItem false.
	 */
	public static void showRetryDialog(final Activity activity, final long downloadId,String errorMessage, final boolean showFloatItem) {
			final CustomDialog customDialog=new CustomDialog(activity);
			customDialog.show();
			customDialog.setMessage(errorMessage);
			customDialog.setOkText(R.string.download_again);
			customDialog.setCancelText(R.string.no);
			customDialog.setOnOkClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					customDialog.dismiss();
					DownloadManager.getInstance().restart(downloadId);
					if(showFloatItem) {
						DownloadHelpers.showFloatWindow(activity);
					}
				}

			});
			customDialog.setOnCancelClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					customDialog.dismiss();
				}
			});
	}
	
	/**
	 * For codes 488 and 498 the text also depends on isOnExternalStorage, which is false for a
	 * null task. Any code without its own case, including the null-task value, gets
	 * dialog_failed_body.
	 */
	public static String getErrorMessage(DownloadTask task){
		String errorMsg;
		// 按下载状态码选择错误提示, 任务为空时按 491 处理
		int status = task != null ? task.status : 491;
		switch (status) {
        case 488:
        	errorMsg = isOnExternalStorage(task) ? AppContext.getApplication().getString(R.string.dialog_file_already_exists) : AppContext.getApplication().getString(R.string.dialog_failed_body);
            break;

        case 498:
        	errorMsg = isOnExternalStorage(task) ? AppContext.getApplication().getString(R.string.dialog_insufficient_space_on_external)
                    : AppContext.getApplication().getString(R.string.dialog_insufficient_space_on_cache);
            break;

        case 489:
        	errorMsg = AppContext.getApplication().getString(R.string.dialog_cannot_resume);
            break;

        case 499:
        	errorMsg = AppContext.getApplication().getString(R.string.dialog_media_not_found);
            break;

        default:
        	errorMsg = AppContext.getApplication().getString(R.string.dialog_failed_body);
            break;
    }
		return errorMsg;
	}
	
	/**
	 * True only when the path is non-null and starts with the external storage directory path.
	 * Uri.fromFile yields the file scheme, so the scheme check passes for any path.
	 */
	public static boolean isOnExternalStorage(DownloadTask task){
		boolean isOnExternalStorage = false;
		if(task != null && task.dataPath != null){
			Uri fileUri = Uri.fromFile(new File(task.dataPath));
			if(TextUtils.equals(fileUri.getScheme(),ContentResolver.SCHEME_FILE)){
				isOnExternalStorage = fileUri.getPath().startsWith(Environment.getExternalStorageDirectory().getPath());
			}
		}
		
		return isOnExternalStorage;
	}
	
	/**
	 * 通知媒体库扫描源文件及同目录下目标文件名对应的路径
	 * @param filePath 源文件路径
	 * @param targetFileName 目标文件名
	 */
	public static void copyFile(String filePath,String targetFileName){
		// The target is the source's directory plus targetFileName: a/b/c.txt with d.txt scans
		// a/b/c.txt and a/b/d.txt. The MIME type array is passed as null.
		if(!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(targetFileName)){
			String targetPath = filePath.substring(0, filePath.lastIndexOf("/"));
			targetPath = targetPath + "/" + targetFileName;
			DownloadHelpers.scanMediaFiles(AppContext.getApplication(),new String[]{filePath,targetPath},null);
		}
	}
	
    /**
	 * 判断文件类型
	 * 
	 * @param checkFile 要判断的文件
	 * @return 1 安装包, 2 图片, 3 视频, 4 音频, 5 文档, 6 其他
	 */
	public static int getFileCategory(File checkFile){
		// Starts at 6, the "other" group, which is returned for a null file or a name that matches
		// nothing. The groups are tested in the order apk, image, video, audio, document, and the
		// first lowercased suffix match wins. For example, clip.MKV becomes clip.mkv and returns
		// 3.
		int resultMode = 6;
		if(checkFile == null){
			return resultMode;
		}
		String[] imgStrTypes = ".bmp/.jpg/.jpeg/.png/.gif/.tif/.tiff/.psd".split("/");
		String[] videoStrTypes = ".avi/.rmvb/.rm/.asf/.divx/.mpg/.mpeg/.mpe/.wmv/.mp4/.mkv/.vob/.mov".split("/");
		String[] audioStrTypes = ".mp3/.wma/.aac/.ac3/.ogg/.flac/.ape/.m4a/.amr/.wav/.pcm/.midi/.mid/.mka/.mpc/.cda/.voc/.aif/.svx/.snd/.vqf".split("/");
		String[] officeStrTypes = ".txt/.doc/.docx/.ppt/.pptx/.xls/.xlsx/.csv/.pdf".split("/");
		if (checkFile.getName().toLowerCase().endsWith(".apk")) {
			return 1;
		}
		for(String type:imgStrTypes){
			if (checkFile.getName().toLowerCase().endsWith(type)) {
				return 2;
			}
		}
		for(String type:videoStrTypes){
			if (checkFile.getName().toLowerCase().endsWith(type)) {
				return 3;
			}
		}
		for(String type:audioStrTypes){
			if (checkFile.getName().toLowerCase().endsWith(type)) {
				return 4;
			}
		}
		for(String type:officeStrTypes){
			if (checkFile.getName().toLowerCase().endsWith(type)) {
				return 5;
			}
		}
		return resultMode;
	}
    
}
