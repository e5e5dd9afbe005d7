package com.raltara.ui.view;

import android.app.Activity;

/**
 * WIFI 界面各部分的适配器；界面回到前台时调用 onResume
 */
public interface IAdapter {
	void onResume(Activity activity);
}
