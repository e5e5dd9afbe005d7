/*
 * Pull-to-refresh loading layout that shows a single arrow which flips half a turn instead of
 * spinning. The constructor builds two mirrored rotations once: flipForward plays flipUp, and
 * resetFlip plays flipDown only when flipUp is the arrow's current animation. showProgress and
 * showArrow swap between the arrow and the indicator layout. updateDrawable squares the image view
 * and uses a matrix to centre the drawable and turn it to suit the pull mode and orientation.
 */
package com.handmark.pulltorefresh.library.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.veltetor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

@SuppressLint("ViewConstructor")
public class FlipLoadingLayout extends LoadingLayout {

	private final Animation flipUp, flipDown;

	public FlipLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

		// Pulling from start turns the arrow counterclockwise (-180) and any other mode turns it
		// clockwise (180); flipDown runs the same angle back to 0.
		final int rotateAngle = mode == PullToRefreshBase.Mode.PULL_FROM_START ? -180 : 180;

		flipUp = new RotateAnimation(0f, rotateAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		flipUp.setInterpolator(interpolator);
		flipUp.setDuration(150);
		// Fill-after keeps the arrow at its end angle instead of snapping back when the animation
		// ends.
		flipUp.setFillAfter(true);

		flipDown = new RotateAnimation(rotateAngle, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		flipDown.setInterpolator(interpolator);
		flipDown.setDuration(150);
		flipDown.setFillAfter(true);
	}

	@Override
	protected void onPullProgress(float scaleOfLayout) {
		// NO-OP
	}

	@Override
	protected void resetFlip() {
		// A reset before any flip leaves the arrow alone, because flipUp is not its current
		// animation.
		if (flipUp == imageView.getAnimation())
			imageView.startAnimation(flipDown);
	}

	@Override
	protected void showProgress() {
		// Clearing drops the held flip, so a later resetFlip finds no flipUp and does not reverse.
		imageView.clearAnimation();
		imageView.setVisibility(View.INVISIBLE);
		indicatorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void flipForward() {
		imageView.startAnimation(flipUp);
	}

	@Override
	protected void showArrow() {
		// The arrow comes back unrotated, since clearAnimation discards the fill-after angle.
		imageView.clearAnimation();
		indicatorLayout.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void updateDrawable(Drawable imageDrawable) {
		if (null != imageDrawable) {
			final int dHeight = imageDrawable.getIntrinsicHeight();
			final int dWidth = imageDrawable.getIntrinsicWidth();

			// Square view sized to the larger side so the rotated drawable fits
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();

			lp.width = lp.height = Math.max(dHeight, dWidth);

			imageView.requestLayout();
			imageView.setScaleType(ImageView.ScaleType.MATRIX);

			Matrix matrix = new Matrix();
			// Translate first, then rotate about the square's centre. For example, a 20 wide by 40
			// high drawable in a 40 square shifts right by 10 before postRotate turns it.
			matrix.postTranslate((lp.width - dWidth) / 2f, (lp.height - dHeight) / 2f);
			matrix.postRotate(getDrawableRotationAngle(), lp.width / 2f, lp.height / 2f);
			imageView.setImageMatrix(matrix);
		}
	}

	@Override
	public void setLoadingText(CharSequence label) {
		// NO-OP
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.default_ptr_flip;
	}

	/**
	 * Resting angle per direction: end and vertical gives 180, end and horizontal 90, start and
	 * horizontal 270, and start with vertical or any other mode 0.
	 */
	private float getDrawableRotationAngle() {
		float angle = 0f;

		switch (mode) {
			case PULL_FROM_END:
				if (orientation == PullToRefreshBase.Orientation.HORIZONTAL) {
					angle = 90;
				} else {
					angle = 180;
				}
				break;
			case PULL_FROM_START:
				if (orientation == PullToRefreshBase.Orientation.HORIZONTAL) {
					angle = 270;
				}
				break;
			default:
				break;
		}

		return angle;
	}

}
