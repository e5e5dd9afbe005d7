package com.veltetor;

import android.support.v4.app.Fragment;

import com.veltetor.utils.Logger;

/**
 * 应用内Fragment的基类。夜间模式有两个名字（applyNightMode、setNightMode），子类覆盖哪一个，
 * 调用另一个时也会执行到它。
 */
public class BaseFragment extends Fragment {

    /**
     * 当前的夜间模式，由子类在切换时更新。
     */
    protected boolean nightMode;
    /**
     * 同一夜间模式的另一个名字，给自己另有 nightMode 字段的子类用。
     */
    protected boolean mNightMode;
    /**
     * 页面当前是否对用户可见。
     */
    protected boolean userVisible;
    private String pageName;
    private boolean applyingNightMode;

    /**
     * 页面名称，用于页面访问记录。
     */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageName != null) {
            Logger.debug("PageTrack", "page start: " + pageName);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageName != null) {
            Logger.debug("PageTrack", "page end: " + pageName);
        }
    }

    public void applyNightMode(Boolean nightMode) {
        if (!applyingNightMode) {
            applyingNightMode = true;
            try {
                setNightMode(nightMode);
            } finally {
                applyingNightMode = false;
            }
        }
    }

    public void setNightMode(Boolean nightMode) {
        if (!applyingNightMode) {
            applyingNightMode = true;
            try {
                applyNightMode(nightMode);
            } finally {
                applyingNightMode = false;
            }
        }
    }

    /**
     * 页面对用户可见与否变化时调用。
     */
    public void onUserVisibilityChanged(Boolean visible) {
    }
}
