/*
 * Hooks activity launch messages on the main thread handler to adjust the launch record before the
 * framework handles it. When Tinker.a().i() is true, the constructor compares the package
 * versionCode with the value saved in a preferences file named after the version name; if they
 * differ it sets needsClear and saves the new code. For message 100, patchActivityInfo then nulls
 * the record's state field when needsClear is set, and passes the theme and label resource ids
 * through ResourceRemapper.remap.
 */
package com.melrevik.os.hook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.melrevik.os.hotpatch.ResourceRemapper;
import com.melrevik.os.hotpatch.tinker.Tinker;
import com.melrevik.os.util.VersionUtils;
import com.melrevik.os.util.reflect.Reflect;
import com.melrevik.os.util.reflect.ReflectIllegalArgumentsException;

public class ActivityThreadHandlerCallback implements Handler.Callback
{
	/**
	 * Set only in the constructor, so once true it stays true for every launch this callback sees.
	 */
	private       boolean   needsClear;
	private       Context   context;

	public ActivityThreadHandlerCallback(final Context context)
			throws PackageManager.NameNotFoundException{
		this.context = context;

		if (Tinker.a().i())
		{
			SharedPreferences bundleStatePrefs = context.getSharedPreferences(
					"com.melrevik.sp.bundle_version" +
							VersionUtils.getVersionName(context),
					Context.MODE_PRIVATE);
			// A missing key reads as 0, so a fresh preferences file differs from any nonzero
			// versionCode and sets needsClear.
			int installedBundleVCode = bundleStatePrefs.getInt(
					"com.melrevik.sp.key.bundle_clear",
					0);
			PackageInfo packageInfo = context.getPackageManager()
					                         .getPackageInfo(context.getPackageName(), 0);
			if (packageInfo.versionCode != installedBundleVCode)
			{
				needsClear = true;
				// apply() saves asynchronously, so the next construction already finds the current
				// code and leaves needsClear false.
				bundleStatePrefs.edit().putInt(
						"com.melrevik.sp.key.bundle_clear",
						packageInfo.versionCode).apply();
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Any throwable, including reflection failures, is swallowed so that a failed patch does
		// not stop the launch.
		try
		{
			switch (msg.what)
			{
				case 100/*ActivityThread.H.LAUNCH_ACTIVITY*/:
					patchActivityInfo(msg.obj);
					break;
			}
		}
		catch (Throwable ignored){}
		// Returning false lets the Handler go on to process the message itself.
		return false;
	}
	private void patchActivityInfo(Object clientRecord)
			throws IllegalAccessException, ReflectIllegalArgumentsException{
		if (Tinker.a().i())
		{
			if (needsClear)
			{
				Reflect.setField(clientRecord, "state", null);
			}

			ActivityInfo activityInfo =
					(ActivityInfo) Reflect.getField(clientRecord, "activityInfo");
			// A zero activity theme means none is set, so the application theme is remapped
			// instead.
			if (activityInfo.theme != 0)
			{
				activityInfo.theme = ResourceRemapper.remap(context, activityInfo.theme);
			}
			else
			{
				activityInfo.applicationInfo.theme =
						ResourceRemapper.remap(context, activityInfo.applicationInfo.theme);
			}

			// Both labels are remapped unconditionally, even when the id is 0.
			activityInfo.labelRes =
					ResourceRemapper.remap(context, activityInfo.labelRes);

				activityInfo.applicationInfo.labelRes =
						ResourceRemapper.remap(context, activityInfo.applicationInfo.labelRes);
		}
	}
}
