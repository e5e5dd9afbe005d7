package com.veltetor.widget.pullover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 上拉容器：内容到底后继续上拉，底部的提示视图随之露出；
 * 拉过提示视图高度乘以比例后松手，回调 onPullUp，否则弹回。
 */
public class PullUpOverContainer extends FrameLayout {
    private PullUpListener pullUpListener;
    private View footView;
    private float ratioOfFootHeightToOver = 1f;
    private final int touchSlop;
    private float downY;
    private boolean pulling;
    private int pullDistance;

    public interface PullUpListener {
        boolean canPullUp();

        void onPullUp();
    }

    public PullUpOverContainer(Context context) {
        this(context, null);
    }

    public PullUpOverContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullUpListener(PullUpListener listener) {
        this.pullUpListener = listener;
    }

    public void setFootView(View view) {
        if (footView != null) {
            removeView(footView);
        }
        footView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        applyOffset();
    }

    public void setRatioOfFootHeightToOver(float ratio) {
        this.ratioOfFootHeightToOver = ratio;
    }

    public void resetPullState() {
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
                if (!pulling && downY - ev.getY() > touchSlop && pullUpListener != null && pullUpListener.canPullUp()) {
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
                pullDistance = Math.max(0, (int) ((downY - ev.getY()) / 2));
                applyOffset();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean over = footView != null && footView.getHeight() > 0
                        && pullDistance >= footView.getHeight() * ratioOfFootHeightToOver;
                resetPullState();
                if (over && pullUpListener != null) {
                    pullUpListener.onPullUp();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void applyOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == footView) {
                child.setTranslationY(child.getHeight() - pullDistance);
            } else {
                child.setTranslationY(-pullDistance);
            }
        }
    }
}
