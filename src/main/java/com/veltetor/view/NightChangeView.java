/*
 * Plays a one-shot day/night switch animation as soon as the view is built. It reads the stored
 * night flag and fills the two images of a ViewSwitcher: imageUp gets the picture for the current
 * mode and imageDown the picture for the other mode. On a timer it then flips to the next image,
 * fades the switcher out and dismisses the popup given to setPop. The timed steps run 600, 1200
 * and 1500 ms after construction, so setPop has to be called before 1500 ms for the popup to be
 * closed.
 */
package com.veltetor.view;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.veltetor.R;

public class NightChangeView extends RelativeLayout{
	private ViewSwitcher viewSwitcher;
	private boolean nightMode;
	private ImageView imageUp;
	private ImageView imageDown;
	/**
	 * Dismissed by the last timed step. If it is still null at that point, nothing is dismissed.
	 */
	PopupWindow popupWindow = null;
	public void setPop(PopupWindow pop) {
		popupWindow = pop;
	}
	public NightChangeView(Context context) {
		super(context);
		initViews();
	}
	
	private void initViews() {
		// The stored flag decides which slide animations and which picture order are used. Night
		// mode uses the moon animations with the night picture on imageUp, and day mode uses the
		// sun animations with the day picture on imageUp.
		nightMode = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("reader_mode_night_53", false);
		LayoutInflater.from(this.getContext()).inflate(R.layout.nightchangelayout, this);
		imageUp = (ImageView)findViewById(R.id.imgup);
		imageDown = (ImageView)findViewById(R.id.imgdown);
		viewSwitcher = (ViewSwitcher)findViewById(R.id.change_night_switch);
		if (nightMode) {
			viewSwitcher.setInAnimation(getContext(),R.anim.translate_moon_in);
			viewSwitcher.setOutAnimation(getContext(),R.anim.translate_moon_out);
			imageUp.setImageResource(R.drawable.img_night_pic);
			imageDown.setImageResource(R.drawable.img_day_pic);
		}
		else {
			viewSwitcher.setInAnimation(getContext(),R.anim.translate_sun_in);
			viewSwitcher.setOutAnimation(getContext(),R.anim.translate_sun_out);
			imageUp.setImageResource(R.drawable.img_day_pic);
			imageDown.setImageResource(R.drawable.img_night_pic);
		}
		AlphaAnimation animIn = new AlphaAnimation(0.0f, 1.0f);
		final AlphaAnimation outIn = new AlphaAnimation(1.0f, 0.0f);
		outIn.setInterpolator(getContext(), android.R.anim.accelerate_interpolator);
		outIn.setDuration(300);
		animIn.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
		animIn.setDuration(300);
		// Each delay counts from construction, not from the step before it. The flip happens at
		// 600 ms and the 300 ms fade-out starts at 1200 ms, so the fade has just finished at 1500
		// ms when the popup is closed.
		viewSwitcher.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				viewSwitcher.showNext();
			}
		}, 600);
		viewSwitcher.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				viewSwitcher.startAnimation(outIn);
			}
		}, 1200);
		viewSwitcher.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		}, 1500);

	}

}
