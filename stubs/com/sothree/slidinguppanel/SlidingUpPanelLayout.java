/*
 * Moves the second child over the first by vertical translation, using touch drags and a 300 ms
 * settle animation, and reports movement and state changes to listeners. Unlike the public
 * sliding-up panel library, this stub reads no layout attributes and has no anchored or hidden
 * state.
 */
package com.sothree.slidinguppanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's fork of the sliding-up panel library (the served library lacks the
 * fork's members). Two children: the main view, and the panel, whose top rests at the main view
 * height when COLLAPSED and at 0 when EXPANDED. While touch is enabled, dragging the panel up
 * (down when expanded) moves it and it settles at the end it was dragged towards; pulling down
 * on the main view while collapsed reports the distance to the scrollable listener (a(float))
 * and the release (e()). No drag starts while that listener's d() says its views are busy with
 * a gesture of their own. The fork's short names are kept: listener interfaces b (slide and
 * state changes) and c (scrollable view), a(b) adds a slide listener.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    private static final int SETTLE_DURATION = 300;

    /**
     * The public library's PanelState also has ANCHORED and HIDDEN; this stub has only these three
     * values.
     */
    public enum PanelState {
        EXPANDED, COLLAPSED, DRAGGING
    }

    /** Panel movement: a(panel, slideOffset) while it moves, a(panel, old, new) on a change. */
    public interface b {
        void a(View panel, float slideOffset);

        void a(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * The views under the panel: d() whether they are busy with a gesture of their own (then no
     * drag starts), a(float) the pull-down distance on the main view, e() its release,
     * a(MotionEvent) every touch event, b(MotionEvent) a cancelled touch.
     */
    public interface c {
        boolean d();

        void a(float offset);

        void e();

        void a(MotionEvent event);

        void b(MotionEvent event);
    }

    private final List<b> slideListeners = new ArrayList<>();
    private c scrollableViewListener;
    private final int touchSlop;

    private PanelState state = PanelState.COLLAPSED;
    private int mainViewHeight = -1;
    private float panelTop;
    private boolean touchEnabled = true;

    private float downX, downY, dragStartTop;
    private boolean dragging, pulling;
    private PanelState dragStartState;
    private ValueAnimator settleAnimator;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        // attrs goes only to the superclass, so the panel height, shadow and other custom
        // attributes that the public library reads from XML have no effect in this stub.
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void a(b listener) {
        slideListeners.add(listener);
    }

    public void setScrollableViewListener(c listener) {
        scrollableViewListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** The visible height of the main view while the panel is collapsed. */
    public void setMainViewHeight(int height) {
        mainViewHeight = height;
        if (state == PanelState.COLLAPSED) {
            setPanelTop(height);
        }
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState newState) {
        // A DRAGGING request is silently ignored here, unlike the public library, which throws
        // IllegalArgumentException when given DRAGGING.
        if (newState == PanelState.DRAGGING || newState == state) return;
        if (getHeight() == 0 || mainViewHeight < 0) {
            PanelState old = state;
            state = newState;
            setPanelTop(newState == PanelState.EXPANDED ? 0 : Math.max(mainViewHeight, 0));
            dispatchStateChanged(old, newState);
            return;
        }
        settleTo(newState);
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void setPanelTop(float top) {
        panelTop = top;
        View panel = getPanel();
        if (panel != null) panel.setTranslationY(top);
    }

    private float slideOffset() {
        if (mainViewHeight <= 0) return state == PanelState.EXPANDED ? 1f : 0f;
        return Math.max(0f, Math.min(1f, (mainViewHeight - panelTop) / mainViewHeight));
    }

    private void dispatchSlide() {
        View panel = getPanel();
        float offset = slideOffset();
        for (b listener : new ArrayList<>(slideListeners)) listener.a(panel, offset);
    }

    private void dispatchStateChanged(PanelState old, PanelState newState) {
        View panel = getPanel();
        for (b listener : new ArrayList<>(slideListeners)) listener.a(panel, old, newState);
    }

    private void settleTo(final PanelState target) {
        if (settleAnimator != null) settleAnimator.cancel();
        final PanelState old = state;
        if (state != PanelState.DRAGGING) {
            state = PanelState.DRAGGING;
            dispatchStateChanged(old, PanelState.DRAGGING);
        }
        float end = target == PanelState.EXPANDED ? 0 : mainViewHeight;
        settleAnimator = ValueAnimator.ofFloat(panelTop, end);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPanelTop((Float) animation.getAnimatedValue());
                dispatchSlide();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                state = target;
                dispatchStateChanged(PanelState.DRAGGING, target);
            }
        });
        settleAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollableViewListener != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                scrollableViewListener.b(ev);
            } else {
                scrollableViewListener.a(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchEnabled || mainViewHeight <= 0 || state == PanelState.DRAGGING && !dragging) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startGestureIfAny(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = pulling = false;
                break;
            default:
                break;
        }
        return dragging || pulling;
    }

    private void startGestureIfAny(MotionEvent ev) {
        if (dragging || pulling) return;
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) return;
        if (scrollableViewListener != null && scrollableViewListener.d()) return;
        if (state == PanelState.COLLAPSED) {
            if (dy < 0 && downY >= panelTop) {
                beginDrag(ev);
            } else if (dy > 0 && downY < panelTop) {
                pulling = true;
                downY = ev.getY();
            }
        } else if (state == PanelState.EXPANDED && dy > 0) {
            beginDrag(ev);
        }
    }

    private void beginDrag(MotionEvent ev) {
        dragging = true;
        downY = ev.getY();
        dragStartTop = panelTop;
        dragStartState = state;
        state = PanelState.DRAGGING;
        dispatchStateChanged(dragStartState, PanelState.DRAGGING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled || mainViewHeight <= 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = pulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                startGestureIfAny(ev);
                if (dragging) {
                    float top = Math.max(0, Math.min(mainViewHeight, dragStartTop + ev.getY() - downY));
                    setPanelTop(top);
                    dispatchSlide();
                } else if (pulling && scrollableViewListener != null) {
                    scrollableViewListener.a(Math.max(0, ev.getY() - downY));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float moved = Math.abs(panelTop - dragStartTop);
                    boolean change = moved > mainViewHeight / 4f;
                    PanelState other = dragStartState == PanelState.EXPANDED ? PanelState.COLLAPSED : PanelState.EXPANDED;
                    settleTo(change ? other : dragStartState);
                } else if (pulling) {
                    pulling = false;
                    if (scrollableViewListener != null) scrollableViewListener.e();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, r - l, bottom - t);
        }
        if (mainViewHeight < 0) mainViewHeight = bottom - t;
        setPanelTop(state == PanelState.EXPANDED ? 0 : (state == PanelState.COLLAPSED ? mainViewHeight : panelTop));
    }
}
