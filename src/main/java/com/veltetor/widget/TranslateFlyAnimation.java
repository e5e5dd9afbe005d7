/*
 * A TranslateAnimation whose path is a parabola. x moves linearly with the interpolated time while
 * y moves with its square, so the view starts mostly sideways and drops faster near the end. The
 * constructor keeps its own copy of each type/value pair, because initialize must resolve them to
 * pixels for applyTransformation, which replaces the parent's straight-line movement.
 */
package com.veltetor.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * Flies along a parabola (steady across, accelerating down), for the tab count badge flying to the
 * bottom bar button.
 */
public class TranslateFlyAnimation extends TranslateAnimation {

    private final int fromXType;
    private final float fromXValue;
    private final int toXType;
    private final float toXValue;
    private final int fromYType;
    private final float fromYValue;
    private final int toYType;
    private final float toYValue;
    private float fromX;
    private float toX;
    private float fromY;
    private float toY;

    public TranslateFlyAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                                 int fromYType, float fromYValue, int toYType, float toYValue) {
        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        this.fromXType = fromXType;
        this.fromXValue = fromXValue;
        this.toXType = toXType;
        this.toXValue = toXValue;
        this.fromYType = fromYType;
        this.fromYValue = fromYValue;
        this.toYType = toYType;
        this.toYValue = toYValue;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // resolveSize turns ABSOLUTE, RELATIVE_TO_SELF or RELATIVE_TO_PARENT values into pixels,
        // using the view's own size or its parent's.
        fromX = resolveSize(fromXType, fromXValue, width, parentWidth);
        toX = resolveSize(toXType, toXValue, width, parentWidth);
        fromY = resolveSize(fromYType, fromYValue, height, parentHeight);
        toY = resolveSize(toYType, toYValue, height, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float dx = fromX + (toX - fromX) * interpolatedTime;
        // At the halfway time 0.5, x has covered half its distance but y only a quarter.
        float dy = fromY + (toY - fromY) * interpolatedTime * interpolatedTime;
        t.getMatrix().setTranslate(dx, dy);
    }
}
