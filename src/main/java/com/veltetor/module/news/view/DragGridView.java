/*
 * Turns a long press into a drag: the pressed cell is snapshotted into a bitmap that dispatchDraw
 * paints over the grid under the finger, and onTouchEvent moves the real item through the adapter
 * each time the finger enters another cell. The touch-down point saved by dispatchTouchEvent gives
 * the finger's offset inside the cell, since the long-click callback carries no coordinates. A
 * non-null dragBitmap marks a drag in progress; stopDrag clears it on up or cancel, relocks the
 * adapter and refreshes it. A drag starts only when the adapter is a ChannelEditAdapter.
 */
package com.veltetor.module.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.veltetor.module.news.channel.ChannelEditAdapter;

/**
 * The "my channels" grid of the channel editor: a long press on a channel (except the first, fixed
 * one) drags it, and the cells it passes swap through ChannelEditAdapter.moveChannel. Measures to
 * the full height of its content.
 */
public class DragGridView extends GridView {
    /**
     * Adapter position the dragged item now occupies; it follows the item as it swaps and is
     * INVALID_POSITION when idle.
     */
    private int dragPosition = INVALID_POSITION;
    private Bitmap dragBitmap;
    /**
     * Top-left corner where the floating snapshot is drawn, in this view's coordinates.
     */
    private int dragX;
    private int dragY;
    /**
     * Finger position inside the pressed cell, kept so the snapshot stays under the finger at the
     * same spot instead of jumping.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Point of the last ACTION_DOWN.
     */
    private int lastX;
    private int lastY;

    public DragGridView(Context context) {
        super(context);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(view, position);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two to
        // fit; with AT_MOST and this huge limit the grid measures all its rows, giving the full
        // content height a scrolling parent needs.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private boolean startDrag(View view, int position) {
        // Position 0 is the fixed channel and never drags; a zero-width view would make
        // createBitmap throw, and moves need a ChannelEditAdapter. Returning false leaves the long
        // press unconsumed.
        if (position <= 0 || !(getAdapter() instanceof ChannelEditAdapter) || view.getWidth() <= 0) {
            return false;
        }
        dragPosition = position;
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        // Example: a press at (130, 90) in a cell whose left and top are (100, 60) gives offset
        // (30, 30); a later move to (200, 150) draws the snapshot at (170, 120).
        offsetX = lastX - view.getLeft();
        offsetY = lastY - view.getTop();
        dragX = view.getLeft();
        dragY = view.getTop();
        // Keeps a scrolling parent from taking the moves as a scroll during the drag; stopDrag
        // releases it.
        getParent().requestDisallowInterceptTouchEvent(true);
        ((ChannelEditAdapter) getAdapter()).setMoveLocked(false);
        // Redraw at once so dispatchDraw paints the snapshot.
        invalidate();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before super dispatches, so startDrag can read it when the long press fires
        // later in the same gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = (int) ev.getX();
            lastY = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a snapshot no drag is running, so the grid handles the touch normally, including
        // the long press that may start one.
        if (dragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragX = x - offsetX;
                dragY = y - offsetY;
                // pointToPosition gives INVALID_POSITION (-1) when the finger is off every cell;
                // the check below skips that along with cell 0.
                int position = pointToPosition(x, y);
                if (position > 0 && position != dragPosition) {
                    ((ChannelEditAdapter) getAdapter()).moveChannel(dragPosition, position);
                    // Each swap moves the item one step from where it now is, so dragPosition must
                    // follow it or the next swap would move another item.
                    dragPosition = position;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        // Every event of a drag is consumed, so the grid neither scrolls nor clicks meanwhile.
        return true;
    }

    private void stopDrag() {
        // Clearing the bitmap ends the drag for both onTouchEvent and dispatchDraw.
        dragBitmap = null;
        dragPosition = INVALID_POSITION;
        getParent().requestDisallowInterceptTouchEvent(false);
        ChannelEditAdapter adapter = (ChannelEditAdapter) getAdapter();
        adapter.setMoveLocked(true);
        // Refresh so the cells show the final order.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the snapshot floats above them.
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, dragX, dragY, null);
        }
    }
}
