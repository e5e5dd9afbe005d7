/*
 * A bar offering to restore the browser. Once inflation finishes, ButterKnife binds its four child
 * views. setToNight recolours the bar, its text and its divider. A click on the text or the
 * restore button hides the bar and calls the listener from setRestoreListener, while the dismiss
 * button only hides it.
 */
package com.veltetor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltetor.R;

public class RestoreBrowserTooltipLayout extends RelativeLayout {

    private Context context;

    @Bind(R.id.text)
    TextView mText;

    @Bind(R.id.btn_dismiss)
    ImageView mDismissView;

    @Bind(R.id.top_line)
    View mTopLine;

    @Bind(R.id.btn_restore)
    Button mRestoreBtn;

    private RestoreListener restoreListener;

    public RestoreBrowserTooltipLayout(Context context) {
        super(context);
        this.context = context;
    }

    public RestoreBrowserTooltipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding happens here rather than in a constructor because the child views exist only
        // once inflation is done.
        ButterKnife.bind(this);
        setup();
    }

    private void setup() {
    }

    /**
     * Must run after onFinishInflate, since mText and mTopLine are null before binding. The text
     * colour is read through the context kept by the constructor.
     */
    public void setToNight(boolean isToNight) {
        setBackgroundResource(isToNight ? R.color.home_bottom_window_night_color : R.color.B010);
        mText.setTextColor(context.getResources().getColor(
                isToNight ? R.color.home_bottom_window_text_night_color : R.color.home_bottom_window_text_color));
        mTopLine.setBackgroundResource(
                isToNight ? R.color.home_bottom_window_divider_night_color : R.color.home_bottom_windo_divider_color);
    }

    public void setRestoreListener(RestoreListener restoreListener) {
        this.restoreListener = restoreListener;
    }

    @OnClick(R.id.btn_restore)
    public void onRestoreBtnClick() {
        performRestore();
    }

    @OnClick(R.id.text)
    public void onRestoreTextClick() {
        performRestore();
    }

    /**
     * With no listener set, a restore click does nothing and the bar stays visible. When a
     * listener is set, the bar is hidden before onRestore runs.
     */
    private void performRestore() {
        if (restoreListener != null) {
            this.setVisibility(GONE);
            restoreListener.onRestore();
        }
    }

    @OnClick(R.id.btn_dismiss)
    public void onDismissBtnClick() {
        this.setVisibility(GONE);
    }

    public interface RestoreListener {
        void onRestore();
    }
}
