/*
 * Supports prompting the user to make this browser the default. A browser counts as default when
 * its package owns a preferred-activity filter for http among the BROWSABLE handlers of a probe
 * URL; the first match gives the default package. recordLaunch counts launches per calendar month
 * in preferences. showDefaultBrowserTooltipIfNeeded first records the launch on a background
 * thread. It then sends message 1 to the caller's handler if this app isn't the default and either
 * the month's third launch is reached or the tooltip flag is set.
 */
package com.veltetor.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.veltetor.AppContext;
import com.veltetor.stats.StatsReporter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 默认浏览器设置引导
 */
public class DefaultBrowserHelper {

    /**
     * 打开默认浏览器选择器
     *
     * @param ctx
     */

    public static void openDefaultBrowserChooser(Context ctx) {
        //上报统计
        StatsReporter.report(new String[]{"popEventSetDefault"});
        // The stat is reported before the attempt, so it counts even when the chooser cannot open.
        // The intent targets the platform ResolverActivity explicitly, and any failure shows a
        // toast.
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.putExtra("set_browser_congratulation", "set_browser_congratulation");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(Uri.parse("http://m.browser.example/?DEFAULT_BROWSER_URL"));
            intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
            ctx.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(ctx, "你的手机无法设置", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 获取默认浏览器包名
     */
    public static String getDefaultBrowserPackage(Context ctx) {
        String packageName = "";
        // Only the first match is used. With no preferred browser the result is "".
        Iterator<ResolveInfo> iterator = getBrowserResolveInfos(ctx).iterator();
        if (iterator.hasNext()) {
            ResolveInfo result = iterator.next();
            if (result != null) {
                packageName = result.activityInfo.packageName;
            }
        }
        return packageName;
    }

    /**
     * 获取系统中被设为首选的浏览器信息
     *
     * @param ctx
     */
    public static ArrayList<ResolveInfo> getBrowserResolveInfos(Context ctx) {
        ArrayList<ResolveInfo> resolveInfos = new ArrayList<>();
        PackageManager pm = ctx.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://m.browser.example/?DEFAULT_BROWSER_URL"));
        try {
            // The candidates are all activities that handle a BROWSABLE view of the probe http
            // URL.
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            if (list != null) {
                ArrayList<ComponentName> prefActList = new ArrayList<>();
                ArrayList<IntentFilter> intentList = new ArrayList<>();
                for (ResolveInfo candidate : list) {
                    // The preferred-activity filters of the candidate's package are gathered into
                    // intentList. A candidate is added once for each filter that has the BROWSABLE
                    // or DEFAULT category and the http scheme, so the result can hold duplicates.
                    pm.getPreferredActivities(intentList, prefActList, candidate.activityInfo.packageName);
                    for (IntentFilter filter : intentList) {
                        if (filter.hasCategory(Intent.CATEGORY_BROWSABLE)
                                || filter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                            if (filter.hasDataScheme("http")) {
                                resolveInfos.add(candidate);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On failure, the entries gathered so far are returned.
            e.printStackTrace();
        }
        return resolveInfos;
    }

    /**
     * 是否未设置默认浏览器
     *
     * @param ctx
     * @return true 未设置默认浏览器，false 已设置默认浏览器
     */
    public static boolean hasNoBrowsers(Context ctx) {
        Iterator<ResolveInfo> iterator = getBrowserResolveInfos(ctx).iterator();
        // True when the list is empty, meaning no preferred http browser is recorded.
        return iterator == null || !iterator.hasNext();
    }

    /**
     * 判断本浏览器是否为默认浏览器
     *
     * @param ctx
     */
    public static boolean isDefaultBrowser(Context ctx) {
        String selfPkg = PackageUtil.getPackageName(ctx);
        String defaultBrowserPkg = getDefaultBrowserPackage(ctx);
        // With no default set, "" is compared, so the result is false for a non-empty own package
        // name.
        return TextUtils.equals(selfPkg, defaultBrowserPkg);
    }

    /**
     * 启动时判断是否需要提示默认浏览器设置引导，同一个月内累计启动3次，需要引导浏览设为默认浏览器
     */
    public static boolean isLaunchCountThreeThisMonth() {
        long preLaunchDate = PreferenceHelper.getLong2("previous_launch_date", 0);
        Date previousDate = new Date(preLaunchDate);
        Date newDate = new Date();
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(previousDate);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(newDate);

        // A stored date of 0 (no launch yet) maps to 1970, which is never the current month.
        boolean isSameMonth = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        int launchCountPerMonth = PreferenceHelper.getInt2("launch_counter_per_month", 0);

        // The count must be exactly 3, so the fourth and later launches in a month return false.
        // When called from showDefaultBrowserTooltipIfNeeded, recordLaunch has just stored the
        // current time, so only the count decides.
        return isSameMonth && launchCountPerMonth == 3;
    }

    /**
     * 打开指定app的设置界面
     *
     * @param context
     * @param packageName
     * @param requestCode
     */
    public static void openAppDetailsForResult(Activity context, String packageName, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);
        // There is no try/catch here, unlike openAppSettings, so an ActivityNotFoundException
        // reaches the caller.
        context.startActivityForResult(intent, requestCode);
    }


    /**
     * 打开本应用的详情设置界面
     *
     * @param context
     * @param requestCode
     */
    public static void openAppSettings(Activity context, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        Uri uri = Uri.fromParts("package", context.getPackageName(), null);

        intent.setData(uri);

        try {
            context.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void setTooltipShown() {
        // Stays true until clearTooltipShown. While it is set, each qualifying launch keeps
        // signalling the tooltip.
        PreferenceHelper.putBoolean2("is_tooltip_shown_and_not_dismissed_by_user", true);
    }

    public static void clearTooltipShown() {
        PreferenceHelper.putBoolean2("is_tooltip_shown_and_not_dismissed_by_user", false);
    }

    public static boolean isTooltipShown() {
        return PreferenceHelper.getBoolean2("is_tooltip_shown_and_not_dismissed_by_user", false);
    }

    /**
     * 记录本次启动
     */
    public static void recordLaunch() {
        long preLaunchDate = PreferenceHelper.getLong2("previous_launch_date", 0);
        Date previousDate = new Date(preLaunchDate);
        Date newDate = new Date();
        // The current time is stored before the comparison, so the next call compares against this
        // launch.
        PreferenceHelper.putLong2("previous_launch_date", newDate.getTime());

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(previousDate);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(newDate);
        boolean isSameMonth = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);

        // Same year and month increments the counter; otherwise it restarts at 1. Launches on the
        // 5th, 12th and 20th of one month give 1, 2, 3, and the first launch of the next month
        // gives 1. The first launch ever compares against 1970 and gives 1.
        if (isSameMonth) {
            PreferenceHelper.putInt2("launch_counter_per_month",
                    PreferenceHelper.getInt2("launch_counter_per_month", 0) + 1);
        } else {
            PreferenceHelper.putInt2("launch_counter_per_month", 1);
        }
    }

    /**
     * <p>
     * 1. launch_date 如果和当前日期同一个月，launch_counter++，否则launch_counter=1<br>
     * 2. 1个月内第三启动显示，则显示默认浏览器设置
     *
     * @param intent
     * @param handler
     */
    public static void showDefaultBrowserTooltipIfNeeded(Intent intent, final Handler handler) {
        if (handler == null || intent == null) {
            return;
        }
        int launchSource = LaunchSource.getLaunchSource(intent);
        // Only launch source 1 continues. Any other value, or a null intent or handler, does
        // nothing.
        if (launchSource != 1) {
            return;
        }

        Logger.verbose("DefaultBrowser", "DefaultBrowserSettingsHelper showSetDefaultBrowserTooltipIfNeeded - OptimizedFixedThreadPool submit : ");
        // 后台线程执行
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // recordLaunch runs before the checks, so this launch is part of the monthly
                // count.
                recordLaunch();
                if (!isDefaultBrowser(AppContext.getApplication().getApplicationContext())
                        && (isLaunchCountThreeThisMonth() || isTooltipShown())) {
                    // 显示底部提示文案
                    if (isLaunchCountThreeThisMonth()) {
                        // Reaching the third launch sets the persistent flag, so later launches
                        // keep signalling even after the count passes 3.
                        setTooltipShown();
                    }
                    // Message what=1 is delivered on the handler's thread, where the caller acts
                    // on it.
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }
}
