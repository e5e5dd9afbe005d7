package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the app's fork of the drag-sort list library (the served library lacks the fork's
 * float-view hook). While dragging is enabled, a long press on an item lifts it: a picture of the
 * part that l.a(itemView) picks follows the finger, the list scrolls near its edges, and on
 * release the adapter, when it is a DropListener, gets drop(from, to) in adapter positions
 * (headers not counted).
 */
public class DragSortListView extends ListView {

    /** Moves an item of the adapter. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Picks the part of an item view that is shown while it is dragged. */
    public interface l {
        View a(View itemView);
    }

    private final int touchSlop;
    private final Paint floatPaint = new Paint();
    private boolean dragEnabled;
    private DropListener dropListener;
    private l floatViewListener;

    private float downX, downY;
    private boolean dragging;
    private int dragFrom;
    private View liftedItem;
    private Bitmap floatBitmap;
    private float floatTop, touchOffset, lastY;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            beginDrag();
        }
    };

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (!dragging) return;
            int edge = getHeight() / 6;
            int step = 0;
            if (lastY < edge) step = -(int) ((edge - lastY) / 2) - 1;
            else if (lastY > getHeight() - edge) step = (int) ((lastY - (getHeight() - edge)) / 2) + 1;
            if (step != 0) smoothScrollBy(step, 0);
            postDelayed(this, 16);
        }
    };

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        floatPaint.setAlpha(200);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        if (!enabled) cancelDrag();
    }

    public void setDragFloatViewListener(l listener) {
        floatViewListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The mobeta library only sets the drop listener when the adapter implements it and leaves
        // any earlier one in place otherwise. Here an adapter that is not a DropListener clears
        // it.
        dropListener = adapter instanceof DropListener ? (DropListener) adapter : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragging) return true;
        trackLongPress(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            trackLongPress(ev);
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastY = ev.getY();
                floatTop = lastY - touchOffset;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                finishDrag(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void trackLongPress(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                removeCallbacks(startDrag);
                if (dragEnabled) postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    removeCallbacks(startDrag);
                }
                break;
            default:
                removeCallbacks(startDrag);
                break;
        }
    }

    private int dataCount() {
        ListAdapter adapter = getAdapter();
        return adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    private void beginDrag() {
        if (!dragEnabled || dropListener == null) return;
        int position = pointToPosition((int) downX, (int) downY);
        int from = position - getHeaderViewsCount();
        if (position == INVALID_POSITION || from < 0 || from >= dataCount()) return;
        View item = getChildAt(position - getFirstVisiblePosition());
        if (item == null) return;
        View shown = floatViewListener != null ? floatViewListener.a(item) : item;
        if (shown == null || shown.getWidth() == 0 || shown.getHeight() == 0) shown = item;
        Bitmap bitmap = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        shown.draw(new Canvas(bitmap));
        int[] listLoc = new int[2];
        int[] shownLoc = new int[2];
        getLocationInWindow(listLoc);
        shown.getLocationInWindow(shownLoc);
        floatBitmap = bitmap;
        floatTop = shownLoc[1] - listLoc[1];
        touchOffset = downY - floatTop;
        lastY = downY;
        dragFrom = from;
        liftedItem = item;
        item.setAlpha(0.3f);
        dragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        postDelayed(autoScroll, 16);
        invalidate();
    }

    private void finishDrag(float x, float y) {
        int count = dataCount();
        int position = pointToPosition((int) x, (int) Math.max(0, Math.min(getHeight() - 1, y)));
        int to;
        if (position == INVALID_POSITION) {
            to = y < getHeight() / 2f ? 0 : count - 1;
        } else {
            to = Math.max(0, Math.min(count - 1, position - getHeaderViewsCount()));
        }
        int from = dragFrom;
        cancelDrag();
        if (dropListener != null && count > 0) dropListener.drop(from, to);
    }

    private void cancelDrag() {
        removeCallbacks(startDrag);
        removeCallbacks(autoScroll);
        if (liftedItem != null) liftedItem.setAlpha(1f);
        liftedItem = null;
        floatBitmap = null;
        dragging = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Only the lifted picture moves while dragging. The mobeta library also shifts the other
        // rows to open a gap under the finger, which this stub never does.
        if (dragging && floatBitmap != null) {
            canvas.drawBitmap(floatBitmap, 0, floatTop, floatPaint);
        }
    }
}
