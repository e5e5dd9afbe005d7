/*
 * Shows the battery charge as the level of its drawable. A receiver is registered while the view
 * is attached and unregistered on detach, and it recomputes the level from every battery broadcast
 * it receives.
 */
package com.norrario.player.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BatteryView extends ImageView {
    private Context context;
    private int interval = 5000;
    private Paint paint = new Paint();

    /**
     * Kept in a field so the same instance goes to registerReceiver and later to
     * unregisterReceiver; level and scale hold the last broadcast values.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        int level = 0;
        int scale = 0;

        public void onReceive(Context arg0, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                level = intent.getIntExtra("level", 0);
                scale = intent.getIntExtra("scale", 100);
                // Converts to a percentage: level 45 with scale 50 gives 45 * 100 / 50 = 90.
                // Multiplying before dividing keeps integer division from collapsing the result to
                // 0 or 1.
                getDrawable().setLevel(level * 100 / scale);
            }
        }
    };

    public BatteryView(Context context) {
        super(context);
        this.context = context;
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        // Battery-changed is a sticky broadcast, so registering delivers the current state at once
        // and the drawable is set without waiting for a change.
        getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(batteryReceiver);
        super.onDetachedFromWindow();
    }

}
