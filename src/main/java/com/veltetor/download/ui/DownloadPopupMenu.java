/*
 * Shows a long-press menu for a download task as a focusable PopupWindow placed at the last raw
 * touch point. The owner attaches touchListener to a view, so each touch records touchX and
 * touchY. showFor then binds the menu items to a task according to its status, and showAtTouch
 * displays the window beside the recorded point. Each item click hands the task to the
 * MenuActionListener and then dismisses the window. initMenu replaces the content view and the
 * item fields, so it must run before showFor, or the new views get no click listeners.
 */
package com.veltetor.download.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.downloadprovider.downloads.DownloadTask;

public class DownloadPopupMenu {

    /**
     * Callbacks that receive the task on a click. Which callback fires depends on the item clicked
     * and on whether the task's status was 200 when showFor bound it.
     */
    public interface MenuActionListener{
        void onRetry(DownloadTask task);
        void onRename(DownloadTask task);
        void onDelete(DownloadTask task);
        void onOpenFolder(DownloadTask task);
    }

    final Activity activity;
    final MenuActionListener listener;

    /**
     * For tasks not at status 200 this item triggers retry, and for status 200 it triggers rename.
     * It refers to a different view id depending on which layout was inflated.
     */
    TextView firstItem;
    TextView deleteItem;
    /**
     * Assigned only in initMenu's numItem 200 branch. Until then it is null, and
     * bindFinishedActions skips a null item.
     */
    TextView openFolderItem;


    /**
     * Raw screen coordinates of the latest touch, written by touchListener and read by
     * showAtTouch. Both start at 0, so showing the menu before any touch is recorded places it at
     * the top-left.
     */
    public float touchX = 0;
    public float touchY = 0;

    PopupWindow popupWindow;


    /**
     * numItem 200 picks the layout with rename, delete and open-folder items and the
     * downloaded_pop_height height. Any other value picks the retry and delete layout. isImg picks
     * the _n variant of either layout. The previous window object is replaced without a dismiss
     * call.
     */
    public void initMenu(int numItem, Context context, boolean isImg) {
        if(numItem == 200){
            LayoutInflater inflater = LayoutInflater.from(context);
            View contentView;
            if(isImg){
                contentView = inflater.inflate(R.layout.dialog_downloaded_long_n, null);
            }else{
                contentView = inflater.inflate(R.layout.dialog_downloaded_long, null);
            }

            firstItem = (TextView) contentView.findViewById(R.id.download_rename);
            deleteItem = (TextView) contentView.findViewById(R.id.download_delete);
            openFolderItem = (TextView) contentView.findViewById(R.id.download_openfolder);

            // The final true makes the window focusable, so it takes key and touch input while
            // shown.
            popupWindow = new PopupWindow(contentView, (int)context.getResources().getDimension(R.dimen.urlenter_pop_width), (int)context.getResources().getDimension(R.dimen.downloaded_pop_height),true);
        }else {
            LayoutInflater inflater = LayoutInflater.from(context);
            View contentView;
            if(isImg){
                contentView = inflater.inflate(R.layout.dialog_download_long_n, null);
            }else{
                contentView = inflater.inflate(R.layout.dialog_download_long, null);
            }

            firstItem = (TextView) contentView.findViewById(R.id.download_again);
            deleteItem = (TextView) contentView.findViewById(R.id.download_delete);
            popupWindow = new PopupWindow(contentView, (int)context.getResources().getDimension(R.dimen.urlenter_pop_width) ,(int)context.getResources().getDimension(R.dimen.download_pop_height),true);
        }
        // A background drawable is set together with outside-touchable so that a touch outside the
        // window can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * Starts with the retry and delete layout at download_pop_height, the same result as initMenu
     * with a numItem other than 200 and isImg false.
     */
    public DownloadPopupMenu(Activity activity, MenuActionListener listener) {
        this.activity = activity;
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView;

        contentView = inflater.inflate(R.layout.dialog_download_long, null);

        firstItem = (TextView) contentView.findViewById(R.id.download_again);
        deleteItem = (TextView) contentView.findViewById(R.id.download_delete);

        popupWindow = new PopupWindow(contentView, (int)activity.getResources().getDimension(R.dimen.urlenter_pop_width) ,(int)activity.getResources().getDimension(R.dimen.download_pop_height),true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void showAtTouch(View parent){
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Horizontal flip: if the popup's right edge would reach the screen width, the popup opens
        // to the left of the touch. For example, with a 1080 px wide screen, a 400 px wide popup
        // and touchX 900, 900 + 400 >= 1080, so posX is 500.
        int posX = (touchX + popupWindow.getWidth() >= screenWidth) ? ((int)touchX - popupWindow.getWidth()) : (int)touchX;
        // Near the bottom edge the popup moves up by its height. For example, a popup 300 px
        // tall moves up 300 px.
        int posY = (touchY + popupWindow.getHeight() >= screenHeight) ? ((int)touchY - popupWindow.getHeight()) : (int)touchY;

        // With NO_GRAVITY, posX and posY give the popup's top-left corner.
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, posX, posY);
    }

    /**
     * Only rebinds the click listeners and does not show the window. A null task leaves earlier
     * bindings in place, so the items keep acting on the last task bound.
     */
    public void showFor(DownloadTask task){
        if(task != null){
            if(task.status == 200)
                bindFinishedActions(task);
            else
                bindUnfinishedActions(task);
        }
    }

    private void bindUnfinishedActions(final DownloadTask task){
        if(firstItem != null){
            firstItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                // The listener is called before the dismiss, so it runs while the window is still
                // showing.
                if(listener != null)
                    listener.onRetry(task);
                if(popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                }
            });
        }

        if(deleteItem != null){
            deleteItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                if(listener != null)
                    listener.onDelete(task);
                if(popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Unlike the unfinished case, this also binds openFolderItem, which is non-null only after
     * initMenu ran with numItem 200.
     */
    private void bindFinishedActions(final DownloadTask task){
        if(firstItem != null){
            firstItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                if(listener != null)
                    listener.onRename(task);
                if(popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                }
            });
        }

        if(deleteItem != null){
            deleteItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null)
                        listener.onDelete(task);
                    if(popupWindow != null && popupWindow.isShowing())
                        popupWindow.dismiss();
                }
            });
        }

        if(openFolderItem != null){
            openFolderItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                if(listener != null)
                    listener.onOpenFolder(task);
                if(popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                }
            });
        }

    }

    /**
     * Returns false so the touch is not consumed, and the view's own click and long-click handling
     * still runs. The listener only records the coordinates.
     */
    public final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            touchX = event.getRawX();
            touchY = event.getRawY();
            return false;
        }
    };
}
