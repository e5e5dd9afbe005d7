/*
 * Builds a dialog from a layout with fixed view ids and exposes setters that write into those
 * views. The constructor inflates the layout, looks up the four views once and gives both buttons
 * a listener that dismisses. Every other setter funnels into a small set of core setters: setText
 * for text, setConfirmListener and setCancelListener for clicks, and setConfirmTextColor and
 * setConfirmBackground for styling.
 */
package com.veltetor.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veltetor.R;

/**
 * The default layout is dialog_common. A given layout uses the same ids (dialog_title,
 * dialog_message, dialog_confirm, dialog_cancel); setters for a missing view do nothing. A button
 * without a listener dismisses the dialog. Callers use several names for each setter; they are all
 * here.
 */
public class CustomDialog extends Dialog {

    /**
     * Each of these views is null when the layout has no view with its id.
     */
    private final TextView titleView;
    private final TextView messageView;
    private final TextView confirmView;
    private final TextView cancelView;

    public CustomDialog(Context context) {
        this(context, R.layout.dialog_common);
    }

    public CustomDialog(Context context, int layoutId) {
        super(context, R.style.dialog);
        // Inflating with a null parent means the root's own layout_width and layout_height
        // attributes are not applied.
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(view);
        titleView = (TextView) view.findViewById(R.id.dialog_title);
        messageView = (TextView) view.findViewById(R.id.dialog_message);
        confirmView = (TextView) view.findViewById(R.id.dialog_confirm);
        cancelView = (TextView) view.findViewById(R.id.dialog_cancel);
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        setConfirmListener(dismiss);
        setCancelListener(dismiss);
    }

    /**
     * Setting text also makes the view VISIBLE, so a title, message or button hidden in the layout
     * appears once any text is set, even empty text.
     */
    private static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    private CharSequence getText(int resId) {
        // getString returns a plain String, so any styling in the string resource is lost.
        return getContext().getString(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        // super is not called, so Dialog's own window title is never set; the text only goes into
        // dialog_title.
        setText(titleView, title);
    }

    @Override
    public void setTitle(int resId) {
        setText(titleView, getText(resId));
    }

    /**
     * setTitleRes and setTitleText both route through setTitle(int), so they also leave the window
     * title unset.
     */
    public void setTitleRes(int resId) {
        setTitle(resId);
    }

    public void setTitleText(int resId) {
        setTitle(resId);
    }

    public void setMessage(CharSequence message) {
        setText(messageView, message);
    }

    public void setMessage(int resId) {
        setText(messageView, getText(resId));
    }

    public void setContentText(CharSequence message) {
        setMessage(message);
    }

    public void setContentText(int resId) {
        setMessage(resId);
    }

    public void setConfirmText(CharSequence text) {
        setText(confirmView, text);
    }

    public void setConfirmText(int resId) {
        // The resource id is turned into its string and then handled like the CharSequence form,
        // which includes making the button visible.
        setConfirmText(getText(resId));
    }

    public void setOkText(int resId) {
        setConfirmText(resId);
    }

    public void setButtonText(CharSequence text) {
        setConfirmText(text);
    }

    public void setPositiveText(CharSequence text) {
        setConfirmText(text);
    }

    public void setPositiveButtonText(CharSequence text) {
        setConfirmText(text);
    }

    public void setPositiveButtonText(int resId) {
        setConfirmText(resId);
    }

    public void setConfirmTextColor(ColorStateList colors) {
        if (confirmView != null) {
            confirmView.setTextColor(colors);
        }
    }

    /**
     * colorRes may be a colour state list.
     */
    public void setConfirmTextColor(int colorRes) {
        // getColorStateList also accepts a plain colour resource, giving a single-colour list, and
        // throws Resources.NotFoundException for an unknown id.
        setConfirmTextColor(getContext().getResources().getColorStateList(colorRes));
    }

    public void setButtonTextColor(ColorStateList colors) {
        setConfirmTextColor(colors);
    }

    public void setButtonTextColor(int colorRes) {
        setConfirmTextColor(colorRes);
    }

    public void setPositiveTextColor(int colorRes) {
        setConfirmTextColor(colorRes);
    }

    public void setPositiveButtonTextColor(int colorRes) {
        setConfirmTextColor(colorRes);
    }

    public void setConfirmBackground(int drawableRes) {
        // setBackgroundResource replaces the whole background, so anything the layout set there,
        // including its states, gives way to drawableRes.
        if (confirmView != null) {
            confirmView.setBackgroundResource(drawableRes);
        }
    }

    public void setConfirmButtonBackground(int drawableRes) {
        setConfirmBackground(drawableRes);
    }

    public void setPositiveButtonBackground(int drawableRes) {
        setConfirmBackground(drawableRes);
    }

    public void setIcon(int drawableRes) {
        setConfirmBackground(drawableRes);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        if (confirmView != null) {
            // The given listener replaces the dismissing default, so the dialog stays open unless
            // the listener calls dismiss; passing null leaves clicks doing nothing.
            confirmView.setOnClickListener(listener);
        }
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        setConfirmListener(listener);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        setConfirmListener(listener);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        setConfirmListener(listener);
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        setConfirmListener(listener);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        setConfirmListener(listener);
    }

    public void setPositiveButtonClickListener(View.OnClickListener listener) {
        setConfirmListener(listener);
    }

    public void setPositiveButton(View.OnClickListener listener) {
        setConfirmListener(listener);
    }

    public void setButtonListener(View.OnClickListener listener) {
        setConfirmListener(listener);
    }

    public void setCancelText(CharSequence text) {
        setText(cancelView, text);
    }

    public void setCancelText(int resId) {
        setCancelText(getText(resId));
    }

    public void setNegativeText(CharSequence text) {
        setCancelText(text);
    }

    public void setCancelListener(View.OnClickListener listener) {
        if (cancelView != null) {
            // As with the confirm button, a new listener drops the dismissing default.
            cancelView.setOnClickListener(listener);
        }
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        setCancelListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        setCancelListener(listener);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        setCancelListener(listener);
    }
}
