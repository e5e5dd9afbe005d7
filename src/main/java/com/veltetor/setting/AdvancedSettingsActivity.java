/*
 * Settings screen with two switches, one for government-site display and one for recommend operate
 * ads, each backed by a boolean preference. onCreate binds the views, sets each switch from its
 * stored value and then applies the night mask. Tapping a row, not the switch, flips that switch,
 * writes the new value under the same key and reports a statistics event. The switch and its
 * preference therefore move together.
 */
package com.veltetor.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltetor.R;
import com.veltetor.statistics.StatisticsUtils;
import com.veltetor.utils.NightModeUtil;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.view.TitleBarLayout;
import com.veltetor.widget.SwitchButton;

/**
 * 高级设置界面
 */
public class AdvancedSettingsActivity extends SlidingActivity {

    /**
     * 页面布局
     */
    @Bind(R.id.titlebar)
    TitleBarLayout titleBarLayout;
    
    @Bind(R.id.advanced_recommend_operate_ad)
    LinearLayout mOperateAd;
    @Bind(R.id.advanced_recommend_operate_ad_checkbox)
    SwitchButton mOperateAdCheckBox;
    @Bind(R.id.advanced_gov_sites_bar)
    LinearLayout mGovSitesBar;
    @Bind(R.id.advanced_gov_sites_checkbox)
    SwitchButton mGovSitesCheckBox;
	
	//是否展示政务网站标识
	public static final String GOV_SITES_DISPLAY_PREF = "gov_sites_display_pref";
	//是否展示推荐汇运营广告标识
	public static final String RECOMMEND_OPERATE_AD = "recommend_operate_ad";

    /**
     * Activity 的生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_advanced);
        ButterKnife.bind(this);

        /**
         * 初始化 UI
         */
        setSystemBarTint(this);
        titleBarLayout.setTitle(R.string.advanced_setting_activity_title);
        
        //checkbox的初始化
        mGovSitesCheckBox.setChecked(PreferenceHelper.getBoolean2(GOV_SITES_DISPLAY_PREF, false));
        // The defaults differ: an absent government-site key reads as false, and an absent ad key
        // reads as true, so the ad switch starts on when nothing has been stored.
        mOperateAdCheckBox.setChecked(PreferenceHelper.getBoolean2(RECOMMEND_OPERATE_AD, true));
    
        /**
         * 调整日夜模式
         */
        createMask();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * In night mode this reuses mNightView or creates it lazily before applying the mask. In day
     * mode it passes mNightView as it is, which may still be null if night mode was never on
     * during this activity.
     */
    @Override
    protected void createMask() {
        if (mIsModeNight) {
            if (mNightView == null) {
                mNightView = new View(this);
            }
            NightModeUtil.applyNightMask(this,true,mNightView);

        } else {
            NightModeUtil.applyNightMask(this,false,mNightView);

        }
    }
    
    @OnClick(R.id.advanced_recommend_operate_ad)
    void onOperateAdClick() {
        // Sets a 300 ms animation duration on the switch before its state is changed below.
        mOperateAdCheckBox.setAnimationDuration(300L);
        // The old state decides everything below: the new value is its negation for both the
        // switch and the preference. The event is "close" when the switch was on and "open" when
        // it was off.
        boolean isChecked = mOperateAdCheckBox.isChecked();
        mOperateAdCheckBox.setChecked(!isChecked);
        PreferenceHelper.putBoolean2(RECOMMEND_OPERATE_AD,!isChecked);
        if (isChecked) {
            StatisticsUtils.report(new String[]{"weather_adclick_close"});
        }else{
            StatisticsUtils.report(new String[]{"weather_adclick_open"});
        }
    }

    @OnClick(R.id.advanced_gov_sites_bar)
    void onGovSitesBarClick() {
        mGovSitesCheckBox.setAnimationDuration(300L);
        boolean isChecked = mGovSitesCheckBox.isChecked();
        mGovSitesCheckBox.setChecked(!isChecked);
        PreferenceHelper.putBoolean2(GOV_SITES_DISPLAY_PREF, !isChecked);
        // The second element is chosen from the old state: a switch that was on is reported as 关闭,
        // one that was off as 开启.
        StatisticsUtils.report(new String[]{"setting_govrecommend",(isChecked ?"关闭":"开启")});
    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
}
