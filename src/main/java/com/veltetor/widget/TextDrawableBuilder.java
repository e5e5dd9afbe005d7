/*
 * Builds ShapeDrawables that paint a string in white, centred on a rounded block of one colour.
 * The inner drawable reads the builder's settings: typeface and bold when it is constructed,
 * fontSize on every draw. A later fontSize call on the same builder therefore changes drawables it
 * has already built. beginConfig and endConfig only return the builder.
 */
package com.veltetor.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

/**
 * Text on a rounded colour block (such as a site title's first letter), for sites without an icon:
 * builder().beginConfig().useFont(..).fontSize(..).bold().toUpperCase().endConfig().buildRoundRect(..)
 */
public class TextDrawableBuilder {

    private Typeface font = Typeface.DEFAULT;
    /**
     * A negative size means the text is sized at half the smaller side of the bounds on each draw.
     */
    private int fontSize = -1;
    private boolean bold;
    private boolean toUpperCase;

    public static TextDrawableBuilder builder() {
        return new TextDrawableBuilder();
    }

    public TextDrawableBuilder beginConfig() {
        return this;
    }

    public TextDrawableBuilder useFont(Typeface font) {
        this.font = font;
        return this;
    }

    public TextDrawableBuilder fontSize(int size) {
        this.fontSize = size;
        return this;
    }

    public TextDrawableBuilder bold() {
        this.bold = true;
        return this;
    }

    public TextDrawableBuilder toUpperCase() {
        this.toUpperCase = true;
        return this;
    }

    public TextDrawableBuilder endConfig() {
        return this;
    }

    public ShapeDrawable buildRoundRect(String text, int color, int radius) {
        float[] radii = new float[8];
        // All eight radii (x and y for each corner) are equal, so every corner is a circular arc
        // of the given radius.
        Arrays.fill(radii, radius);
        // String.toUpperCase() with no argument uses the default locale.
        return new TextShapeDrawable(toUpperCase ? text.toUpperCase() : text, color, new RoundRectShape(radii, null, null));
    }

    private class TextShapeDrawable extends ShapeDrawable {

        private final String text;
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TextShapeDrawable(String text, int color, RoundRectShape shape) {
            super(shape);
            this.text = text;
            getPaint().setColor(color);
            textPaint.setColor(0xFFFFFFFF);
            textPaint.setTypeface(font);
            textPaint.setFakeBoldText(bold);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        /**
         * No intrinsic size (-1): ImageView skips a drawable of size 0, while -1 fills the whole
         * ImageView.
         */
        @Override
        public int getIntrinsicWidth() {
            return -1;
        }

        @Override
        public int getIntrinsicHeight() {
            return -1;
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            Rect bounds = getBounds();
            // For example, 80 by 60 bounds with no fontSize set give 30 px text.
            textPaint.setTextSize(fontSize < 0 ? Math.min(bounds.width(), bounds.height()) / 2f : fontSize);
            // The baseline is placed so the middle between ascent and descent sits on the centre
            // line. Ascent is negative: ascent -30 and descent 8 give a baseline 11 px below
            // centreY.
            float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, bounds.centerX(), y, textPaint);
        }
    }
}
