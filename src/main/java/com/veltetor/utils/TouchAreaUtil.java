/*
 * Provides shared FrameLayout parameter presets and enlarges a child view's touch area by
 * installing a TouchDelegate on its parent.
 */
package com.veltetor.utils;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;

public class TouchAreaUtil {

    public static final LayoutParams MATCH_PARENT_PARAMS = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

    public static final LayoutParams CENTER_PARAMS = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

    public static final LayoutParams MATCH_WIDTH_WRAP_HEIGHT_PARAMS = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Expand the view hit rect. Make touch event easier.
     */
    public static void expandTouchArea(final View view, final int top, final int bottom, final int left, final int right) {
        final View parent = (View) view.getParent();
        // Posted to the parent so the hit rect is read after pending layout has run; before layout
        // it may still be empty.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.setEnabled(true);
                view.getHitRect(rect);
                // Example: hit rect (10,10,50,50) expanded by 5 on every side becomes (5,5,55,55)
                // in parent coordinates.
                rect.top -= top;
                rect.bottom += bottom;
                rect.left -= left;
                rect.right += right;
                TouchDelegate touchDelegate = new TouchDelegate(rect, view);
                // The parent is checked again because the view may have been detached before this
                // ran; a view holds one TouchDelegate, so this replaces any earlier one.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }
}
