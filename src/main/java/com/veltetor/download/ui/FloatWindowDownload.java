/*
 * Shows a brief toast-like overlay, added directly to the WindowManager at the bottom centre,
 * saying that a picture was saved or a download was queued. showTip adds the view and slides it
 * up. When the slide-up ends, message 291 is sent after 2 seconds; handlerMessage then starts the
 * slide-down, and the end of the slide-down posts removeFloatView. A non-null windowManager and
 * floatView mean a tip is on screen, and removeFloatView clears floatView so the next showTip can
 * run. Tapping the tip removes it at once and opens the download pager.
 */
package com.veltetor.download.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.utils.Logger;
import com.veltetor.utils.WeakHandlerUtils;

public class FloatWindowDownload extends View implements WeakHandlerUtils.MessageCallback {
	Context context;
	WindowManager windowManager;
	// 定义浮动窗口的布局参数
	WindowManager.LayoutParams layoutParams;
	// 定义浮动窗口视图
	View floatView;
	private LinearLayout layout;
	private Animation slideUpAnimation;
	private Animation slideDownAnimation;
	private WeakHandlerUtils.WeakHandler handler;
	/**
	 * Vertical offset from the bottom edge, read from a dimension resource and applied as
	 * layoutParams.y.
	 */
	int offset;

	public FloatWindowDownload(Context context) {
		super(context);
		this.context = context;
		this.offset = (int) context.getResources().getDimension(R.dimen.float_window_download_offset);
		// Messages sent through this handler are delivered back to handlerMessage.
		handler = new WeakHandlerUtils.WeakHandler(this);
	}

	/**
	 *
	 * explain：移除浮窗
	 */
	public void removeFloatView() {
		// Removes the view only while it is still attached to a parent, so a second call after the
		// view is gone just clears the field.
		if (windowManager != null && floatView != null && floatView.getParent() != null) {
			windowManager.removeView(floatView);
		}
		floatView = null;
	}


	/**
	 * 展示图片下载的toast
	 *
	 * @param filePath
	 */
	public void showTip(String filePath) {
		// A tip already on screen takes priority, and a new call made while it is showing is
		// ignored rather than stacked.
		if (windowManager != null && floatView != null) {
			return;
		}
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		floatView = LayoutInflater.from(context).inflate(R.layout.custom_floatwindow, null);
		final TextView textView = (TextView) floatView.findViewById(R.id.floatwindow_textview);
		// A non-empty filePath selects the saved-picture text; otherwise the queued-download text
		// is shown.
		if (!TextUtils.isEmpty(filePath)) {
			textView.setText("图片保存成功");
		} else {
			textView.setText("已加入下载任务");
		}
		layout = (LinearLayout) floatView.findViewById(R.id.custom_toast_layout);
		layout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeFloatView();
				// When the tip belongs to the download pager itself, that activity is reused
				// through setCurrentItem instead of starting another. NEW_TASK allows starting the
				// pager from a non-activity context.
				if (context instanceof DownLoadPagerActivity) {
					((DownLoadPagerActivity) context).setCurrentItem(context);
					return;
				}
				Intent intent = new Intent(context, DownLoadPagerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		layoutParams = new WindowManager.LayoutParams();
		// Versions above JELLY_BEAN_MR2 use the application panel window type, and older versions
		// use the system alert type.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}

		// Not focusable and not touch-modal, so the tip never takes keyboard focus and touches
		// outside it reach the window below.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.y = offset;
		windowManager.addView(floatView, layoutParams);
		// A slide-down still pending from an earlier tip must not act on this one.
		handler.removeMessages(291);
		// Each animation is loaded once per instance and reused by later tips, so its listener is
		// attached only once.
		if (slideUpAnimation == null) {
			slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.floatwindow_download_slide_up);
			slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// After the slide-up ends, the tip stays for 2 seconds before message 291
					// starts the slide-down.
					handler.sendEmptyMessageDelayed(291, 2 * 1000);
				}
			});
		}
		layout.startAnimation(slideUpAnimation);

		if (slideDownAnimation == null) {
			slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.floatwindow_download_slide_down);
			slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Removal is posted rather than done inside the animation callback, so it runs
					// after the callback has returned.
					handler.post(new Runnable() {
						@Override
						public void run() {
							removeFloatView();
						}
					});
				}
			});
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		// Message 4660 only logs arg1 and cancels any pending messages whose code equals arg1.
		if (msg.what == 4660) {
			Logger.warn("dd", "handleMessage msg_progress:" + msg.arg1);
			handler.removeMessages(msg.arg1);
		} else if (msg.what == 291) {
			layout.startAnimation(slideDownAnimation);
		}
	}
}
