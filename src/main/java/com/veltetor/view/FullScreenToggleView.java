/*
 * Image button that leaves full screen: its layout params pin it to the bottom right corner with a
 * 16dp margin, and a tap clears both full screen preferences before telling BaseUi to exit.
 */
package com.veltetor.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.webframe.BaseUi;

/**
 * Button over the bottom right of the page in full screen; a tap leaves full screen.
 */
public class FullScreenToggleView extends ImageView implements View.OnClickListener {

    private BaseUi baseUi;

    public FullScreenToggleView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public void setBaseUi(BaseUi baseUi) {
        this.baseUi = baseUi;
    }

    /**
     * Null without a container.
     */
    public FrameLayout.LayoutParams createLayoutParams(Context context, FrameLayout container) {
        if (container == null) {
            return null;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        // The same 16dp in pixels for the current density serves as both margins.
        int margin = DeviceInfo.dpToPx(context, 16);
        lp.rightMargin = margin;
        lp.bottomMargin = margin;
        return lp;
    }

    @Override
    public void onClick(View v) {
        // commit writes synchronously, so the stored value is false before setFullscreen runs;
        // BrowserFrame's preference listener also reacts to the full_mode change.
        PreferenceHelper.getSharedPreferences().edit().putBoolean("full_mode_manually", false)
                .putBoolean("full_mode", false).commit();
        // With no BaseUi set, only the preferences change.
        if (baseUi != null) {
            baseUi.setFullscreen(false);
        }
    }
}
