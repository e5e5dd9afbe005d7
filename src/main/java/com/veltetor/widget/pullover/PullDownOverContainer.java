/*
 * Pull-down form of the pull-over container (direction 1), with its hint view at the top. It
 * reports pull progress as a percentage of the over distance, which is the hint height times the
 * ratio. A release past that distance calls onPullDownOver and leaves the offset in place.
 */
package com.veltetor.widget.pullover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Released beyond the hint height times the ratio, it calls onPullDownOver and stays open until
 * reset; otherwise it springs back.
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
        // This is 0 with no hint view or before layout; progress is then not reported and a
        // release resets.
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
            // With a 100 px hint and ratio 1.5 the over distance is 150, so a 75 px pull reports
            // 50. The value is capped at 100.
            pullDownListener.onPullProgress(Math.min(100, pullDistance * 100 / overDistance));
        }
    }

    @Override
    protected void onPullReleased() {
        int overDistance = overDistance();
        // Going over does not reset, so the content stays pulled until reset() is called.
        if (overDistance > 0 && pullDistance >= overDistance && pullDownListener != null) {
            pullDownListener.onPullDownOver();
        } else {
            reset();
        }
    }
}
