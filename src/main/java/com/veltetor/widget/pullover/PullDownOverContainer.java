package com.veltetor.widget.pullover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉容器：内容在顶部时继续下拉，顶部的提示视图随之露出；
 * 拉过提示视图高度乘以比例后松手，回调 onPullDownOver 并停在拉开的位置，直到 reset；否则弹回。
 */
public class PullDownOverContainer extends FrameLayout {
    private OnPullDownListener pullDownListener;
    private View headerView;
    private float ratioOfHeaderHeightToOver = 1f;
    private final int touchSlop;
    private float downY;
    private boolean pulling;
    private int pullDistance;

    public interface OnPullDownListener {
        void onPullProgress(int percent);

        boolean canScrollUp();

        void onPullDownOver();
    }

    public PullDownOverContainer(Context context) {
        this(context, null);
    }

    public PullDownOverContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullDownListener(OnPullDownListener listener) {
        this.pullDownListener = listener;
    }

    public void setHeaderView(View view) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        applyOffset();
    }

    public void setRatioOfHeaderHeightToOver(float ratio) {
        this.ratioOfHeaderHeightToOver = ratio;
    }

    public void reset() {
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
                if (!pulling && ev.getY() - downY > touchSlop && pullDownListener != null && !pullDownListener.canScrollUp()) {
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
        int overDistance = headerView == null ? 0 : (int) (headerView.getHeight() * ratioOfHeaderHeightToOver);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // 阻尼：移动距离的一半
                pullDistance = Math.max(0, (int) ((ev.getY() - downY) / 2));
                applyOffset();
                if (pullDownListener != null && overDistance > 0) {
                    pullDownListener.onPullProgress(Math.min(100, pullDistance * 100 / overDistance));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (overDistance > 0 && pullDistance >= overDistance && pullDownListener != null) {
                    pullDownListener.onPullDownOver();
                } else {
                    reset();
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
            if (child == headerView) {
                child.setTranslationY(pullDistance - child.getHeight());
            } else {
                child.setTranslationY(pullDistance);
            }
        }
    }
}
