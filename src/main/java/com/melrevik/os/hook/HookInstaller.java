/*
 * Finds the current ActivityThread and its mH handler by reflection and sets
 * ActivityThreadHandlerCallback as that handler's mCallback.
 */
package com.melrevik.os.hook;

import android.app.Application;

import com.melrevik.os.hook.internal.ActivityThreadHelper;
import com.melrevik.os.util.reflect.Reflect;

public class HookInstaller
{
	public static void install(Application application)
	{
		// Any failure, including the callback constructor's NameNotFoundException, is swallowed
		// and leaves no hook.
		try
		{
			Object activityThread = ActivityThreadHelper.currentActivityThread(application);
			if (activityThread != null)
			{
				Object mH = Reflect.getField(activityThread, "mH");

				if (mH != null)
				{
					// This replaces whatever mCallback the handler had before.
					Reflect.setField(mH,
							"mCallback",
							new ActivityThreadHandlerCallback(application));
				}
			}
		}
		catch (Throwable ignored){}
	}
}
