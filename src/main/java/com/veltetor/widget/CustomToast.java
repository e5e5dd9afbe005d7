/*
 * Builds and shows toasts that use the custom_toast layout and recolor it for night mode. The
 * static helpers swap the caller's context for the application context, inflate a fresh layout for
 * each toast, set its text and duration, and tint the background and text when BrowserSettings
 * reports night mode. Every static show helper ends in createToast. getSharedToast instead reuses
 * one static Toast and resets its colors on each call. The constructor inflates the same layout
 * into the instance itself and applies the night tint once.
 */
package com.veltetor.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.webframe.BrowserSettings;

public class CustomToast extends Toast {

    /**
     * The single toast handed out by getSharedToast. It is created on the first call and never
     * cleared here, so repeated calls replace its text instead of stacking new toasts.
     */
    private static Toast sToast;
    private View layoutView;
    private TextView messageView;
    private SharedPreferences prefs;

    public CustomToast(Context context) {
        super(context);
        // The layout is inflated with no parent, so root layout params from the XML are not
        // applied. setView hands this tree to the toast, and messageView points into it.
        layoutView = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        messageView = (TextView) layoutView.findViewById(R.id.textView);
        setView(layoutView);
        // Must run after layoutView and messageView are assigned, since applyTheme tints both.
        applyTheme(context);
    }


    public static void showResource(Context context, int stringId) {
        Resources res = context.getResources();
        // The string is resolved with the caller's resources before createToast switches to the
        // application context.
        String CharSequence = res.getString(stringId);
        showShort(context, CharSequence);
    }

    public static void showLong(Context context, String message) {
        Toast toast = createToast(context, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showShort(Context context, String message) {
        Toast toast = createToast(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static Toast createToast(Context context, CharSequence message, int duration) {
        // Any context other than the application is replaced, so the toast and its view hold no
        // reference to an Activity. The application context then supplies the inflater and the
        // colors below.
        if (context != AppContext.getApplication()) {
            context = AppContext.getApplication();
        }
        Toast customToast = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.custom_toast, null);
        TextView mTextView = (TextView) v.findViewById(R.id.textView);
        mTextView.setText(message);
        customToast.setDuration(duration);
        customToast.setView(v);
        if (BrowserSettings.getInstance().isNightMode()) {
            // mutate() gives this background its own state, so setting the night color does not
            // change the drawable shared by other inflations of the same background resource.
            GradientDrawable g = (GradientDrawable) v.findViewById(R.id.custom_toast_layout).getBackground().mutate();
            g.setColor(context.getResources().getColor(R.color.toast_n_color));
            mTextView.setTextColor(context.getResources().getColor(R.color.dialog_text_n_color));
        }
        return customToast;
    }

    /**
     * Same steps as createToast, except that setText takes a string resource id, resolved against
     * the application context.
     */
    public static Toast createToastFromResource(Context context, int resId, int duration) {
        if (context != AppContext.getApplication()) {
            context = AppContext.getApplication();
        }
        Toast customToast = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.custom_toast, null);
        TextView mTextView = (TextView) v.findViewById(R.id.textView);
        mTextView.setText(resId);
        customToast.setDuration(duration);
        customToast.setView(v);
        if (BrowserSettings.getInstance().isNightMode()) {
            GradientDrawable g = (GradientDrawable) v.findViewById(R.id.custom_toast_layout).getBackground().mutate();
            g.setColor(context.getResources().getColor(R.color.toast_n_color));
            mTextView.setTextColor(context.getResources().getColor(R.color.dialog_text_n_color));
        }
        return customToast;
    }

    public static Toast getSharedToast(Context context, CharSequence message, int duration) {
        if (context != AppContext.getApplication()) {
            context = AppContext.getApplication();
        }
        // The duration and view are set only when the shared toast is first built. Later calls
        // reuse them and ignore their duration argument.
        if (sToast == null) {
            sToast = new Toast(context);
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflate.inflate(R.layout.custom_toast, null);
            sToast.setDuration(duration);
            sToast.setView(v);
        }

        TextView mTextView = (TextView) sToast.getView().findViewById(R.id.textView);
        mTextView.setText(message);

        // Colors are reset on every call because the view is reused. Without this, a tint applied
        // while night mode was on would stay after night mode is turned off.
        if (BrowserSettings.getInstance().isNightMode()) {
            GradientDrawable g = (GradientDrawable) sToast.getView().findViewById(R.id.custom_toast_layout).getBackground().mutate();
            g.setColor(context.getResources().getColor(R.color.toast_n_color));
            ((TextView) sToast.getView().findViewById(R.id.textView)).setTextColor(context.getResources().getColor(R.color.dialog_text_n_color));
        } else {
            // A throwaway inflation supplies the layout's default background and text colors.
            // These are copied onto the reused view to undo any earlier night tint.
            View d = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_toast, null);
            sToast.getView().findViewById(R.id.custom_toast_layout).setBackgroundDrawable(d.findViewById(R.id.custom_toast_layout).getBackground());
            mTextView.setTextColor(((TextView) d.findViewById(R.id.textView)).getTextColors());
        }
        return sToast;
    }

    private void applyTheme(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Only the night branch touches the views; in day mode the layout's own colors stay.
        if (BrowserSettings.getInstance().isNightMode()) {
            //dialog作用背景
            GradientDrawable g = (GradientDrawable) layoutView.findViewById(R.id.custom_toast_layout).getBackground().mutate();
            g.setColor(context.getResources().getColor(R.color.toast_n_color));
            messageView.setTextColor(context.getResources().getColor(R.color.dialog_text_n_color));
        }
    }

    public void showMessage(String message) {
        // Shows the instance built by the constructor, with its own layout and theme, separate
        // from the toasts the static helpers create.
        super.show();
        messageView.setText(message);
    }

    // Other names the callers use

    public static Toast makeToast(Context context, String message, int duration) {
        // Like each alias below, this passes straight through, so all of them share createToast's
        // context swap and night-mode tint.
        return createToast(context, message, duration);
    }

    public static void showToast(Context context, String message) {
        showShort(context, message);
    }

    public static void showToast(Context context, int stringId) {
        showResource(context, stringId);
    }

    public static void showMessage(Context context, String message) {
        showShort(context, message);
    }

    public static void showMessageRes(Context context, int stringId) {
        showResource(context, stringId);
    }

    public static void show(Context context, String message) {
        showShort(context, message);
    }
}
