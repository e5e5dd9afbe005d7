/*
 * Draws three circles in a row centred in the drawable's bounds, each scaled by its own entry in
 * scales. Three endless 1000 ms animators each take a scale from 1.0 down to 0.1 and back, and
 * their start delays stagger them. Each update writes one scale and calls refresh to redraw.
 */
package com.veltetor.module.news.view.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.veltetor.AppContext;
import com.veltetor.R;

import java.util.ArrayList;

public class ThreeCircleLoadingDrawable extends BaseLoadingDrawable {

    /**
     * There is one scale per circle, by position. Update listeners write these values and
     * drawContent reads them.
     */
    private float[] scales = new float[]{1.0f, 1.0f, 1.0f};

    @Override
    public void drawContent(Canvas canvas, Paint paint) {
        if (canvas != null) {
            paint.setColor(Color.parseColor("#4892ff"));

            float circleDistance = AppContext.getAppInstance().getResources().getDimensionPixelSize(R.dimen.circle_radius_distance);
            float radius = AppContext.getAppInstance().getResources().getDimensionPixelSize(R.dimen.circle_radius);

            // This puts the middle circle on the centre. With width 200, radius 10 and distance 5,
            // centerX = 100 - 25 = 75, so the circles sit at x = 75, 100 and 125.
            float centerX = getWidth() / 2 - (radius * 2 + circleDistance);
            float centerY = getHeight() / 2;

            for (int i = 0; i < 3; i++) {
                canvas.save();
                canvas.translate(radius * 2 * i + centerX + i * circleDistance, centerY);
                canvas.scale(scales[i], scales[i]);
                canvas.drawCircle(0, 0, radius, paint);
                canvas.restore();
            }
        }
    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<ValueAnimator>();
        // Delays 200 ms apart make the circles shrink one after another.
        int[] delays = new int[]{120, 320, 520};
        for (int i = 0; i < 3; i++) {
            // A final copy of the loop index is captured so each listener writes its own scale
            // slot.
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1.0f, 0.1f, 1.0f);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            putUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        scales[index] = (Float) animation.getAnimatedValue();
                        refresh();
                    }
                });
            animators.add(scaleAnim);
        }

        return animators;
    }
}
