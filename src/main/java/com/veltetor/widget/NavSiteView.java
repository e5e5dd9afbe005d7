/*
 * One tile of the navigation site grid, with an icon, a title and a remove button from
 * nav_site_grid_item. The children are looked up in onFinishInflate. The remove button gets an
 * enlarged touch area and a click guard that skips rapid repeat taps before calling the listener.
 * On detach the tile drops its children, images and background.
 */
package com.veltetor.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.TouchAreaUtil;

public class NavSiteView extends RelativeLayout {

    public ImageView iconView;
    public TextView titleView;
    public ImageView removeButton;

    public NavSiteView(Context context) {
        super(context);
        init(context);
        // Instances built in code get no inflation callback, so onFinishInflate is called by hand
        // to find the children and expand the button's touch area.
        onFinishInflate();
    }

    public NavSiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When the tile is built from XML, onFinishInflate runs after inflation and finds the
        // children added here.
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NavSiteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.nav_site_grid_item, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        iconView = (ImageView) findViewById(R.id.imageview);
        titleView = (TextView) findViewById(R.id.textview);
        removeButton = (ImageView) findViewById(R.id.remove_btn);
        // The same offset from nav_site_remove_button is passed for all four sides.
        int expand = getResources().getDimensionPixelOffset(R.dimen.nav_site_remove_button);
        TouchAreaUtil.expandTouchArea(removeButton, expand, expand, expand, expand);
    }

    public void setOnRemoveItemListener(final OnRemoveItemListener listener) {
        // Removes any click action on the tile itself, so only the remove button acts once this is
        // set.
        setOnClickListener(null);
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls onRemoveItem only when AppUtils.isRepeatClick(800L) returns false and a
                // listener is set.
                if (!AppUtils.isRepeatClick(800L)) {
                    if (listener != null) {
                        listener.onRemoveItem();
                    }
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setRemovable(boolean deleted) {
        if (deleted) {
            removeButton.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the button's space, so a tile has the same layout whether or not it
            // is removable.
            removeButton.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this the children and their fields are gone, and onFinishInflate is not run again,
        // so setRemovable and setOnRemoveItemListener need a fresh view.
        removeAllViews();
        if (iconView != null) {
            iconView.setImageDrawable(null);
        }
        iconView = null;
        if (removeButton != null) {
            removeButton.setImageDrawable(null);
        }
        removeButton = null;
        titleView = null;
        // View.setBackground exists only from JELLY_BEAN onward; older releases have only
        // setBackgroundDrawable.
        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            clearBackground(this);
        } else {
            setBackgroundDrawable(null);
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void clearBackground(View view) {
        if (view != null) {
            view.setBackground(null);
        }
    }

    public interface OnRemoveItemListener {
        void onRemoveItem();
    }
}
