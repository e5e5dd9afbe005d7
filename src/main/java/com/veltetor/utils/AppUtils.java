/*
 * Static helpers for the app shell: two click-debounce checks, process and foreground checks
 * through ActivityManager, Chinese download-count text, unit-scaled file sizes, a text dump of
 * build and SDK resource settings, and opening BrowserActivity. exitApp always finishes the
 * activity. It kills the process only when the kill_my_process_flag preference is set. Each click
 * check keeps its own static timestamp. Every caller in the process shares that timestamp, so a
 * debounce window is global and not tied to one view.
 */
package com.veltetor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.veltetor.BrowserActivity;
import com.veltetor.BuildInfo;
import com.veltetor.R;
import com.veltetor.AppContext;

import java.util.List;
import java.util.Map;

public class AppUtils {
	/**
	 * Time in ms of the last click that isFastRepeatClick accepted. 0 means no click has been
	 * accepted yet.
	 */
	private static long lastClickTime = 0L;
	/**
	 * Kept apart from lastClickTime, so isRepeatClick and isFastRepeatClick never reset each
	 * other's window.
	 */
	private static long lastRepeatCheckTime = 0L;
	/**
	 * No-op; calling it has no effect.
	 */
	@Deprecated
	public static final void handleDeprecatedClick(Activity context, Boolean fromClick, View view) {
    }
    
	
	public static void exitApp(Activity context) {
		finishAndKillProcess(context);
    }
    
    private static void finishAndKillProcess(Activity context) {
		// The activity is finished in every case; the kill below is optional.
		context.finish();
        if (PreferenceHelper.getBoolean2("kill_my_process_flag", false)) {
            // Exit preparation and the flag reset run before killProcess, because nothing after it
            // runs in this process. The next exit finishes without killing unless the flag is set
            // again.
            com.veltetor.ProcessExitHelper.getInstance().prepareForExit();
            PreferenceHelper.putBooleanCommit("kill_my_process_flag", false);
            android.os.Process.killProcess( android.os.Process.myPid()  );
		} 
	}
	/**
     * 快速连续点击控制
     * 0~1000毫秒不可连续点击
     */
    public static boolean isFastRepeatClick() {
        long nowTime = System.currentTimeMillis();
        boolean isRepeatClick = false;
        // A click is a repeat only if the last accepted click lies strictly inside the past 1000
        // ms. Example: if 5000 was accepted, a click at 5600 is a repeat and 5000 stays stored. A
        // click at 6000 is not a repeat and becomes the new reference. A stored time at or after
        // now (clock moved back) also counts as not repeated.
        if( lastClickTime < nowTime - 0 && lastClickTime > nowTime - 1000 )
        {
            isRepeatClick = true;
        }
        else
        {
            lastClickTime = nowTime;
        }
        
        return isRepeatClick;
    }

	public static boolean isRepeatClick(long elapseTime) {
        long nowTime = System.currentTimeMillis();
        boolean isRepeatClick = false;
        // Same rule with a window chosen by the caller. With elapseTime 0 or less, nothing is ever
        // a repeat.
        if( lastRepeatCheckTime < nowTime - 0 && lastRepeatCheckTime > nowTime - elapseTime )
        {
            isRepeatClick = true;
        }
        else
        {
        	lastRepeatCheckTime = nowTime;
        }
        
        return isRepeatClick;
    }

	public static boolean isAppInBackground(Context mContext) {
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list is treated as background.
		if (appProcesses == null)
			return true;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (TextUtils.equals(appProcess.processName, mContext.getPackageName())) {
				// Foreground needs both the system importance and the app's own ProcessState flag;
				// if either fails, the result is background. Only the first entry named like the
				// package is checked.
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && ProcessState.getInstance().isForeground()) {
					return false;
				} else {
					return true;
				}
			}
		}
		// If no process entry has the package name, the result is also background.
		return true;
	}
	
	/**
	 * 判断某个界面是否在前台
	 * 
	 * @param component
	 *            某个界面
	 */
	public static boolean isTopActivity(ComponentName component) {
		if (component != null) {
			ActivityManager am = (ActivityManager) AppContext.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
			// Only the most recent task is fetched. Its top activity must equal component for the
			// result to be true.
			List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
			if (runningTaskInfo != null && runningTaskInfo.size() > 0) {
				ComponentName cn = runningTaskInfo.get(0).topActivity;
				if (component.equals(cn)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean isOnMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }
	
	public static boolean isMainProcess(Context cxt) {
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null && mActivityManager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                // The calling process is found by pid. If it is not listed, processName stays
                // empty and the result is false.
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                    break;
                }
            }
        }
        // The main process's name equals the package name; processes started under another name
        // return false.
        return TextUtils.equals(processName, cxt.getPackageName());
    }
	
	public static CharSequence formatDownloadCount(String count) {
		// A null or empty count gives "0下载".
		if (TextUtils.isEmpty(count)) {
			return "0下载";
		}
		int size = count.length();
		// Five digits keep one decimal of 万: "12345" → 1.2345 → "1.2万下载".
		if (size == 5) {
			float countInt = Float.parseFloat(count);
			String aString = String.format("%.1f", countInt / 10000);
			return aString + "万下载";
		} else if (size > 4 && size < 9) {
			// Six to eight digits truncate to whole 万: "1234567" → 123 → "123万下载". Non-numeric
			// input here, or in the five-digit case, throws NumberFormatException.
			int numWan = Integer.parseInt(count) / 10000;
			return numWan + "万下载";
		}
		else if (size == 9) {
			// 亿
			char[] tmp = count.toCharArray();
			// Nine digits take the first two digits as 亿 with one decimal, truncated and not
			// rounded: "123456789" → "1.2亿下载". Ten or more digits drop the last eight:
			// "1234567890" → "12亿下载".
			return tmp[0] + "." + tmp[1] + "亿下载";
		}
		else if (size >= 10) {
			// 亿
			return count.substring(0, size - 8) + "亿下载";

		}
		else {
			// Up to four characters are shown unchanged, e.g. "1234下载".
			return count + "下载";
		}
	}
	
	@SuppressLint("StringFormatInvalid")
	public static String formatFileSize(Context cxt, long filesize) {
        // Without a context no resources can be read, so an empty string is returned.
        if (cxt == null) {
            return "";
        }
        StringBuilder fileSizeString;
        final float kilo = 1024.0f;
        float kiloByte = filesize;
        int resId = R.string.byteShort;
        // Each step divides by 1024 and moves one unit up, stopping at petabytes. Example: 1536 →
        // 1.5 with kilobyteShort, and 5368709120 → 5.0 with gigabyteShort. Sizes at or above 1024
        // PB stay in petabytes with a larger number.
        if (kiloByte >= kilo) {
            kiloByte /= kilo;
            resId = R.string.kilobyteShort;
        }
        if (kiloByte >= kilo) {
            kiloByte /= kilo;
            resId = R.string.megabyteShort;
        }
        if (kiloByte >= kilo) {
            kiloByte /= kilo;
            resId = R.string.gigabyteShort;
        }
        if (kiloByte >= kilo) {
            kiloByte /= kilo;
            resId = R.string.terabyteShort;
        }
        if (kiloByte >= kilo) {
            kiloByte /= kilo;
            resId = R.string.petabyteShort;
        }
        // The size is formatted with one decimal; fileSizeSuffix then combines that number with
        // the unit string.
        fileSizeString = new StringBuilder(String.format("%.1f", kiloByte));
        String suffix = cxt.getResources().getString(R.string.fileSizeSuffix, fileSizeString.toString(), cxt.getString(resId));
        return suffix;
    }
	
	public static String formatDownloadSize(String filesize) {
	    // A value the parser yields as zero or below produces the unknown-size string in place of
	    // a formatted size.
	    long size = NumberParser.parseLong(filesize);
	    if (size > 0) {
	        return formatFileSize(AppContext.getApplication(), size);
	    } else {
	        return AppContext.getApplication().getString(R.string.download_file_size_unknown);
	    }
	}
	
	/**
	 * Builds multi-line text: every BUILD_INFO entry first, then SDK resource values grouped under
	 * headers, each written as "key = value ; ".
	 */
	public static String buildConfigDump(){
		StringBuilder sb = new StringBuilder();
		sb.append(" ======== build config ======= \n");
		for(Map.Entry<String, String> info: BuildInfo.BUILD_INFO.entrySet()){
			sb.append(info.getKey()).append(" = ")
			.append(info.getValue()).append(" ; \n");
		}
		
		sb.append("\n ======= baidu_mob_ad ======= \n");
		sb.append("ad_id").append(" = ")
		.append(AppContext.getApplication().getString(R.string.baidu_mob_ad_id)).append(" ; \n");
		sb.append("baidu_toutiao_small_img_id").append(" = ")
		.append(AppContext.getApplication().getString(R.string.baidu_toutiao_small_img_id)).append(" ; \n");
		sb.append("baidu_toutiao_big_img_id").append(" = ")
		.append(AppContext.getApplication().getString(R.string.baidu_toutiao_big_img_id)).append(" ; \n");
		sb.append("baidu_video_big_img_id").append(" = ")
		.append(AppContext.getApplication().getString(R.string.baidu_video_big_img_id)).append(" ; \n");
		sb.append("baidu_default_small_img_id").append(" = ")
		.append(AppContext.getApplication().getString(R.string.baidu_default_small_img_id)).append(" ; \n");
		sb.append("baidu_default_big_img_id").append(" = ")
		.append(AppContext.getApplication().getString(R.string.baidu_default_big_img_id)).append(" ; \n");
		
		sb.append("\n ======= 头条联盟广告 ======= \n");
		sb.append("sns_app_id").append(" = ")
		.append(AppContext.getApplication().getString(R.string.sns_app_id)).append(" ; \n");
		sb.append("sns_ad_id").append(" = ")
		.append(AppContext.getApplication().getString(R.string.sns_ad_id)).append(" ; \n");
		
		sb.append("\n ======= feedback ======= \n");
		sb.append("feedback_app_key").append(" = ")
		.append(AppContext.getApplication().getString(R.string.feedback_app_key)).append(" ; \n");
		sb.append("feedback_app_id").append(" = ")
		.append(AppContext.getApplication().getString(R.string.feedback_app_id)).append(" ; \n");
		
		sb.append("\n ======= push ======= \n");
		sb.append("mi_push_id").append(" = ")
		.append(AppContext.getApplication().getString(R.string.mi_push_id)).append(" ; \n");
		sb.append("mi_push_key").append(" = ")
		.append(AppContext.getApplication().getString(R.string.mi_push_key)).append(" ; \n");
		
		sb.append("\n ======= app_update ======= \n");
		sb.append("app_update_key").append(" = ")
		.append(AppContext.getApplication().getString(R.string.app_update_key)).append(" ; \n");
		
		sb.append("\n ======= fifty_bang ======= \n");
		sb.append("fifty_bang_project_name").append(" = ")
		.append(AppContext.getApplication().getString(R.string.fifty_bang_project_name)).append(" ; \n");
		sb.append("fifty_bang_app_key").append(" = ")
		.append(AppContext.getApplication().getString(R.string.fifty_bang_app_key)).append(" ; \n");
		
		return sb.toString();
	}
	
	/**
	 * 使用浏览器打开指定网站
	 * @param ctx
	 * @param url
	 */
	public static void openWebPage(Context ctx, String url){
		// Explicit intent to BrowserActivity with the "open_web_page" action. No
		// FLAG_ACTIVITY_NEW_TASK is added, so ctx needs to be an Activity.
		Intent intent = new Intent(ctx, BrowserActivity.class);
		intent.setData(Uri.parse(url));
		intent.setAction("open_web_page");
        ctx.startActivity(intent);
	}
}
