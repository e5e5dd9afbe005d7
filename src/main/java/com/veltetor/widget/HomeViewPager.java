/*
 * A LockableViewPager for the home pages that keeps its own lock and scroll flags and can pass raw
 * touch events to a HomePageFragment listener. Its setLocked and setCanScroll overrides store into
 * the copies here. The parent's flags therefore keep their defaults, and the parent's checks pass
 * through whenever super is called.
 */
package com.veltetor.widget;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veltetor.homepages.HomePageFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class HomeViewPager extends LockableViewPager {

    private boolean locked2 = false;
    private boolean scrollEnabled2 = true;

    private HomePageFragment.TouchListener touchSlideListener;

    SlidingUpPanelLayout slidingPanel;

    public void setTouchSlideListener(HomePageFragment.TouchListener l) {
        touchSlideListener = l;
    }

    public HomeViewPager(Context context) {
        super(context);
    }

    public HomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The preference is read on every event, so toggling scroll_switch takes effect on the
        // next touch. With it off, or with no listener set, events only go to the normal dispatch
        // below.
        if (PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("scroll_switch", false) && touchSlideListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // getChildCount is the number of page views the pager currently holds, not the
                    // adapter's page count.
                    touchSlideListener.onTouchPosition(ev, getCurrentItem(), getChildCount());
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchSlideListener.onFling(ev);
                    break;
                case MotionEvent.ACTION_UP:
                    touchSlideListener.onScrollEnd(ev);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture is reported through onLongPress.
                    touchSlideListener.onLongPress(ev);
                    break;
            }
        }
        // Dispatch always continues, so the listener observes events without consuming them.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !locked2 && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !locked2 && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setLocked(boolean locked) {
        locked2 = locked;
    }



    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Unlike the parent, this reports any child, not only a nested ViewPager, as unable to
        // scroll while scrollEnabled2 is true, so this pager takes every horizontal drag.
        if (v != this && scrollEnabled2) {
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public void setCanScroll(boolean canScroll) {
        scrollEnabled2 = canScroll;
    }

    @Override
    public void setCurrentItem(int item) {
        // Page changes made through this method are dropped while locked.
        if (!locked2)
            super.setCurrentItem(item);
    }

    public void setSlidingPanel(SlidingUpPanelLayout slidingPanel) {
        this.slidingPanel = slidingPanel;
    }
}
