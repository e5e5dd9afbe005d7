/*
 * Shows the current default-browser state and leads the user to set or clear it.
 * refreshDefaultBrowserState chooses one of three layouts: no default set, this app is the
 * default, or another app is the default. It runs on every onResume, so the screen updates when
 * the user returns from a system screen. The start-setting bar opens either the browser chooser or
 * the settings page of the current default. That page is opened with a request code, so
 * onActivityResult can report a successful wipe.
 */
package com.veltetor.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltetor.R;
import com.veltetor.utils.PackageUtil;
import com.veltetor.utils.DefaultBrowserHelper;
import com.veltetor.view.TitleBarLayout;

/**
 * 默认浏览器设置界面
 */
public class DefaultBrowserSettingsActivity extends SlidingActivity {

    
    @Bind(R.id.content_root_view)
    ViewGroup mContentRootView;

    @Bind(R.id.set_default_bar)
    View mSetDefaultBar;

    @Bind(R.id.start_setting_default_browser_bar)
    View mStartSettingBar;

    @Bind(R.id.default_browser_action_label)
    TextView mDefaultBrowserActionLabel;

    @Bind(R.id.illustration_image)
    ImageView mIllustrationImageView;

    @Bind(R.id.steps)
    TextView mSteps;

    @Bind(R.id.titlebar)
    TitleBarLayout titleBarLayout;


    /**
     * 当前配置是否已经被设置为默认
     */
    public static final String IS_2345BROWSER_SET_AS_DEFAULT = "is_2345browser_set_as_default";

    /**
     * other browser 即其他第三方浏览器是否为默认浏览器
     */
    public static final String IS_OTHER_BROWSER_SET_AS_DEFAULT = "is_other_browser_set_as_default";
    /**
     * Passed to both openAppSettings and openAppDetailsForResult; onActivityResult matches it to
     * recognise the return from a wipe.
     */
    public static final int REQUEST_CODE_WIPE_DEFAULT_BROWSER_SETTINGS = 1111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_browser_settings);
        ButterKnife.bind(this);

        /**
         * 初始化 UI
         */
        titleBarLayout.setTitle(R.string.defaultbrowser_settings_text_title);
        setSystemBarTint(this);
        createMask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDefaultBrowserState();
    }

    @OnClick(R.id.start_setting_default_browser_bar)
    public void onStartSettingDefaultBrowserBarClick() {
        // When hasNoBrowsers is false, the user is sent to clear the current default. When it is
        // true, the chooser is opened instead.
        if (!DefaultBrowserHelper.hasNoBrowsers(this)) {
            String defaultBrowser = DefaultBrowserHelper.getDefaultBrowserPackage(this);
            // Compares this app's package name with the default's package to decide whose settings
            // page to open.
            if (PackageUtil.getPackageName(this).equals(defaultBrowser)) {//默认浏览器为本浏览器
                /**
                 * 打开本应用的设置以清除默认
                 */
                DefaultBrowserHelper.openAppSettings(this, REQUEST_CODE_WIPE_DEFAULT_BROWSER_SETTINGS);
                // Runs right after launching settings, before the user has acted there; onResume
                // refreshes again when the user comes back.
                refreshDefaultBrowserState();
            } else {
                /**
                 * 打开当前默认浏览器的应用详情以清除默认
                 */
                DefaultBrowserHelper.openAppDetailsForResult(this, defaultBrowser, REQUEST_CODE_WIPE_DEFAULT_BROWSER_SETTINGS);
            }
        } else {
            /**
             * 未设置默认浏览器时选择默认浏览器
             */
            DefaultBrowserHelper.openDefaultBrowserChooser(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result is acted on. For the wipe request, the toast appears only if
        // hasNoBrowsers now reports that no default remains.
        if (resultCode == RESULT_CANCELED) {

            if (REQUEST_CODE_WIPE_DEFAULT_BROWSER_SETTINGS == requestCode) {//清除默认浏览器设置后返回
                if (DefaultBrowserHelper.hasNoBrowsers(this)) {
                    Toast.makeText(this, R.string.settings_set_as_default_browser_wipe_success, Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * 刷新当前默认浏览器状态
     */
    private void refreshDefaultBrowserState() {

        // Exactly one of three branches runs, and each sets the label, its colour, the
        // illustration and the visibility of mSteps.
        if (DefaultBrowserHelper.hasNoBrowsers(this)) {
            mDefaultBrowserActionLabel.setText(R.string.set_default_browser);
            mDefaultBrowserActionLabel.setTextColor(getResources().getColorStateList(R.color.text_color_a01_selector));
            mIllustrationImageView.setImageResource(R.drawable.set_default_browser_illustration);
            mSteps.setVisibility(View.GONE);

        } else if (DefaultBrowserHelper.isDefaultBrowser(this)) {//如果默认浏览器为当前浏览器
            mIllustrationImageView.setImageResource(R.drawable.ic_launcher);
            mSteps.setVisibility(View.VISIBLE);
            mSteps.setText(R.string.unset_own_default_browser_tip);
            mDefaultBrowserActionLabel.setText(R.string.settings_set_as_default_browser_wipe_hint);
            mDefaultBrowserActionLabel.setTextColor(getResources().getColorStateList(R.color.text_color_c040_selector));

            /**
             * 步骤说明居中显示
             */
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSteps.getLayoutParams();
            lp.gravity = Gravity.CENTER;
            mSteps.setLayoutParams(lp);

        } else {
            // Another app is the default: its tip text and wipe illustration are shown with the
            // same centred steps layout as the branch above.
            mDefaultBrowserActionLabel.setText(R.string.settings_set_as_default_browser_wipe_hint);
            mDefaultBrowserActionLabel.setTextColor(getResources().getColorStateList(R.color.text_color_c040_selector));
            mIllustrationImageView.setImageResource(R.drawable.wipe_default_browser_settings_illustraion);
            mSteps.setVisibility(View.VISIBLE);
            mSteps.setText(R.string.unset_other_default_browser_tip);

            /**
             * 步骤说明居中显示
             */
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSteps.getLayoutParams();
            lp.gravity = Gravity.CENTER;
            mSteps.setLayoutParams(lp);

        }

    }

}
