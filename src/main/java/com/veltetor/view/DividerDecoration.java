/*
 * Draws a solid horizontal line under every visible RecyclerView item. getItemOffsets reserves
 * height pixels below each item, and onDrawOver paints a rectangle of that height into the gap,
 * inset by the left and right paddings. Instances come from Builder, which defaults to a 1-pixel
 * black line with no padding.
 */
package com.veltetor.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * 添加 RecyclerView 的分割线
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private int height;
    private int paddingLeft;
    private int paddingRight;
    private Paint paint;
    /**
     * Private, so instances come only from Builder; the Paint is created once here and reused for
     * every draw.
     */
    private DividerDecoration(int height, int paddingLeft, int paddingRight, @ColorInt int color) {
        this.height = height;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent != null) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = parent.getChildAt(i);
                // For example, a child with bottom 200 and height 2 gets a rectangle from 200 to
                // 202, exactly the gap reserved by getItemOffsets.
                int top = child.getBottom();
                int bottom = top + height;
                int left = child.getLeft() + paddingLeft;
                int right = child.getRight() - paddingRight;
                c.save();
                c.drawRect(left,top,right,bottom,paint);
                c.restore();
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (outRect != null) {
            // Only the bottom offset is set, so the last item also gets a gap below it.
            outRect.set(0, 0, 0, height);
        }
    }

    public static class Builder {
        private int height;
        private int paddingLeft;
        private int paddingRight;
        private int color;
        private Resources resources;
        public Builder(Context ctx) {
            resources = ctx.getResources();
            // COMPLEX_UNIT_PX returns the value unchanged, so the default height is 1 pixel at any
            // screen density.
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, ctx.getResources().getDisplayMetrics());
            paddingLeft = 0;
            paddingRight = 0;
            color = Color.BLACK;
        }

        public Builder heightRes(@DimenRes int heightRes) {
            // getDimensionPixelSize converts the dimension to whole pixels and replaces the
            // default height.
            height = resources.getDimensionPixelSize(heightRes);
            return this;
        }

        public Builder colorRes(@ColorRes int colorRes) {
            // The color resource is resolved now and passed to color, so whichever of colorRes and
            // color is called last wins.
            return color(resources.getColor(colorRes));
        }

        public Builder color(@ColorInt int color) {
            this.color = color;
            return this;
        }

        /**
         * Each call makes a new decoration from the current values, so one builder can produce
         * several decorations.
         */
        public DividerDecoration build() {
            return new DividerDecoration(height, paddingLeft, paddingRight, color);
        }
    }
}
