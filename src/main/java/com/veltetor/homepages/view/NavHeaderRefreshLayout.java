/*
 * Pull-to-refresh header made of an arrow image and a text label. After inflation it binds both
 * views, builds a pair of 150 ms rotations and applies night mode from a stored preference.
 * updateRefreshState consults the NavRefreshController given through setNavRefreshController: it
 * flips the arrow up when the controller reports ready and back down when it stops being ready. It
 * also fades both views by the pull progress.
 */
package com.veltetor.homepages.view;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.R;
import com.veltetor.homepages.NavRefreshController;

public class NavHeaderRefreshLayout extends LinearLayout {

    /**
     * Must be set before updateRefreshState, which reads it without a null check.
     */
    private NavRefreshController refreshController;

    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    /**
     * Shared by both rotations so the arrow turns at a constant speed.
     */
    private Interpolator interpolator = new LinearInterpolator();

    @Bind(R.id.refresh_image)
    ImageView mRefreshImageView;
    @Bind(R.id.refresh_text)
    TextView mRefreshText;

    public NavHeaderRefreshLayout(Context context) {
        super(context);
    }

    public NavHeaderRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavHeaderRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding comes first because setNightMode, called at the end of initAnimations, uses both
        // bound views.
        ButterKnife.bind(this);
        initAnimations();
    }

    private void initAnimations() {
        // Turns from 0 to -180 degrees around the view's centre; fill-after keeps the arrow
        // flipped once the animation ends.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(interpolator);
        rotateUpAnimation.setDuration(150);
        rotateUpAnimation.setFillAfter(true);

        // The reverse turn, from -180 back to 0 degrees.
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(interpolator);
        rotateDownAnimation.setDuration(150);
        rotateDownAnimation.setFillAfter(true);

        boolean readNightMode = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("reader_mode_night_53", false);

        setNightMode(readNightMode);
    }

    public void updateRefreshState() {
        if (refreshController.isRefreshReady()) {
            // Comparing with the view's current animation stops repeated calls during one pull
            // from restarting the flip; the down turn plays only after an up flip, so an arrow
            // that never reached ready does not spin.
            if (rotateUpAnimation != mRefreshImageView.getAnimation()) {
                mRefreshImageView.startAnimation(rotateUpAnimation);
            }
        } else {
            if (rotateUpAnimation == mRefreshImageView.getAnimation()) {
                mRefreshImageView.startAnimation(rotateDownAnimation);
            }
        }
        updateRefreshAlpha();
    }

    private void updateRefreshAlpha() {
        // Progress is used directly as alpha; a progress of 0.5 draws both views at half opacity.
        float progress = refreshController.getPullProgress();
        mRefreshImageView.setAlpha(progress);
        mRefreshText.setAlpha(progress);
    }

    public void stopRefreshAnimation() {
        // Clearing the animation also removes the kept rotation, so the next ready state plays the
        // up flip again.
        mRefreshImageView.clearAnimation();
    }

    public void setNavRefreshController(NavRefreshController controller) {
        refreshController = controller;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any running rotation when the header leaves the window.
        mRefreshImageView.clearAnimation();
    }

    /**
     * Swaps the arrow drawable and the text colour only; the arrow's rotation is left as it is.
     */
    public void setNightMode(boolean isNightMode) {
        if (isNightMode) {
            mRefreshImageView.setImageResource(R.drawable.hometonews_arrow_icon_night);
            mRefreshText.setTextColor(getResources().getColor(R.color.nav_refresh_text_color_n));

        } else {
            mRefreshImageView.setImageResource(R.drawable.hometonews_arrow_icon);
            mRefreshText.setTextColor(getResources().getColor(R.color.nav_refresh_text_color));
        }
    }
}
