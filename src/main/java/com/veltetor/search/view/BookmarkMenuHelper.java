/*
 * A touch listener placed on the list stores the raw coordinates of the last ACTION_DOWN. showMenu
 * then shows a single lazily built popup holding one "delete" text, with its top-left corner at
 * that point. Tapping the text dismisses the popup and passes the stored id to the listener.
 * setSelectedItem and setCurrentId are interchangeable; one of them must run before the tap, or no
 * delete happens.
 */
package com.veltetor.search.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltetor.R;

/**
 * Long-press menu of a list: pops up "delete" where the finger went down; setSelectedItem or
 * setCurrentId gives the item to delete.
 */
public class BookmarkMenuHelper {

    public interface BookmarkMenuListener {
        void deleteItem(String id);
    }

    private final Activity activity;
    private final BookmarkMenuListener listener;
    /**
     * While this is null, tapping delete only dismisses the popup.
     */
    private String currentId;
    private int touchX;
    private int touchY;
    private PopupWindow popupWindow;

    /**
     * Set on the list; records the last down position in screen coordinates.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
            }
            // Returns false, so the list still receives the event and its normal clicks and long
            // presses keep working.
            return false;
        }
    };

    public BookmarkMenuHelper(Activity activity, BookmarkMenuListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setSelectedItem(String id) {
        currentId = id;
    }

    public void setCurrentId(String id) {
        currentId = id;
    }

    public void showMenu(View anchor) {
        if (activity == null || anchor == null) {
            return;
        }
        // Built once and reused; later calls only move and show it.
        if (popupWindow == null) {
            TextView deleteView = new TextView(activity);
            deleteView.setText(R.string.bah_delete);
            deleteView.setTextColor(activity.getResources().getColor(R.color.C010));
            deleteView.setBackgroundResource(R.color.B010);
            // Vertical padding is half the icon size and horizontal padding is the full size: a
            // 48px icon gives 24px top and bottom and 48px left and right.
            int padding = activity.getResources().getDimensionPixelSize(R.dimen.urlenter_item_icon_size) / 2;
            deleteView.setPadding(padding * 2, padding, padding * 2, padding);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (listener != null && currentId != null) {
                        listener.deleteItem(currentId);
                    }
                }
            });
            // The popup is focusable, and together with the background drawable and
            // setOutsideTouchable, a tap outside it or the back key closes it.
            popupWindow = new PopupWindow(deleteView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
        }
        // getRawX and getRawY are screen coordinates, which is what showAtLocation with LEFT|TOP
        // expects.
        popupWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, touchX, touchY);
    }
}
