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
 * 应用内Activity的基类：夜间模式遮罩与状态栏着色。
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 进入时从设置 reader_mode_night_53 读取的夜间模式。
     */
    public boolean mIsModeNight;
    protected View mNightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsModeNight = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("reader_mode_night_53", false);
    }

    /**
     * 夜间模式下给页面加上遮罩。
     */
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
     * 透明状态栏并着色：夜间用夜间色，日间能切换深色图标时用浅色B030，否则C040。
     */
    public void changeSystemBarTint(Activity activity) {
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
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 网页显示时的状态栏：与网页标题栏同色。
     */
    public void setSystemBarTranslucentForWebViewFragment(Activity activity) {
        changeSystemBarTint(activity);
    }
}
