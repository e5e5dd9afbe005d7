package com.veltetor.homepages.navsitemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * Site grid sorted by dragging: after startDrag (on long press) the cell's image follows the finger
 * and swaps places with the cells it passes. Cells locked by the server neither drag nor get
 * pushed. Dragging above the grid tells the UI to highlight the "move to desktop" area.
 * The adapter must implement DragAdapterCallback.
 */
public class DragGridView extends GridView {

    public interface DesktopUIUpdateListener {
        void updateDesktopUI(boolean showDesktopUI);
    }

    private DesktopUIUpdateListener desktopUIUpdateListener;
    private boolean dragging;
    private int dragPosition = INVALID_POSITION;
    private Bitmap dragBitmap;
    private float touchX;
    private float touchY;
    /**
     * Offset of the touch point from the dragged cell's top-left corner
     */
    private float offsetX;
    private float offsetY;
    private boolean desktopShown;

    public DragGridView(Context context) {
        super(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDesktopUIUpdateListener(DesktopUIUpdateListener listener) {
        desktopUIUpdateListener = listener;
    }

    private DragAdapterCallback getCallback() {
        return getAdapter() instanceof DragAdapterCallback ? (DragAdapterCallback) getAdapter() : null;
    }

    /**
     * Cells locked by the server are not dragged.
     */
    public void startDrag(int position, boolean lockedFromRemote) {
        View child = getChildAt(position - getFirstVisiblePosition());
        if (lockedFromRemote || child == null || getCallback() == null) {
            return;
        }
        dragBitmap = Bitmap.createBitmap(Math.max(1, child.getWidth()), Math.max(1, child.getHeight()), Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(dragBitmap));
        offsetX = touchX - child.getLeft();
        offsetY = touchY - child.getTop();
        dragPosition = position;
        dragging = true;
        child.setVisibility(INVISIBLE);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchX = ev.getX();
        touchY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                updateDesktop(ev.getY() < 0);
                moveTo(pointToPosition((int) ev.getX(), (int) ev.getY()));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        return true;
    }

    private void updateDesktop(boolean show) {
        if (show != desktopShown) {
            desktopShown = show;
            if (desktopUIUpdateListener != null) {
                desktopUIUpdateListener.updateDesktopUI(show);
            }
        }
    }

    /**
     * Swaps only when no cell on the way, target included, is locked.
     */
    private void moveTo(int target) {
        DragAdapterCallback callback = getCallback();
        if (callback == null || target == INVALID_POSITION || target == dragPosition || callback.getSite(target) == null) {
            return;
        }
        int from = Math.min(dragPosition, target);
        int to = Math.max(dragPosition, target);
        for (int i = from; i <= to; i++) {
            if (callback.isSiteLocked(i)) {
                return;
            }
        }
        callback.moveItem(dragPosition, target);
        callback.shiftRange(dragPosition, target);
        dragPosition = target;
    }

    private void stopDrag() {
        dragging = false;
        dragPosition = INVALID_POSITION;
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        updateDesktop(false);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        invalidate();
    }

    /**
     * Keeps the dragged cell hidden when the grid lays out again after a swap.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            boolean hidden = dragging && i == dragPosition - getFirstVisiblePosition();
            getChildAt(i).setVisibility(hidden ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, null);
        }
    }
}
