/*
 * Red 12sp text view whose visibility follows a numeric level; it starts hidden, and any level of
 * zero or below, negatives included, hides it again.
 */
package com.veltetor.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Script errors of the page: hidden at level 0, shown above it.
 */
public class ErrorConsoleView extends TextView {

    private int level;

    public ErrorConsoleView(Context context) {
        super(context);
        setTextColor(Color.RED);
        setTextSize(12);
        setVisibility(GONE);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        setVisibility(level > 0 ? VISIBLE : GONE);
    }
}
