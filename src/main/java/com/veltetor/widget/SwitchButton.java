/*
 * Draws its own on/off switch: a rounded track whose colour blends from light grey to the colour
 * resource A01, and a white round thumb on top. One float, progress, drives both the track colour
 * and the thumb position. setChecked moves it either at once or through a ValueAnimator, and
 * onDraw reads it on every frame. Without a fixed size it measures 48 by 28 dp plus padding.
 */
package com.veltetor.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.veltetor.R;

/**
 * On a toggle the thumb slides for setAnimationDuration ms (0 jumps).
 */
public class SwitchButton extends CompoundButton {
    private static final int DEFAULT_WIDTH_DP = 48;
    private static final int DEFAULT_HEIGHT_DP = 28;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private long animationDuration = 250;
    private ValueAnimator animator;
    /** 0 left (off) to 1 right (on) */
    private float progress;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The background and button drawable are cleared so only onDraw paints. progress is seeded
     * from the checked state so the first frame matches it without animating.
     */
    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setBackground(null);
        setButtonDrawable(null);
        progress = isChecked() ? 1 : 0;
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    @Override
    public void setChecked(boolean checked) {
        // changed is taken before super.setChecked, because afterwards isChecked already equals
        // checked. A call that does not change the state neither cancels nor restarts the slide.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (!changed) {
            return;
        }
        float target = checked ? 1 : 0;
        // A running slide is cancelled and the new one starts from the current progress, so a
        // quick second toggle reverses from mid-way, for example from 0.4 back to 0.
        if (animator != null) {
            animator.cancel();
        }
        // With no window token the view is not attached, so there is nothing to animate and
        // progress jumps straight to the target.
        if (animationDuration <= 0 || getWindowToken() == null) {
            progress = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the default unless the parent's spec forces another size. For example,
        // at density 2 the default width is 96 px plus the side padding.
        int width = resolveSize((int) (DEFAULT_WIDTH_DP * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        float radius = height / 2;

        int offColor = 0xFFDDDDDD;
        int onColor = getResources().getColor(R.color.A01);
        paint.setColor(blend(offColor, onColor, progress));
        // setColor also sets the alpha from the colour, so the disabled half alpha must come after
        // it.
        paint.setAlpha(isEnabled() ? 255 : 128);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The thumb is inset 8% of the track height. A 56 px track gives radius 28, inset 4.48 and
        // a thumb radius of 23.52.
        float inset = height * 0.08f;
        float thumbRadius = radius - inset;
        // The thumb centre travels from left+radius to right-radius. For width 96, height 56 and
        // progress 0.5: 0 + 28 + (96 - 56) * 0.5 = 48.
        float cx = left + radius + (right - left - height) * progress;
        // The paint is shared with the track, so colour and alpha are set again for the thumb.
        paint.setColor(0xFFFFFFFF);
        paint.setAlpha(isEnabled() ? 255 : 128);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }

    /**
     * Interpolates each ARGB channel linearly: ratio 0 gives from and 1 gives to. A channel going
     * from 0xDD (221) to 0x00 at 0.5 gives 110 after truncation.
     */
    private static int blend(int from, int to, float ratio) {
        int a = (int) (((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * ratio);
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * ratio);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * ratio);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * ratio);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
