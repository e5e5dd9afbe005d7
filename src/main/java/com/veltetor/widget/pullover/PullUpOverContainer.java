/*
 * Pull-up form of the pull-over container (direction -1), with its hint view at the bottom. It
 * always springs back on release, then calls onPullUp if the pull reached the hint height times
 * the ratio.
 */
package com.veltetor.widget.pullover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Released beyond the hint height times the ratio, it calls onPullUp; otherwise it springs back.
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
        // This is decided before the reset, since resetPullState zeroes pullDistance. A hint of
        // height 0 never counts. A 60 px foot with ratio 1 needs a 60 px pull, which is 120 px of
        // finger travel.
        boolean over = hintView != null && hintView.getHeight() > 0
                && pullDistance >= hintView.getHeight() * ratioOfHintHeightToOver;
        resetPullState();
        if (over && pullUpListener != null) {
            pullUpListener.onPullUp();
        }
    }
}
