/*
 * A ViewPager whose swiping can be switched off. While locked it neither handles nor intercepts
 * touches, and it ignores setCurrentItem(int).
 */
package com.veltetor.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LockableViewPager extends ViewPager {

    private boolean locked = false;
    private boolean scrollEnabled = true;

    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns false while locked without calling super, so no drag starts and the event counts
        // as unconsumed.
        return !locked && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !locked && super.onInterceptTouchEvent(ev);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // ViewPager asks canScroll before it intercepts a drag. Reporting a nested ViewPager as
        // unable to scroll makes this pager take the swipe instead of the inner one, as long as
        // scrollEnabled is true.
        if (v != this && scrollEnabled && v instanceof ViewPager) {
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    public void setCanScroll(boolean canScroll) {
        scrollEnabled = canScroll;
    }

    @Override
    public void setCurrentItem(int item) {
        if (!locked)
            super.setCurrentItem(item);
    }
}
