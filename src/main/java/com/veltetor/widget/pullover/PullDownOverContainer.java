package com.veltetor.widget.pullover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉容器：内容在顶部时继续下拉，顶部的提示视图随之露出；
 * 拉过提示视图高度乘以比例后松手，回调 onPullDownOver 并停在拉开的位置，直到 reset；否则弹回。
 */
public class PullDownOverContainer extends PullOverContainer {
    private OnPullDownListener pullDownListener;

    public interface OnPullDownListener {
        void onPullProgress(int percent);

        boolean canScrollUp();

        void onPullDownOver();
    }

    public PullDownOverContainer(Context context) {
        this(context, null);
    }

    public PullDownOverContainer(Context context, AttributeSet attrs) {
        super(context, attrs, 1);
    }

    public void setPullDownListener(OnPullDownListener listener) {
        this.pullDownListener = listener;
    }

    public void setHeaderView(View view) {
        setHintView(view);
    }

    public void setRatioOfHeaderHeightToOver(float ratio) {
        this.ratioOfHintHeightToOver = ratio;
    }

    public void reset() {
        resetPull();
    }

    private int overDistance() {
        return hintView == null ? 0 : (int) (hintView.getHeight() * ratioOfHintHeightToOver);
    }

    @Override
    protected boolean canStartPull() {
        return pullDownListener != null && !pullDownListener.canScrollUp();
    }

    @Override
    protected void onPullMoved() {
        int overDistance = overDistance();
        if (pullDownListener != null && overDistance > 0) {
            pullDownListener.onPullProgress(Math.min(100, pullDistance * 100 / overDistance));
        }
    }

    @Override
    protected void onPullReleased() {
        int overDistance = overDistance();
        if (overDistance > 0 && pullDistance >= overDistance && pullDownListener != null) {
            pullDownListener.onPullDownOver();
        } else {
            reset();
        }
    }
}
