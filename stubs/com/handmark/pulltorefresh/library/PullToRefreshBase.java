package com.handmark.pulltorefresh.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.FlipLoadingLayout;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Stand-in for the pull-to-refresh fork's base view (the library is not served): a vertical
 * layout holding a header LoadingLayout, the refreshable view and a footer LoadingLayout. Pulling
 * past the start or end edge scrolls the header or footer in; releasing past its height starts a
 * refresh and calls the refresh listener. The fork's short member names are kept: listener
 * interfaces b (pull events) and d (refresh), h() is "refreshing", i() ends a refresh, j() starts
 * one.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private static final float FRICTION = 2.0f;
    private static final int SCROLL_DURATION = 250;
    private static final int RESULT_DURATION = 1000;

    /**
     * Only three modes here: the library's Mode also has DISABLED and MANUAL_REFRESH_ONLY and can
     * be set through the ptrMode attribute, which this constructor never reads.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
    }

    /** Pull events: every state change, with the pulled end; then the new state alone. */
    public interface b {
        void a(PullToRefreshBase refreshView, State state, Mode direction);

        void a(State state);
    }

    /** Refresh requests: a from a pull at the start, b from a pull at the end. */
    public interface d<V extends View> {
        void a(PullToRefreshBase<V> refreshView);

        void b(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;

    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private boolean scrollingWhileRefreshing;
    private b pullEventListener;
    private d<T> refreshListener;

    private boolean beingDragged;
    private float initialY, lastY, lastX;
    private ValueAnimator scroller;
    private final Runnable hideResult = new Runnable() {
        @Override
        public void run() {
            if (state == State.RESET) {
                smoothScrollTo(0, new Runnable() {
                    @Override
                    public void run() {
                        headerLayout.reset();
                    }
                });
            }
        }
    };

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub always lays out vertically, whatever the subclass. The library also lays out
        // horizontally for subclasses that scroll sideways.
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // The header and footer here always use the flip style and are built without attributes.
        // The library defaults to the rotate style and lets ptrAnimationStyle choose.
        headerLayout = new FlipLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, null);
        footerLayout = new FlipLoadingLayout(context, Mode.PULL_FROM_END, Orientation.VERTICAL, null);
        refreshableView = createRefreshableView(context, attrs);

        int headerHeight = dp(64);
        int footerHeight = dp(48);
        LayoutParams headerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        headerParams.topMargin = -headerHeight;
        addView(headerLayout, headerParams);
        FrameLayout wrapper = new FrameLayout(context);
        wrapper.addView(refreshableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(wrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LayoutParams footerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight);
        footerParams.bottomMargin = -footerHeight;
        addView(footerLayout, footerParams);
        setMode(mode);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
        headerLayout.setVisibility(allowsStart(mode) ? View.VISIBLE : View.INVISIBLE);
        footerLayout.setVisibility(allowsEnd(mode) ? View.VISIBLE : View.INVISIBLE);
    }

    public final void setOnRefreshListener(d<T> listener) {
        refreshListener = listener;
    }

    public final void setOnPullEventListener(b listener) {
        pullEventListener = listener;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
        scrollingWhileRefreshing = allowScrollingWhileRefreshing;
    }

    /** The header's loading layout, whose a(text) shows the refresh result. */
    public final LoadingLayout getLoadingLayoutProxy() {
        return headerLayout;
    }

    public void setNight(boolean night) {
        headerLayout.setNight(night);
        footerLayout.setNight(night);
    }

    /** Whether a refresh is running. */
    public final boolean h() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    /** Ends the running refresh: the header or footer scrolls back out. */
    public final void i() {
        if (h()) setState(State.RESET, true);
    }

    /** Starts a refresh from the start, scrolling the header in. */
    public final void j() {
        setRefreshing(true);
    }

    public final void setRefreshing(boolean doScroll) {
        if (!h()) {
            currentMode = allowsStart(mode) ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
            setState(State.MANUAL_REFRESHING, doScroll);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && beingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    lastY = initialY = event.getY();
                    lastX = event.getX();
                    beingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrollingWhileRefreshing && h()) {
                    return true;
                }
                if (isReadyForPull()) {
                    float y = event.getY();
                    float diff = y - lastY;
                    float absDiff = Math.abs(diff);
                    if (absDiff > touchSlop && absDiff > Math.abs(event.getX() - lastX)) {
                        if (allowsStart(mode) && diff >= 1f && isReadyForPullStart()) {
                            lastY = y;
                            beingDragged = true;
                            currentMode = Mode.PULL_FROM_START;
                        } else if (allowsEnd(mode) && diff <= -1f && isReadyForPullEnd()) {
                            lastY = y;
                            beingDragged = true;
                            currentMode = Mode.PULL_FROM_END;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!scrollingWhileRefreshing && h()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    lastY = initialY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    beingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH && refreshListener != null) {
                        setState(State.REFRESHING, true);
                    } else if (h()) {
                        smoothScrollTo(0, null);
                    } else {
                        setState(State.RESET, true);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        int newScroll;
        LoadingLayout layout;
        if (currentMode == Mode.PULL_FROM_END) {
            newScroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
            layout = footerLayout;
        } else {
            newScroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
            layout = headerLayout;
        }
        scrollTo(0, newScroll);
        int itemDimension = layout.getHeight();
        if (newScroll != 0 && !h() && itemDimension > 0) {
            layout.onPull(Math.abs(newScroll) / (float) itemDimension);
            if (state != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScroll)) {
                setState(State.PULL_TO_REFRESH, false);
            } else if (state == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScroll)) {
                setState(State.RELEASE_TO_REFRESH, false);
            }
        }
    }

    private void setState(State newState, boolean doScroll) {
        state = newState;
        LoadingLayout layout = currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
        switch (newState) {
            case RESET:
                beingDragged = false;
                footerLayout.reset();
                if (headerLayout.hasResult()) {
                    holdResult();
                } else {
                    headerLayout.reset();
                    smoothScrollTo(0, null);
                }
                break;
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                layout.refreshing();
                if (doScroll) {
                    int target = currentMode == Mode.PULL_FROM_END ? footerLayout.getHeight() : -headerLayout.getHeight();
                    smoothScrollTo(target, new Runnable() {
                        @Override
                        public void run() {
                            callRefreshListener();
                        }
                    });
                } else {
                    callRefreshListener();
                }
                break;
            default:
                break;
        }
        if (pullEventListener != null) {
            pullEventListener.a(this, newState, currentMode);
            pullEventListener.a(newState);
        }
    }

    /** The header's result text came: once no refresh runs, it stays in sight a moment. */
    public void showResult() {
        if (!h()) holdResult();
    }

    private void holdResult() {
        smoothScrollTo(-headerLayout.getHeight(), null);
        removeCallbacks(hideResult);
        postDelayed(hideResult, RESULT_DURATION);
    }

    private void callRefreshListener() {
        if (refreshListener == null) return;
        if (currentMode == Mode.PULL_FROM_END) {
            refreshListener.b(this);
        } else {
            refreshListener.a(this);
        }
    }

    private void smoothScrollTo(int y, final Runnable then) {
        if (scroller != null) scroller.cancel();
        if (getScrollY() == y) {
            if (then != null) then.run();
            return;
        }
        scroller = ValueAnimator.ofInt(getScrollY(), y);
        scroller.setDuration(SCROLL_DURATION);
        scroller.setInterpolator(new DecelerateInterpolator());
        scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        if (then != null) {
            scroller.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) then.run();
                }
            });
        }
        scroller.start();
    }

    private boolean isReadyForPull() {
        return (allowsStart(mode) && isReadyForPullStart()) || (allowsEnd(mode) && isReadyForPullEnd());
    }

    private static boolean allowsStart(Mode mode) {
        return mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
    }

    private static boolean allowsEnd(Mode mode) {
        return mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
