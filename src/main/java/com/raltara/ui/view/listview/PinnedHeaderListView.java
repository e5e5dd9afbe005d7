/*
 * A ListView that draws one extra header view over its rows, asking a PinnedHeaderAdapter for the
 * header state at a row and letting it fill the header. The header is measured in onMeasure,
 * placed at the top in onLayout and drawn after the rows in dispatchDraw. configureHeaderView
 * moves it and decides whether it is drawn; onLayout calls it with the first visible row. It acts
 * only when setPinnedHeaderView has been called and the adapter implements PinnedHeaderAdapter.
 */
package com.raltara.ui.view.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The current section's header stays pinned at the top while scrolling, and the next section's
 * header pushes it up.
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * Gives the pinned-header state for a row and fills in the header.
	 */
	public interface PinnedHeaderAdapter {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		/** Pushed up by the next section's header. */
		int PINNED_HEADER_PUSHED_UP = 2;

		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position);
	}

	private View headerView;
	/**
	 * Set by configureHeaderView; dispatchDraw draws the header only while this is true.
	 */
	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		if (headerView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is never added as a child, so it is measured here with the list's own
			// specs.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			// Placed at the top before configureHeaderView may shift it.
			headerView.layout(0, 0, headerWidth, headerHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	public void configureHeaderView(int position) {
		ListAdapter adapter = getAdapter();
		// Without a header or a pinned-header adapter nothing changes, including headerVisible.
		if (headerView == null || !(adapter instanceof PinnedHeaderAdapter)) {
			return;
		}
		PinnedHeaderAdapter pinnedAdapter = (PinnedHeaderAdapter) adapter;
		switch (pinnedAdapter.getPinnedHeaderState(position)) {
		case PinnedHeaderAdapter.PINNED_HEADER_GONE:
			headerVisible = false;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			pinnedAdapter.configurePinnedHeader(headerView, position);
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			int y = 0;
			if (firstView != null) {
				int bottom = firstView.getBottom();
				// Shifts only once the first row's bottom rises above the header height: with a 60
				// px header and the first row ending at 25, y is -35, so the header is drawn 35 px
				// above the top.
				if (bottom < headerHeight) {
					y = bottom - headerHeight;
				}
			}
			pinnedAdapter.configurePinnedHeader(headerView, position);
			// Calls layout only when the position actually changed.
			if (headerView.getTop() != y) {
				headerView.layout(0, y, headerWidth, headerHeight + y);
			}
			headerVisible = true;
			break;
		}
		// Redraws so dispatchDraw shows, moves or hides the header.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after the rows so it covers them.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
