/*
 * Shows a modal dialog with a message, an optional hint line and two text buttons, and recolours
 * itself whenever a night-mode boolean in the default shared preferences changes. The content view
 * comes from the caller's layout in the two-argument constructor, or from the default exception
 * layout in onCreate. onCreate then finds the child views and registers the preference listener,
 * which applies the current night setting at once. Most setters use the views without null checks,
 * so they work only after onCreate has run. A back press dismisses the dialog and, on the capture
 * screen, ends capture.
 */
package com.google.zxinglib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class ZxingDialog extends Dialog {
	protected View mView;
	public Context mContext;
	private String dialogType;
	protected boolean mIsNight;
	protected View mMarskView;
	private SharedPreferences mSharedPref;
	private SharedPreferences.OnSharedPreferenceChangeListener mSpListener;
	private TextView mPositiveButton;
	private TextView mNegativeButton;
	private TextView mMessageView;
	private TextView mNetHintView;
	/**
	 * Preference key read once at registration and again on each change; changes to other keys are
	 * ignored.
	 */
	String SP_READER_MODE_NIGHT = "reader_mode_night_53";

	public void setDialogType(String dialogType) {
		this.dialogType = dialogType;
	}

	/**
	 * After closing, the soft keyboard is hidden, but only when the context is an Activity.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if(mContext != null && mContext instanceof Activity){
			QrUtils.hideIMEAlways((Activity)mContext);
		}
	}

	/**
	 * The listener is kept in a field because SharedPreferences holds its listeners only weakly.
	 */
	protected void registerNightModeListener() {
		mSpListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {
				if (key.equals(SP_READER_MODE_NIGHT)) {
					boolean flag = mSharedPref.getBoolean(key, false);
					nightMode(flag);
				}
			}
		};
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		mSharedPref.registerOnSharedPreferenceChangeListener(mSpListener);
		// Reading the stored value here makes the dialog match the current setting without waiting
		// for a change.
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		boolean isNightMode = sharedPref
				.getBoolean(SP_READER_MODE_NIGHT, false);
		nightMode(isNightMode);
	}

	/**
	 * Each view is null-checked, so this can run before initView has found them. At night the mask
	 * is shown with alpha 170 of 255, about two thirds opaque.
	 */
	protected void nightMode(boolean isNight) {
		this.mIsNight = isNight;
		if (mMarskView != null) {
			if (isNight) {
				mMarskView.setVisibility(View.VISIBLE);
				mMarskView.getBackground().setAlpha(170);
			} else {
				mMarskView.setVisibility(View.GONE);
			}
		}
		Resources res = mContext.getResources();
		// Selecting the root's first child lets a state-list background switch to its night look;
		// the cast assumes the root is a ViewGroup.
		if(this.mView != null && ((ViewGroup)mView).getChildAt(0) != null){
			((ViewGroup)mView).getChildAt(0).setSelected(isNight);
		}
		if(mMessageView != null) {
			mMessageView.setTextColor(isNight ? res.getColor(R.color.dialog_text_n_color) : res.getColor(R.color.qr_black));
		}
		if(mNegativeButton != null) {
			mNegativeButton.setTextColor(isNight ? res.getColor(R.color.dialog_text_n_color) : res.getColor(R.color.light_dark));
			mNegativeButton.setSelected(isNight);
		}
		if(mPositiveButton != null) {
			// The colour follows the button's current text, so text set later is not re-checked
			// until the next night-mode change.
			String text = mPositiveButton.getText().toString();
			// a "delete" button gets its own night colour
			if(text != null && text.contains("删除")) {
				mPositiveButton.setTextColor(isNight ? res.getColor(R.color.dialog_text3_n_color) : res.getColor(R.color.qr_white));
				mPositiveButton.setSelected(isNight);
			} else {
				mPositiveButton.setTextColor(isNight ? res.getColor(R.color.dialog_text2_n_color) : res.getColor(R.color.qr_white));
				mPositiveButton.setSelected(isNight);
			}
		}
	}

	public ZxingDialog(Context context) {
		super(context, R.style.dialog);
		mContext = context;
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Setting mView here stops onCreate from inflating the default layout. The layout must contain
	 * confirm, btn_cancel and masking_view, which initView uses unchecked.
	 */
	public ZxingDialog(Context context, int layoutId) {
		this(context);
		mContext = context;
		mView = getLayoutInflater().inflate(layoutId, null);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mView == null){
			mView = getLayoutInflater().inflate(R.layout.qr_exception_dialog, null);
		}
		// Order matters: the content must be set before initView looks up views, and initView must
		// run before registerNightModeListener so nightMode can recolour them.
		setContentView(mView);
		initView();
		registerNightModeListener();
	}

	protected void initView() {
		mMessageView = (TextView) findViewById(R.id.msg_tv);
		mNetHintView = (TextView) findViewById(R.id.msg_tv_file_error);
		mPositiveButton = (TextView) findViewById(R.id.confirm);
		mNegativeButton = (TextView) findViewById(R.id.btn_cancel);

		// Both default handlers only dismiss; the button-listener setters replace them.
		mPositiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mNegativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mMarskView = findViewById(R.id.masking_view);
		mMarskView.setVisibility(View.GONE);
	}

	/**
	 * A null or empty message is ignored, leaving the layout's own text.
	 */
	public void setMessage(String message) {
		if (!TextUtils.isEmpty(message) && mMessageView != null) {
			mMessageView.setText(message);
		}
	}
	
	public void showOrHideNetHint(boolean isVisibilie){
		if(this.mNetHintView != null){
			mNetHintView.setVisibility(isVisibilie ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * No null check here, so this works only after onCreate has found the view.
	 */
	public void setMessage(int messageId) {
		mMessageView.setText(messageId);
	}

	public void setPositiveButtonText(String message) {
		mPositiveButton.setText(message);
	}

	public void setNegativeButtonText(String message) {
		mNegativeButton.setText(message);
	}

	public void setMessageTextColor(int color) {
		mMessageView.setTextColor(mContext.getResources().getColor(color));
	}

	public void setPosButtonTextColorResId(ColorStateList color) {
		mPositiveButton.setTextColor(color);
	}

	public void setPosButtonTextColorResId(int color) {
		mPositiveButton.setTextColor(mContext.getResources().getColor(color));
	}

	public void setNegaButtonTextColorResId(int color) {
		mNegativeButton.setTextColor(mContext.getResources().getColor(color));
	}

	public void setPosButtonBackgroundResId(int resId) {
		mPositiveButton.setBackgroundResource(resId);
	}

	public void setNegaButtonBackgroundResId(int resId) {
		mNegativeButton.setBackgroundResource(resId);
	}

	public void setPositiveButtonListener(View.OnClickListener listener) {
		if (mPositiveButton != null) {
			mPositiveButton.setOnClickListener(listener);
		}
	}

	public void setNegativeButtonListener(View.OnClickListener listener) {
		mNegativeButton.setOnClickListener(listener);
	}

	public void setPositiveButtonGone() {
		mPositiveButton.setVisibility(View.GONE);
	}

	public void setNegativeButtonGone() {
		mNegativeButton.setVisibility(View.GONE);
	}

	/**
	 * Back dismisses the dialog, shows a short toast when dialogType is "progress", then returns
	 * false instead of passing the key to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			if(dialogType != null && dialogType.equals("progress")){
				Toast.makeText(mContext.getApplicationContext(), "已取消下载二维码解码库", Toast.LENGTH_SHORT).show();
			}
			// On the capture screen, leaving the dialog also ends the capture.
			if(mContext instanceof CaptureActivity) {
				((CaptureActivity)mContext).finishCapture();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
