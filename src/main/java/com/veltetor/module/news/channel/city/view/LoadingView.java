/*
 * A layout that switches between three states: loading with a progress bar and progress text,
 * hidden, and an error state whose text is partly recolored.
 */
package com.veltetor.module.news.channel.city.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltetor.R;

public class LoadingView extends LinearLayout {

    private ProgressBar progressBar;
    private TextView textView;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up only here, so show and showError need the view to be inflated
        // from a layout holding these ids; a view built in code keeps both fields null.
        progressBar = (ProgressBar) findViewById(R.id.loading_pregross);
        textView = (TextView) findViewById(R.id.loading_text);
    }

    /**
     * 显示加载框
     */
    public void show() {
        setVisibility(VISIBLE);
        // The view is clickable only while it shows the error.
        setClickable(false);
        progressBar.setVisibility(VISIBLE);
        textView.setText(R.string.load_progressing_text);
    }

    /**
     * 隐藏
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * 显示失败
     */
    public void showError() {
        setVisibility(VISIBLE);
        setClickable(true);
        progressBar.setVisibility(GONE);
        SpannableStringBuilder builder = new SpannableStringBuilder(textView.getResources().getText(R.string.load_fail_text));
        // Characters 5 to 7 of the fail text get the A01 color, so the string must be at least 8
        // characters long or setSpan throws.
        builder.setSpan(new ForegroundColorSpan(textView.getResources().getColor(R.color.A01)), 5, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }
}
