/*
 * Shows short toasts from string resources instead of a hint line, so it adds nothing to the
 * layout on resume.
 */
package com.raltara.ui.view.hint;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.raltara.ui.ResManager;
import com.raltara.ui.view.IAdapter;

import pelmelix.wifi.core.ToastViewHandler;

public class WifiToastAdapter implements IAdapter {
	private final Context context;
	private ToastViewHandler presenter;

	public WifiToastAdapter(Context context) {
		this.context = context;
	}

	public void registerPresenter(ToastViewHandler presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onResume(Activity activity) {
	}

	/**
	 * Formats the text on the calling thread, then posts the toast to the main looper, so any
	 * thread may call it; name is a resource name looked up through ResManager.
	 */
	public void show(String name, Object... args) {
		final String text = context.getString(ResManager.string(name), args);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
