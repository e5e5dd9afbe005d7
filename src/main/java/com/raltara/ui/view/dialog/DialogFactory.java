/*
 * Builds a password prompt for a network on the activity last passed to registerContext and
 * returns the typed text to a listener when OK is pressed.
 */
package com.raltara.ui.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.raltara.ui.ResManager;

/**
 * Dialogs use the activity of the latest registerContext.
 */
public class DialogFactory {
	/**
	 * Static, so it keeps the last registered activity until the next registerContext replaces it.
	 */
	private static Activity activity;

	public interface OnPasswordListener {
		void onPassword(String password);
	}

	public static void registerContext(Activity context) {
		activity = context;
	}

	public static void showPasswordDialog(String ssid, final OnPasswordListener listener) {
		// With no registered or a finishing activity the prompt is skipped and the listener is
		// never called.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input.setHint(ResManager.string("pelmelix_wifi_password_hint"));
		new AlertDialog.Builder(activity)
				.setTitle(ssid)
				.setView(input)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel has no listener, so only OK reports; an empty field reports an
						// empty string.
						listener.onPassword(input.getText().toString());
					}
				})
				.show();
	}
}
