/*
 * Fragment base whose root can be a SwipeBackLayout, letting the user drag the content right from
 * the left edge. The layout reaches the host activity as a SwipeBackListener through the attached
 * fragment. It tells the activity when a drag starts, and once the drag settles, whether the
 * content left the screen (onSwipeEnd) or came back (hidePreFragment). The fragment also turns
 * resume, pause and hidden changes into onBecomeVisible and onBecomeInvisible hooks for
 * subclasses.
 */
package com.veltetor.widget.swipeback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.veltetor.BaseFragment;

/**
 * Closed by a swipe from the left edge. The host activity (SwipeBackListener) shows the page below
 * when the swipe starts; released past a third of the width the fragment closes, otherwise it
 * springs back and the page below is hidden again.
 */
public class SwipeBackFragment extends BaseFragment {

    public interface SwipeBackListener {
        void hidePreFragment();

        void onSwipeStart();

        void onSwipeEnd(Fragment fragment);

        int getViewHorizontalDragRange();
    }

    protected SwipeBackLayout swipeBackLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is created here, but it only holds content once attachToFragment is called
        // with the fragment's view.
        swipeBackLayout = new SwipeBackLayout(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume while hidden does not count as becoming visible; onHiddenChanged reports it
        // later.
        if (!isHidden()) {
            onBecomeVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onBecomeInvisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onBecomeInvisible();
        } else {
            onBecomeVisible();
        }
    }

    public void onBecomeVisible() {
    }

    public void onBecomeInvisible() {
    }

    public static class SwipeBackLayout extends FrameLayout {

        private final ViewDragHelper dragHelper;
        private Fragment fragment;
        private View contentView;
        private boolean swiping;

        public SwipeBackLayout(Context context) {
            super(context);
            // Sensitivity 1 keeps ViewDragHelper's normal touch slop. Edge tracking is limited to
            // the left edge, which tryCaptureView also requires.
            dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
            dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        /**
         * This layout becomes the fragment's root view.
         */
        public void attachToFragment(Fragment fragment, View content) {
            this.fragment = fragment;
            this.contentView = content;
            // A view that still has a parent cannot be added elsewhere, so it is detached first.
            // Any previous content is removed so the layout holds exactly one child.
            if (content.getParent() != null) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            removeAllViews();
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        private SwipeBackListener getListener() {
            // Returns null before attachment or when the fragment has no activity; callers then
            // skip the notifications.
            Activity activity = fragment != null ? fragment.getActivity() : null;
            return activity instanceof SwipeBackListener ? (SwipeBackListener) activity : null;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // An exception from ViewDragHelper on an odd touch stream refuses the intercept
            // instead of crashing.
            try {
                return dragHelper.shouldInterceptTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            try {
                dragHelper.processTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        public void computeScroll() {
            // This drives the settle animation begun by settleCapturedViewAt, one frame at a time
            // until it finishes.
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }

        private class DragCallback extends ViewDragHelper.Callback {

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the content view can be captured, and only by a pointer that touched the
                // left edge.
                return child == contentView && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // The content can move from 0 to the full width; it never goes left of its resting
                // place.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                SwipeBackListener listener = getListener();
                // A non-zero range lets ViewDragHelper treat the view as horizontally draggable.
                // The layout width is used when there is no listener.
                return listener != null ? listener.getViewHorizontalDragRange() : getWidth();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // onSwipeStart fires once, on the first move to the right. swiping is cleared
                // again when the drag goes idle.
                if (!swiping && left > 0) {
                    swiping = true;
                    SwipeBackListener listener = getListener();
                    if (listener != null) {
                        listener.onSwipeStart();
                    }
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // For a 1080 px width, a release past 360 px or a fling faster than 1500 px/s
                // closes the page; anything else settles back to 0.
                boolean close = releasedChild.getLeft() > getWidth() / 3 || xvel > 1500;
                dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state != ViewDragHelper.STATE_IDLE || !swiping || contentView == null) {
                    return;
                }
                swiping = false;
                SwipeBackListener listener = getListener();
                if (listener == null) {
                    return;
                }
                // Settled at the full width means closed; otherwise the content is back at 0 and
                // the page below is hidden again.
                if (contentView.getLeft() >= getWidth()) {
                    listener.onSwipeEnd(fragment);
                } else {
                    listener.hidePreFragment();
                }
            }
        }
    }
}
