/*
 * Draws loading animations for subclasses: draw hands the shared white anti-aliased fill paint to
 * drawContent, and createAnimators supplies the ValueAnimators that drive redraws. The animator
 * list is built once, on the first start call. start attaches the update listeners stored through
 * putUpdateListener and starts every animator. stop strips all update listeners and ends the
 * animators. Bounds are copied into a fresh Rect on every change, so subclasses size their drawing
 * from getWidth and getHeight.
 */
package com.veltetor.module.news.view.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseLoadingDrawable extends Drawable implements Animatable {

    /**
     * A shared zero-size rect lets getWidth and getHeight return 0 before any bounds arrive,
     * instead of failing on a null field.
     */
    private static final Rect EMPTY_BOUNDS = new Rect();
    private ArrayList<ValueAnimator> animators;
    /**
     * Listeners are kept apart from the animators because stopAnimators removes every update
     * listener, and startAnimators must attach them again on the next start.
     */
    private HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> listeners = new HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener>();
    /**
     * This guards createAnimators so it runs only once, even when it returns null, in which case
     * start stays a no-op for good.
     */
    private boolean initialized;

    private int alpha = 255;
    protected Rect bounds = EMPTY_BOUNDS;
    private Paint paint = new Paint();

    public BaseLoadingDrawable() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public void draw(Canvas canvas) {
        drawContent(canvas, paint);
    }

    @Override
    public void start() {
        createAnimatorsIfNeeded();
        // A subclass may return null from createAnimators; then there is nothing to start or
        // invalidate.
        if (animators == null) {
            return;
        }
        // Skipping already started animators keeps a second start from restarting them and from
        // adding each listener a second time.
        if (!isAnimatorStarted()) {
            startAnimators();
            // This requests a redraw at once, so the first frame shows before any animator update
            // arrives.
            invalidateSelf();
        }
    }

    private void startAnimators() {
        for (int i = 0; i < animators.size(); i++) {
            ValueAnimator animator = animators.get(i);
            ValueAnimator.AnimatorUpdateListener listener = listeners.get(animator);
            if (listener != null) {
                animator.addUpdateListener(listener);
            }
            animator.start();
        }
    }

    private void stopAnimators() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                // Listeners are removed before end so the final value that end applies never
                // reaches the subclass and triggers a redraw.
                if (animator != null && animator.isStarted()) {
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
    }

    private void createAnimatorsIfNeeded() {
        if (!initialized) {
            animators = createAnimators();
            initialized = true;
        }
    }

    @Override
    public void stop() {
        stopAnimators();
    }

    // only the first animator is checked
    private boolean isAnimatorStarted() {
        // The loop returns on its first pass, and an empty list falls through to false. The caller
        // must have checked animators for null.
        for (ValueAnimator animator : animators) {
            return animator.isStarted();
        }
        return false;
    }

    @Override
    public boolean isRunning() {
        if (animators == null) {
            return false;
        }
        // This reports only the first animator. ValueAnimator.isRunning is false while a start
        // delay is still pending, so this can be false just after start.
        for (ValueAnimator animator : animators) {
            return animator.isRunning();
        }

        return false;
    }

    public void putUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        // A second call for the same animator replaces its earlier listener.
        listeners.put(animator, listener);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    public void updateBounds(Rect bounds) {
        if (bounds != null) {
            updateBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    public void updateBounds(int left, int top, int right, int bottom) {
        // A new Rect is made, so later changes to the caller's rect do not move these bounds.
        bounds = new Rect(left, top, right, bottom);
    }

    public void refresh() {
        invalidateSelf();
    }

    public int getWidth() {
        return bounds.width();
    }

    public int getHeight() {
        return bounds.height();
    }

    /**
     * The paint is the shared instance, so colour changes made here persist into later frames.
     */
    public abstract void drawContent(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> createAnimators();
}
