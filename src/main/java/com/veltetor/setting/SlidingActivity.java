/*
 * Intercepts each touch event at the activity level, before any view sees it, so a rightward drag
 * anywhere on the page can move the decor view's first child. The three gesture fields carry one
 * gesture from ACTION_DOWN to its up or cancel. Once a move qualifies as a slide, the views below
 * get a synthetic cancel, and later moves of that gesture are consumed here. On release the
 * content either animates to the full width and the activity finishes with no window transition,
 * or it animates back to 0.
 */
package com.veltetor.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.veltetor.BaseActivity;

/**
 * Page closed by swiping right: it follows a horizontal drag to the right and closes when released
 * past a third of the screen width, else it springs back. setCanSliding(false) turns this off for a
 * while, e.g. for pages that scroll sideways.
 */
public class SlidingActivity extends BaseActivity {

    /**
     * Checked at the start of every event; while false, events pass straight to the normal
     * dispatch.
     */
    private boolean canSliding = true;
    /**
     * True from the move that claims the gesture until its up or cancel; each ACTION_DOWN resets
     * it.
     */
    private boolean sliding;
    /**
     * Raw screen coordinates of the down point; every later move is measured against them.
     */
    private float downX;
    private float downY;

    public boolean isCanSliding() {
        return canSliding;
    }

    public void setCanSliding(boolean canSliding) {
        this.canSliding = canSliding;
    }

    /**
     * Only the decor view's first child is translated; the decor view itself stays where it is.
     */
    private View getSlideView() {
        return ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View slideView = getSlideView();
        if (!canSliding || slideView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Claims only a rightward drag that is clearly horizontal: with a touch slop of 16
                // px, dx 30 and dy 10 give 30 > 16 and 30 > 20, so it slides; dy 20 gives 30 > 40,
                // which is false, so the children keep the gesture.
                if (!sliding && dx > ViewConfiguration.get(this).getScaledTouchSlop() && dx > Math.abs(dy) * 2) {
                    sliding = true;
                    // Children get no more of this gesture
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    // The copy keeps the current pointer position; obtain hands out a pooled
                    // event, so it is recycled right after dispatch.
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (sliding) {
                    // Dragging back left of the start point pins the content at 0 rather than
                    // moving it left.
                    slideView.setTranslationX(Math.max(0, dx));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    int width = slideView.getWidth();
                    // On a 1080 px wide view, a release past 360 px closes the page; a cancel
                    // always springs back, even past that point.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && slideView.getTranslationX() > width / 3f) {
                        slideView.animate().translationX(width).setDuration(150).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                finish();
                                // The content has already slid off-screen, so the default exit
                                // animation is turned off.
                                overridePendingTransition(0, 0);
                            }
                        }).start();
                    } else {
                        // The view's animator is reused, so this clears the finish listener that
                        // an earlier close animation may have left on it.
                        slideView.animate().translationX(0).setDuration(150).setListener(null).start();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
