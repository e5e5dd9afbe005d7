/*
 * Builds a one-item popup in code and shows it near the bottom of the window that holds the
 * anchor. The constructor creates the text row and its click handler, show places it, and the
 * click handler or dismiss closes it; the same PopupWindow is kept, so show can run again after
 * dismiss.
 */
package com.veltetor.menu;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltetor.webframe.BaseUi;
import com.veltetor.webframe.BrowserFrame;
import com.veltetor.webframe.BrowserSettings;

/**
 * Popup above the anchor view; a tap turns on no-image mode.
 */
public class NoImageModeMenu {
    private final PopupWindow popupWindow;
    private final View anchorView;

    public NoImageModeMenu(Activity activity, final BaseUi ui, View anchorView) {
        this.anchorView = anchorView;
        TextView item = new TextView(activity);
        // 14dp in pixels, e.g. 28px at density 2, giving 28px top and bottom and 56px left and
        // right.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, activity.getResources().getDisplayMetrics());
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        item.setText("开启无图模式");
        // Night mode is read once here, so colours do not follow a mode change made while this
        // object lives.
        boolean night = BrowserSettings.getInstance().isNightMode();
        item.setTextColor(night ? 0xff8a8d94 : 0xff333333);
        popupWindow = new PopupWindow(item, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(night ? 0xff1f2129 : 0xffffffff));
        popupWindow.setOutsideTouchable(true);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ui is not a BrowserFrame, the tap only closes the popup.
                if (ui instanceof BrowserFrame) {
                    ((BrowserFrame) ui).enableNoImageMode();
                }
                dismiss();
            }
        });
    }

    public void show() {
        // Without a window token the anchor is not attached to a window, so show does nothing.
        if (anchorView != null && anchorView.getWindowToken() != null) {
            // With BOTTOM gravity the y offset counts up from the window's bottom edge, so the
            // popup sits the anchor's height above it.
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, anchorView.getHeight());
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
