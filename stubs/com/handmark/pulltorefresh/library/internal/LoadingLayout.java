package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltetor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Stand-in for the pull-to-refresh fork's LoadingLayout: the header (pull from start) or footer
 * (pull from end) of a PullToRefreshBase. The header shows a TwoCircleView that follows the pull
 * and a line of text for the refresh result; the footer shows the arrow image and a progress
 * indicator that a subclass animates.
 */
public abstract class LoadingLayout extends FrameLayout {

    protected final ImageView imageView;
    protected final View indicatorLayout;
    protected final Interpolator interpolator = new LinearInterpolator();
    protected final PullToRefreshBase.Mode mode;
    protected final PullToRefreshBase.Orientation orientation;

    private final TwoCircleView circleView;
    private final TextView textView;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation, TypedArray attrs) {
        super(context);
        this.mode = mode;
        this.orientation = orientation;

        LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(LinearLayout.VERTICAL);
        inner.setGravity(Gravity.CENTER);
        addView(inner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        FrameLayout iconFrame = new FrameLayout(context);
        imageView = new ImageView(context);
        iconFrame.addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        indicatorLayout = new ProgressBar(context);
        indicatorLayout.setVisibility(View.GONE);
        int progressSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        iconFrame.addView(indicatorLayout, new LayoutParams(progressSize, progressSize, Gravity.CENTER));

        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
            circleView = new TwoCircleView(context);
            inner.addView(circleView, new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.refresh_rain_width),
                    getResources().getDimensionPixelSize(R.dimen.refresh_rain_height)));
            iconFrame.setVisibility(View.GONE);
        } else {
            circleView = null;
            Drawable arrow = getResources().getDrawable(getDefaultDrawableResId());
            imageView.setImageDrawable(arrow);
            updateDrawable(arrow);
        }
        inner.addView(iconFrame, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setGravity(Gravity.CENTER);
        textView.setVisibility(View.GONE);
        inner.addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setNight(false);
    }

    /** The pull as a share of this layout's height (above 1 past it). */
    public final void onPull(float scaleOfLayout) {
        if (circleView != null) circleView.onPull(scaleOfLayout);
        onPullProgress(scaleOfLayout);
    }

    public final void pullToRefresh() {
        resetFlip();
    }

    public final void releaseToRefresh() {
        flipForward();
    }

    public final void refreshing() {
        textView.setVisibility(View.GONE);
        if (circleView != null) circleView.startRotation();
        showProgress();
    }

    public final void reset() {
        textView.setVisibility(View.GONE);
        if (circleView != null) circleView.resetView();
        showArrow();
    }

    /**
     * Shows the refresh result text (e.g. how many items came in) and ends the spinner; the view
     * keeps the header in sight a moment for it. A subclass's setLoadingText does not change it.
     */
    public void a(CharSequence resultText) {
        if (circleView != null) circleView.onRefreshSuccess();
        showText(resultText);
        if (getParent() instanceof PullToRefreshBase) ((PullToRefreshBase<?>) getParent()).showResult();
    }

    public void setLoadingText(CharSequence label) {
        showText(label);
    }

    private void showText(CharSequence label) {
        textView.setText(label);
        textView.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /** Whether a refresh result is showing. */
    public boolean hasResult() {
        return textView.getVisibility() == View.VISIBLE;
    }

    public void setNight(boolean night) {
        textView.setTextColor(night ? Color.rgb(0x66, 0x66, 0x66) : Color.rgb(0x99, 0x99, 0x99));
    }

    protected abstract void onPullProgress(float scaleOfLayout);

    protected abstract void resetFlip();

    protected abstract void showProgress();

    protected abstract void flipForward();

    protected abstract void showArrow();

    protected abstract void updateDrawable(Drawable imageDrawable);

    protected abstract int getDefaultDrawableResId();
}
