package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the view-pager indicator library's underline indicator (served only as source):
 * a bar one page wide that follows the pager's scroll position. With fades on, the bar fades out
 * a moment after the pager stops.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int FADE_DELAY = 300;
    private static final int FADE_STEPS = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;
    private float positionOffset;
    private boolean fades = true;

    private final Runnable fadeStep = new Runnable() {
        @Override
        public void run() {
            if (!fades) return;
            int alpha = Math.max(0, paint.getAlpha() - 0xFF / FADE_STEPS);
            paint.setAlpha(alpha);
            invalidate();
            if (alpha > 0) postDelayed(this, 30);
        }
    };

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach View but are not read, unlike the library, which takes the colour,
     * fades, fade delay and fade length from them; here the colour is fixed and fades starts on.
     */
    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF33B5E5);
    }

    public void setFades(boolean fades) {
        this.fades = fades;
        removeCallbacks(fadeStep);
        paint.setAlpha(0xFF);
        if (fades) postDelayed(fadeStep, FADE_DELAY);
        invalidate();
    }

    /**
     * The library throws IllegalStateException for a pager without an adapter; this stub accepts
     * it and onDraw draws nothing.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager == pager) return;
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null) return;
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) return;
        if (currentPage >= count) currentPage = count - 1;
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        this.positionOffset = positionOffset;
        if (fades) {
            removeCallbacks(fadeStep);
            paint.setAlpha(0xFF);
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        positionOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (fades && state == ViewPager.SCROLL_STATE_IDLE) {
            removeCallbacks(fadeStep);
            postDelayed(fadeStep, FADE_DELAY);
        }
    }
}
