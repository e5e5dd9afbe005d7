/*
 * Wraps a TextView built in code as a centred hint with 16 dp vertical padding and 13 sp text.
 * getView hands the view to a container, and setNightMode swaps between two fixed greys.
 */
package com.veltetor.widget.pullover;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The one-line hint at the edge of a pull-over container; grey, darker at night.
 */
public class PullHintView {
    private static final int TEXT_COLOR = 0xff999999;
    private static final int TEXT_COLOR_NIGHT = 0xff5c6066;

    private final TextView textView;

    PullHintView(Context context, String text) {
        textView = new TextView(context);
        // 16 dp is converted to pixels by the display density, for example 32 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setText(text);
        textView.setTextColor(TEXT_COLOR);
    }

    public View getView() {
        return textView;
    }

    public void setNightMode(boolean nightMode) {
        textView.setTextColor(nightMode ? TEXT_COLOR_NIGHT : TEXT_COLOR);
    }
}
