/*
 * Base activity that reads the night-mode preference in onCreate and offers helpers for a night
 * mask view and a translucent, tinted status bar. createMask and the tint methods depend on
 * mIsModeNight, so they should run after onCreate. Both public tint entry points go through
 * changeSystemBarTint.
 */
package com.veltetor;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.veltetor.utils.NightModeUtil;
import com.veltetor.utils.StatusBarTint;
import com.veltetor.utils.SystemBarUtils;

/**
 * Base of the app's activities: night mask and status bar tint.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Read from reader_mode_night_53 on create.
     */
    public boolean mIsModeNight;
    /**
     * Made on the first getNightView call and reused, so the mask is a single view.
     */
    protected View mNightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read only here, so a later change to the preference reaches only activities created
        // after it.
        mIsModeNight = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("reader_mode_night_53", false);
    }

    protected void createMask() {
        if (mIsModeNight) {
            NightModeUtil.applyNightMask(this, true, getNightView());
        }
    }

    public View getNightView() {
        if (mNightView == null) {
            mNightView = new View(this);
        }
        return mNightView;
    }

    public void setSystemBarTint(Activity activity) {
        changeSystemBarTint(activity);
    }

    /**
     * A translucent status bar, tinted for night, else B030 where the system can show dark icons
     * (Meizu, Xiaomi), else C040.
     */
    public void changeSystemBarTint(Activity activity) {
        // The translucent status flag exists only from KitKat, so older versions only get the
        // tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true, activity);
        }
        StatusBarTint tintManager = new StatusBarTint(activity);
        tintManager.setTintEnabled(true);
        if (mIsModeNight) {
            tintManager.setTintResource(R.color.statusbar_background_night);
        } else {
            Window window = activity.getWindow();
            String brand = Build.BRAND;
            // The dark-icon call runs only for the matching brand, and its result picks the
            // colour: if it returns false the bar falls back to C040.
            if (("meizu".equalsIgnoreCase(brand) && SystemBarUtils.setFlymeDarkStatusBar(window, true))
                    || ("xiaomi".equalsIgnoreCase(brand) && SystemBarUtils.setMiuiDarkStatusBar(window, true))) {
                tintManager.setTintResource(R.color.B030);
            } else {
                tintManager.setTintResource(R.color.C040);
            }
        }
    }

    public void setTranslucentStatus(boolean on, Activity activity) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only that bit, keeping the window's other flags.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed attributes take effect only once written back to the window.
        win.setAttributes(winParams);
    }

    public void setSystemBarTranslucentForWebViewFragment(Activity activity) {
        changeSystemBarTint(activity);
    }
}
