/*
 * ExpandableListView that draws a floating copy of the current group's header over the top of the
 * list and pushes it up as the next group's header scrolls in. A HeaderUpdateListener supplies
 * that header view and refreshes it for the first visible group; the list measures, lays out and
 * draws it itself after its normal children. Scrolling drives refreshHeader, which sets the
 * header's offset, and touches inside the header band are consumed here, either clicking a
 * clickable child of the header or toggling the group under the touch. The list always stays its
 * own scroll listener and forwards events to any listener set from outside.
 */
package com.veltetor.browser.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.veltetor.utils.Logger;

public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
    public interface HeaderUpdateListener {
        public View getHeaderView();

        public void updateHeader(View headerView, int firstVisibleGroupPos);
    }
	// 用于在列表头显示的 View
	private View headerView;

	private int headerWidth;

	private int headerHeight;

	private View pressedHeader;

	/**
	 * Outside listener that receives every scroll callback after this view has handled it.
	 */
	private OnScrollListener scrollListener; // 由用户设置的滚动监听器.

    private HeaderUpdateListener headerListener;

	/**
	 * When true, a tap on the header that does not land on a clickable child toggles the group
	 * under it.
	 */
	protected boolean clickToCollapse = true;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		init();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		this.setFadingEdgeLength(0);
		setOnScrollListener(this);
	}

	/**
	 * The list always registers itself with the base class so refreshHeader keeps running; the
	 * listener passed in is only stored for forwarding, and passing this view clears it.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		if (l != this) {
			scrollListener = l;
		} else {
			scrollListener = null;
		}
		super.setOnScrollListener(this);
	}

	public void setGroupClickListener(OnGroupClickListener listener, boolean clickToCollapse) {
		this.clickToCollapse = clickToCollapse;
		super.setOnGroupClickListener(listener);
	}

    /**
     * A null listener removes the pinned header entirely. Otherwise the header is fetched, filled
     * for the current first visible group, and a layout pass is requested so onMeasure can size it
     * before it is drawn.
     */
    public void setOnHeaderUpdateListener(HeaderUpdateListener listener) {
        headerListener = listener;
        if (listener == null) {
            headerView = null;
            headerHeight = 0;
            headerWidth = 0;
        } else {
            headerView = listener.getHeaderView();
            long pos = getExpandableListPosition(getFirstVisiblePosition());
            int group = getPackedPositionGroup(pos);
            listener.updateHeader(headerView, group);
            requestLayout();
            postInvalidate();
        }
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is not a real child, so it has to be measured here against the same specs
			// as the list.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			// 保持表头当前的顶部位置.
			int oldT = headerView.getTop();
			// Keeps the offset refreshHeader may have set, which can be negative while the header
			// is being pushed off.
			headerView.layout(0, oldT, headerWidth, oldT + headerHeight);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerView != null) {
			// Drawn after the list's own children so it sits on top of them.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int itemnum = pointToPosition(x, y);
		// The band is the header's current top to bottom, so while it is pushed up the band
		// shrinks accordingly. All events in it are consumed and never reach the list.
		if (headerView != null && y >= headerView.getTop() && y <= headerView.getBottom()) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				pressedHeader = findChildAt(headerView, x, y);
				headerPressed = true;
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				View view = findChildAt(headerView, x, y);
				// A click fires only when down and up land on the same child and that child is
				// clickable; a header-area redraw then shows the press state change.
				if (view == pressedHeader && pressedHeader.isClickable()) {
					pressedHeader.performClick();
					invalidate(new Rect(0, 0, headerWidth, headerHeight));
				} else if (clickToCollapse) {
					long pos = getExpandableListPosition(itemnum);
					int groupPos = getPackedPositionGroup(pos);
					// headerPressed ensures the toggle follows a down that started inside the
					// header, not one that began elsewhere and slid in.
					if (groupPos != -1 && headerPressed) {
						if (isGroupExpanded(groupPos)) {
							collapseGroup(groupPos);
						} else {
							expandGroup(groupPos);
						}
					}
				}
				headerPressed = false;
			}
			return true;
		}
		try {
			// Any exception from the base dispatch is swallowed and the event reported as handled.
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
            return true;
		}
	}

	/**
	 * Walks children from last to first so the top-most drawn child is hit first; returns the
	 * first clickable child containing the point, or the view itself when none does or it is not a
	 * group.
	 */
	private View findChildAt(View view, int x, int y) {
		View findview = view;
		if (view instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) view;
			findview = parent;
			View child;
			int childCount = parent.getChildCount();
			boolean customOrder = isChildrenDrawingOrderEnabled();
			for (int i = childCount - 1; i >= 0; i--) {
				int childIndex = customOrder ? getChildDrawingOrder(childCount, i) : i;
				child = parent.getChildAt(childIndex);
				if (isPointInView(child, x, y)) {
					return child;
				}
			}
		}
		return findview;
	}

	private boolean isPointInView(View view, int x, int y) {
		if (view.isClickable() && y >= view.getTop() && y <= view.getBottom() && x >= view.getLeft()
				&& x <= view.getRight()) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the header's offset for the current scroll and asks the listener to show the first
	 * visible group in it.
	 */
	protected void refreshHeader() {
		if (headerView != null) {
			int firstVisiblePos = getFirstVisiblePosition();
			long firstVisiblePosLong = this.getExpandableListPosition(firstVisiblePos);
			int firstVisibleGroupPos = getPackedPositionGroup(firstVisiblePosLong);
			int firstVisibleGroupPos_1 = getPackedPositionGroup(this
					.getExpandableListPosition(firstVisiblePos + 1));
			Logger.warn("PinnedHeaderExpandableListView", "refreshHeader firstVisibleGroupPos="
					+ firstVisibleGroupPos);
			// When the second visible row belongs to the next group it is that group's header, and
			// once its top reaches the pinned header's height the pinned header is shifted up by
			// the overlap. Example: headerHeight 40 and the row's top at 25 give delta 15, so the
			// header is laid out from -15 to 25 and just touches the incoming header.
			if (firstVisibleGroupPos_1 == firstVisibleGroupPos + 1) {
				View view = getChildAt(1);
				if (view == null) {
					Logger.verbose("PinnedHeaderExpandableListView",
							"Warning : refreshHeader getChildAt(1)=null");
					return;
				}

				if (view.getTop() <= headerHeight) {
					int delta = headerHeight - view.getTop();
					headerView.layout(0, -delta, headerWidth, headerHeight - delta);
				} else {
					headerView.layout(0, 0, headerWidth, headerHeight);
				}
			} else {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			if (headerListener != null) {
				headerListener.updateHeader(headerView, firstVisibleGroupPos);
			}
		}
	}

	/**
	 * Set on a down inside the header and cleared on the following up.
	 */
	private boolean headerPressed = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Skipped for an empty list, where no first visible position maps to a group.
		if (totalItemCount > 0) {
			refreshHeader();
		}
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
