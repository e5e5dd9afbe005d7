/*
 * A progress dialog that swaps the default layout for its own. Each time it starts, it fills a
 * progress text and a buffer text from stored values.
 */
package com.norrario.player.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.norrario.player.R;

public class PlayerProgressDialog extends ProgressDialog {

    private CharSequence message;
    private CharSequence bufferMessage;
    private TextView progressText;
    private TextView bufferText;
    private AnimationDrawable animation;

    public PlayerProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Touching outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Binding runs on every start, so setContentView replaces the default ProgressDialog
        // content. Text stored by setMessage shows the next time the dialog starts.
        bindViews();
        super.onStart();
    }

    private void bindViews() {
        setContentView(R.layout.player_progress_ui);
        progressText = (TextView) findViewById(R.id.text_progress);
        // A null message is shown as empty text.
        progressText.setText(message != null ? message : "");
        bufferText = (TextView) findViewById(R.id.player_buffer);
        bufferText.setText(bufferMessage != null ? bufferMessage : "");
    }

    @Override
    public void setMessage(CharSequence message) {
        // Only stores the text; no visible view is updated until the next onStart binds it.
        this.message = message;
    }

    @Override
    public void dismiss() {
        // A running animation is stopped and its reference dropped before the dialog is dismissed.
        if (animation != null && animation.isRunning()) {
            animation.stop();
            animation = null;
        }
        super.dismiss();
    }
}
