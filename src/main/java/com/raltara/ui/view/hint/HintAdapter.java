package com.raltara.ui.view.hint;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltara.ui.ResManager;
import com.raltara.ui.view.IAdapter;

/**
 * One hint line above the list, inserted before pelmelix_wifi_mylistview the first time the screen
 * resumes; hidden until shown.
 */
public class HintAdapter implements IAdapter {
	protected final TextView hintView;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected HintAdapter(Context context) {
		hintView = new TextView(context);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		hintView.setPadding(padding, padding, padding, padding);
		hintView.setVisibility(View.GONE);
	}

	@Override
	public void onResume(Activity activity) {
		if (hintView.getParent() == null) {
			View list = activity.findViewById(ResManager.id("pelmelix_wifi_mylistview"));
			ViewGroup parent = (ViewGroup) list.getParent();
			parent.addView(hintView, parent.indexOfChild(list));
		}
	}

	/**
	 * Scan and connect callbacks may come from a background thread, so view changes are posted to
	 * the main thread.
	 */
	public void show(final String text) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				hintView.setText(text);
				hintView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hide() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				hintView.setVisibility(View.GONE);
			}
		});
	}

	public String getHint(String name, Object... args) {
		return hintView.getContext().getString(ResManager.string(name), args);
	}
}
