/*
 * Base FrameLayout for pulling content past its end. It intercepts a move once the finger passes
 * the touch slop in its direction and canStartPull allows it. From then on, its own onTouchEvent
 * sets pullDistance to half the finger travel and shifts all children by that amount, keeping the
 * hint view pullDistance in from its hidden spot. A release hands control to onPullReleased, and
 * resetPull puts every child back.
 */
package com.veltetor.widget.pullover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pulling on past the end of the content reveals the hint view and moves the other children with
 * it, at half the finger distance. direction 1 pulls down, -1 up.
 */
abstract class PullOverContainer extends FrameLayout {
    private final int touchSlop;
    private final int direction;
    private float downY;
    private boolean pulling;
    protected int pullDistance;
    protected View hintView;
    /**
     * Subclasses multiply the hint height by this to get the release threshold.
     */
    protected float ratioOfHintHeightToOver = 1f;

    PullOverContainer(Context context, AttributeSet attrs, int direction) {
        super(context, attrs);
        this.direction = direction;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** True when the content is at its end. */
    protected abstract boolean canStartPull();

    /** pullDistance is already updated. */
    protected void onPullMoved() {
    }

    protected abstract void onPullReleased();

    void setHintView(View view) {
        if (hintView != null) {
            removeView(hintView);
        }
        hintView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    direction > 0 ? Gravity.TOP : Gravity.BOTTOM));
        }
        applyOffset();
    }

    void resetPull() {
        pulling = false;
        pullDistance = 0;
        applyOffset();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The offset is applied again after layout because the hint height is only known then;
        // this keeps the hint just off-screen.
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Multiplying by direction makes travel toward the pull positive; moving up 20 px
                // with direction -1 gives 20. downY is re-based so the pull starts at zero instead
                // of jumping by the slop.
                if (!pulling && (ev.getY() - downY) * direction > touchSlop && canStartPull()) {
                    pulling = true;
                    downY = ev.getY();
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Halving adds resistance: 120 px of finger travel gives 60. Clamping at 0 stops
                // moving back past the start from pulling the other way.
                pullDistance = Math.max(0, (int) ((ev.getY() - downY) * direction / 2));
                applyOffset();
                onPullMoved();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                onPullReleased();
                break;
            default:
                break;
        }
        return true;
    }

    private void applyOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The hint sits its own height short of fully shown. With an 80 px hint and a 30 px
            // pull its offset is -50, so 30 px of it shows; direction flips this for a bottom
            // hint.
            int offset = child == hintView ? pullDistance - child.getHeight() : pullDistance;
            child.setTranslationY(offset * direction);
        }
    }
}
