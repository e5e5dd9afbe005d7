/*
 * A dialog whose title, message, confirm and cancel views come from one inflated layout, with an
 * optional dark mask laid over its content. The layout is inflated and bound in the constructor so
 * the setters work before the dialog is shown; onCreate installs it as content and binds again.
 * The mask is added or removed from showMask on each window focus change.
 */
package com.norrario.player.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrario.player.R;

public class CustomDialog extends Dialog {
    protected boolean showMask;
    protected View contentView;
    protected ViewGroup rootView;
    protected View maskView;
    public Context context;
    protected View dialogView;
    private TextView messageView;
    private TextView titleView;
    private TextView cancelView;
    private TextView confirmView;

    public CustomDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        // Touching outside the dialog does not dismiss it.
        this.setCanceledOnTouchOutside(false);
        dialogView = getLayoutInflater().inflate(R.layout.dialog_custom, null);
        bindViews(dialogView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates here only if the constructor's view is missing; the rebind after setContentView
        // points the fields at the view now in the window.
        if (dialogView == null)
            dialogView = getLayoutInflater().inflate(R.layout.dialog_custom, null);
        setContentView(dialogView);
        bindViews(dialogView);
    }

    protected void bindViews(View v) {
        messageView = (TextView) v.findViewById(R.id.news_play_video_msg);
        titleView = (TextView) v.findViewById(R.id.news_play_video_title);
        confirmView = (TextView) v.findViewById(R.id.news_video_play_confirm);
        cancelView = (TextView) v.findViewById(R.id.news_video_play_cancel);
        contentView = v.findViewById(R.id.content);
        // Cast to ViewGroup because the mask is added to and removed from it as a child.
        rootView = (ViewGroup) v;
    }

    @Override
    public void setTitle(int resId) {
        // Writes into the layout's own title view rather than the window title, so bindViews must
        // have run first.
        titleView.setText(resId);
    }

    public void setConfirmListener(View.OnClickListener l) {
        confirmView.setOnClickListener(l);
    }

    public void setCancelListener(View.OnClickListener l) {
        cancelView.setOnClickListener(l);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (contentView != null && rootView != null) {
            if (showMask) {
                if (maskView == null) {
                    // Created once and reused; 0x7f000000 is black at roughly half opacity.
                    maskView = new View(context);
                    maskView.setBackgroundColor(0x7f000000);
                }
                if (maskView.getParent() == null) {
                    // The mask copies the content view's current size and is centred over it; both
                    // sizes are zero until the content has been laid out.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentView.getWidth(),
                        contentView.getHeight());
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    rootView.addView(maskView, params);
                }
            } else {
                // The parent check is needed because the mask may never have been added.
                if (maskView != null && maskView.getParent() != null)
                    rootView.removeView(maskView);
            }
        }
    }
}
