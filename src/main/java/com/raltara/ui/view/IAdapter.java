package com.raltara.ui.view;

import android.app.Activity;

/**
 * onResume is called each time the screen returns to the front.
 */
public interface IAdapter {
	void onResume(Activity activity);
}
