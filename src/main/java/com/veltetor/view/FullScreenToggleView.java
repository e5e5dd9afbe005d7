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
 * 全屏浏览时浮在网页右下角的按钮，点击退出全屏模式。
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
     * 右下角、离边缘16dp的位置；没有容器时返回null。
     */
    public FrameLayout.LayoutParams createLayoutParams(Context context, FrameLayout container) {
        if (container == null) {
            return null;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        int margin = DeviceInfo.dpToPx(context, 16);
        lp.rightMargin = margin;
        lp.bottomMargin = margin;
        return lp;
    }

    @Override
    public void onClick(View v) {
        PreferenceHelper.getSharedPreferences().edit().putBoolean("full_mode_manually", false)
                .putBoolean("full_mode", false).commit();
        if (baseUi != null) {
            baseUi.setFullscreen(false);
        }
    }
}
