/*
 * Draws a line with tickCount ticks and a round thumb, and picks an index by touch. While a finger
 * is down the thumb follows the clamped touch x (dragX). On release, dragX returns to -1, the x is
 * rounded to the nearest tick, and the listener hears only a changed index. Tick positions and
 * thumb size are worked out from the current view size on each draw and touch.
 */
package com.veltetor.widget.wordsizebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veltetor.R;

/**
 * tickCount evenly spaced ticks on a line. After a tap or drag the thumb snaps to the nearest tick,
 * and onIndexChanged hears a change of tick.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onIndexChanged(RangeBar rangeBar, int leftThumbIndex);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int tickCount = 5;
    private float tickHeight;
    private float barWeight;
    /**
     * setInitIndex does not check this against tickCount; only drawing clamps it.
     */
    private int index = 0;
    /** -1 when not dragging */
    private float dragX = -1;
    private OnRangeBarChangeListener listener;
    private boolean nightMode;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        tickHeight = 8 * density;
        barWeight = 1 * density;
    }

    public void setInitIndex(int index) {
        this.index = index;
        invalidate();
    }

    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        invalidate();
    }

    public void setTickHeight(float tickHeight) {
        this.tickHeight = tickHeight;
        invalidate();
    }

    public void setBarWeight(float barWeight) {
        this.barWeight = barWeight;
        invalidate();
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The thumb radius is a quarter of the height, so the thumb spans half the height. It also
     * insets both ends of the line, so a thumb on the first or last tick stays inside the view.
     */
    private float thumbRadius() {
        return getHeight() / 4f;
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float tickX(int i) {
        // At least one segment avoids dividing by zero; with one tick, that tick sits at barLeft.
        int segments = Math.max(tickCount - 1, 1);
        // With barLeft 20, barRight 220 and 5 ticks there are 4 segments, so tick 2 is at 120.
        return barLeft() + (barRight() - barLeft()) * i / segments;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setColor(getResources().getColor(nightMode ? R.color.E02 : R.color.C040));
        paint.setStrokeWidth(barWeight);
        canvas.drawLine(barLeft(), cy, barRight(), cy, paint);
        for (int i = 0; i < tickCount; i++) {
            float x = tickX(i);
            canvas.drawLine(x, cy - tickHeight / 2, x, cy + tickHeight / 2, paint);
        }
        // This clamp is for display only; the index field keeps its value.
        int shown = Math.max(0, Math.min(index, tickCount - 1));
        float thumbX = dragX >= 0 ? dragX : tickX(shown);
        paint.setColor(getResources().getColor(nightMode ? R.color.A02 : R.color.A01));
        canvas.drawCircle(thumbX, cy, thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Clamping keeps the thumb on the line and keeps the rounded index within 0 to
        // tickCount-1.
        float x = Math.max(barLeft(), Math.min(barRight(), event.getX()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the parent from taking over the drag once it has begun here.
                getParent().requestDisallowInterceptTouchEvent(true);
                dragX = x;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragX = x;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragX = -1;
                // On a bar from 20 to 220 with 5 ticks, x = 150 gives (130 / 200) * 4 = 2.6, which
                // rounds to index 3.
                int nearest = Math.round((x - barLeft()) / (barRight() - barLeft()) * Math.max(tickCount - 1, 1));
                if (nearest != index) {
                    index = nearest;
                    if (listener != null) {
                        listener.onIndexChanged(this, index);
                    }
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
