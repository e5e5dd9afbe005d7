/*
 * The constructor finds or adds one tagged view at the top of the decor view. Because it looks the
 * view up by tag first, building several StatusBarTint objects for one activity reuses the same
 * view. The view starts hidden; setTintEnabled shows it and setTintResource colours it.
 */
package com.veltetor.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints a translucent status bar with a view of its height at the top of the DecorView.
 */
public class StatusBarTint {

    private final View tintView;

    public StatusBarTint(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // The class object is the tag, so the lookup finds only a view added here.
        View view = decorView.findViewWithTag(StatusBarTint.class);
        if (view == null) {
            view = new View(activity);
            view.setTag(StatusBarTint.class);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
            // Top gravity puts the view at the top of the decor view, over the status bar area.
            params.gravity = Gravity.TOP;
            view.setVisibility(View.GONE);
            decorView.addView(view, params);
        }
        tintView = view;
    }

    private static int getStatusBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the system dimension was not found, which gives a view of zero height.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public void setTintEnabled(boolean enabled) {
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTintResource(int res) {
        tintView.setBackgroundResource(res);
    }
}
