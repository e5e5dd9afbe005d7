/*
 * One row of a tab list: a single line title, cut with an ellipsis at the end and filling the
 * width, then a fixed 52dp close button, in day or night colours. setWebView picks the text from a
 * Tab and setHighlighted marks the current one.
 */
package com.veltetor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.webframe.Tab;

/**
 * A row of the tab panel: the tab's title (its URL when it has none) and a close button.
 */
public class SimpleNavTabView extends LinearLayout {

    /**
     * Public so callers can reach it directly, for example to set a click listener.
     */
    public final ImageView closeView;
    private final TextView titleView;
    private boolean nightMode;

    public SimpleNavTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DeviceInfo.dpToPx(context, 16);
        // Left padding only; the close button's own 52dp box gives the right side its room.
        setPadding(padding, 0, 0, 0);
        setMinimumHeight(DeviceInfo.dpToPx(context, 52));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(15);
        // Width 0 with weight 1 lets the title take all the space left beside the close button.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        closeView = new ImageView(context);
        closeView.setScaleType(ImageView.ScaleType.CENTER);
        addView(closeView, new LayoutParams(DeviceInfo.dpToPx(context, 52), DeviceInfo.dpToPx(context, 52)));
        setNightMode(false);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        titleView.setTextColor(getResources().getColor(nightMode ? R.color.tab_textcolor_night : R.color.C010));
        closeView.setImageResource(nightMode ? R.drawable.urlbar_delete_night : R.drawable.urlbar_delete_normal);
    }

    public void setWebView(Tab tab) {
        String title = tab != null ? tab.getTitle() : null;
        // The home page always shows the app name, even when it has a title; other tabs fall back
        // to their URL when the title is empty, and a null tab shows an empty row.
        if (tab != null && (TextUtils.isEmpty(title) || tab.isHomePage())) {
            title = tab.isHomePage() ? getResources().getString(R.string.app_name) : tab.getUrl();
        }
        titleView.setText(title == null ? "" : title);
    }

    /**
     * The current tab shows in bold.
     */
    public void setHighlighted(boolean highlighted) {
        setSelected(highlighted);
        titleView.setTypeface(highlighted ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
}
