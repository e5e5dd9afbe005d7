package com.veltetor.widget.pullover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉、上拉容器的共同部分：内容到头后继续拉，提示视图随之露出，其余子视图跟着移动；
 * 移动距离有阻尼（手指移动的一半）。方向为 1 时向下拉，-1 时向上拉。
 */
abstract class PullOverContainer extends FrameLayout {
    private final int touchSlop;
    private final int direction;
    private float downY;
    private boolean pulling;
    protected int pullDistance;
    protected View hintView;
    protected float ratioOfHintHeightToOver = 1f;

    PullOverContainer(Context context, AttributeSet attrs, int direction) {
        super(context, attrs);
        this.direction = direction;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 内容已到头，可以开始拉 */
    protected abstract boolean canStartPull();

    /** 拉动中，pullDistance 已更新 */
    protected void onPullMoved() {
    }

    /** 松手 */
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
                // 阻尼：移动距离的一半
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
            int offset = child == hintView ? pullDistance - child.getHeight() : pullDistance;
            child.setTranslationY(offset * direction);
        }
    }
}
