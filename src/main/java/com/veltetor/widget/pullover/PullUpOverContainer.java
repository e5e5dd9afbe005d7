package com.veltetor.widget.pullover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 上拉容器：内容到底后继续上拉，底部的提示视图随之露出；
 * 拉过提示视图高度乘以比例后松手，回调 onPullUp，否则弹回。
 */
public class PullUpOverContainer extends PullOverContainer {
    private PullUpListener pullUpListener;

    public interface PullUpListener {
        boolean canPullUp();

        void onPullUp();
    }

    public PullUpOverContainer(Context context) {
        this(context, null);
    }

    public PullUpOverContainer(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
    }

    public void setPullUpListener(PullUpListener listener) {
        this.pullUpListener = listener;
    }

    public void setFootView(View view) {
        setHintView(view);
    }

    public void setRatioOfFootHeightToOver(float ratio) {
        this.ratioOfHintHeightToOver = ratio;
    }

    public void resetPullState() {
        resetPull();
    }

    @Override
    protected boolean canStartPull() {
        return pullUpListener != null && pullUpListener.canPullUp();
    }

    @Override
    protected void onPullReleased() {
        boolean over = hintView != null && hintView.getHeight() > 0
                && pullDistance >= hintView.getHeight() * ratioOfHintHeightToOver;
        resetPullState();
        if (over && pullUpListener != null) {
            pullUpListener.onPullUp();
        }
    }
}
