/*
 * ProgressDialog that replaces its content with a custom layout and, when created, starts the
 * loading animation on that layout's image view.
 */
package com.veltetor.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.veltetor.R;

/**
 * 检测版本
 */
public class CheckingProgressDialog extends ProgressDialog {
    /**
     * Kept from the constructor because the animation is loaded later, in onCreate.
     */
    Context context;

    public CheckingProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_dia_checking_progress);
        // setContentView comes first so that findViewById can find the image view.
        ImageView imgv_loadProgressBar = (ImageView) findViewById(R.id.load_progressBar);
        imgv_loadProgressBar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_progress));
    }
}
