/*
 * Floating arrow badge that slides in and out at one edge of a pull-to-refresh view and flips its
 * arrow. The constructor picks the slide animations and background by mode. PULL_FROM_END gets
 * bottom resources and an arrow turned 180 degrees, and every other mode uses top resources. The
 * layout listens to its own slide animations: onAnimationStart makes it visible, and
 * onAnimationEnd hides it after slide-out, keeps it visible after slide-in and clears the
 * animation. isShowing reads that animation to report the target state while a slide is running.
 */
package com.handmark.pulltorefresh.library.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltetor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

@SuppressLint("ViewConstructor")
public class IndicatorLayout extends FrameLayout implements Animation.AnimationListener {

    private ImageView arrowView;

    private Animation slideInAnimation, slideOutAnimation;

    private final Animation arrowRotateIn, arrowRotateOut;

    public IndicatorLayout(Context context, PullToRefreshBase.Mode mode) {
        super(context);

        arrowView = new ImageView(context);
        final Drawable arrowD = getResources().getDrawable(R.drawable.indicator_arrow);
        arrowView.setImageDrawable(arrowD);
        int padding = getResources().getDimensionPixelSize(R.dimen.indicator_internal_padding);
        arrowView.setPadding(padding, padding, padding, padding);
        addView(arrowView);

        int slideInAnimId, slideOutAnimId;

        switch (mode) {
            // Listed first, default still catches every mode except PULL_FROM_END, including
            // PULL_FROM_START.
            default:
                slideInAnimId = R.anim.slide_in_from_top;
                slideOutAnimId = R.anim.slide_out_to_top;

                setBackgroundResource(R.drawable.indicator_bg_top);
                break;

            case PULL_FROM_END:
                slideInAnimId = R.anim.slide_in_from_bottom;
                slideOutAnimId = R.anim.slide_out_to_bottom;

                setBackgroundResource(R.drawable.indicator_bg_bottom);

                // Fix matrix for bottom
                arrowView.setScaleType(ImageView.ScaleType.MATRIX);
                Matrix matrix = new Matrix();
                // Rotating about the drawable's centre points the arrow the other way for the
                // bottom edge; the image matrix only takes effect with the MATRIX scale type set
                // just above.
                matrix.setRotate(180, arrowD.getIntrinsicWidth() / 2f, arrowD.getIntrinsicHeight() / 2f);
                arrowView.setImageMatrix(matrix);
                break;
        }

        slideInAnimation = AnimationUtils.loadAnimation(context, slideInAnimId);
        // Registering this layout as listener is what ties its visibility to the start and end of
        // each slide.
        slideInAnimation.setAnimationListener(this);
        slideOutAnimation = AnimationUtils.loadAnimation(context, slideOutAnimId);
        slideOutAnimation.setAnimationListener(this);

        final LinearInterpolator interpolator = new LinearInterpolator();

        // arrowRotateIn turns 0 to -180 and arrowRotateOut turns -180 back to 0, each over 150 ms
        // about the arrow's centre, with fill-after so the end angle holds.
        arrowRotateIn = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        arrowRotateIn.setInterpolator(interpolator);
        arrowRotateIn.setDuration(150);
        arrowRotateIn.setFillAfter(true);

        arrowRotateOut = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        arrowRotateOut.setInterpolator(interpolator);
        arrowRotateOut.setDuration(150);
        arrowRotateOut.setFillAfter(true);
    }

    /**
     * During a slide this reports true only for slide-in, so a view midway through sliding out
     * already counts as hidden; with no animation it falls back to visibility.
     */
    public final boolean isShowing() {
        final Animation currentAnim = getAnimation();
        if (null != currentAnim) {
            return slideInAnimation == currentAnim;
        }

        return getVisibility() == View.VISIBLE;
    }

    public void hide() {
        // Visibility becomes GONE only when the slide-out finishes, in onAnimationEnd.
        startAnimation(slideOutAnimation);
    }

    public void show() {
        // Dropping any held arrow rotation makes the arrow appear unrotated each time the
        // indicator slides in.
        arrowView.clearAnimation();
        startAnimation(slideInAnimation);
    }

    public void onAnimationEnd(Animation animation) {
        if (animation == slideOutAnimation) {
            arrowView.clearAnimation();
            setVisibility(View.GONE);
        } else if (animation == slideInAnimation) {
            setVisibility(View.VISIBLE);
        }

        // Clearing the finished slide makes isShowing fall back to the visibility just set.
        clearAnimation();
    }

    public void onAnimationRepeat(Animation animation) {
        // Do Nothing
    }

    public void onAnimationStart(Animation animation) {
        // Needed so a slide-in is visible even when the layout was GONE before it started.
        setVisibility(View.VISIBLE);
    }

    /**
     * 显示箭头向上
     */
    public void rotateArrowUp() {
        arrowView.startAnimation(arrowRotateIn);
    }

    /**
     * Starts from -180, matching the end angle that rotateArrowUp leaves held.
     */
    public void rotateArrowDown() {
        arrowView.startAnimation(arrowRotateOut);
    }
}
