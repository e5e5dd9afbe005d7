/*
 * Runs the browser's settings screen. It loads each option from the default SharedPreferences into
 * a label or switch, and writes it back when the user taps a row, a picker choice or a switch.
 * Some rows report through onClick, which onCreate registers. Others report through handlers that
 * the generated binder wires up. The font size, user agent and rotation pickers share one Dialog
 * whose content is replaced each time it opens. Each resume refreshes the ad-block label and the
 * feedback dot, may start an update check, and registers with two notifiers. A successful check
 * reaches the activity through a weakly held callback that expands a banner inflated from a
 * ViewStub.
 */
package com.veltetor.setting;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltetor.R;
import com.veltetor.js.adblock.AdblockPrefs;
import com.veltetor.push.PushManager;
import com.veltetor.stats.StatsReporter;
import com.veltetor.update.AppUpdateManager;
import com.veltetor.update.FeedbackReplyNotifier;
import com.veltetor.update.UpdateHintNotifier;
import com.veltetor.update.UpdateInfo;
import com.veltetor.update.UpdateRequests;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.Logger;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.view.TitleBarLayout;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.SwitchButton;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.callback.HttpCallback;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 设置页面
 * */
public class SettingsActivity extends SlidingActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Observer {

    /**
     * Stored string values of "RotateScreenSwitch": "0" follows the system, "1" locks portrait and
     * "2" locks landscape. onCreate parses the same value as an index into
     * entries_Rotate_list_preference.
     */
    public static final String ROTE_SCREEN_DEFAULT = "0";
    public static final String ROTE_SCREEN_P = "1";
    public static final String ROTE_SCREEN_L = "2";
    public static final int ACTIVITY_CODE = 1022;
    /**
     * Key used with PreferenceHelper's getBoolean2 and putBoolean2 for the clipboard switch. It is
     * read with a default of true.
     */
    public static final String CLIPBOARD_DISPLAY_PREF = "clipboard_display_pref";

    //字体大小相关
    public static final int FONT_MODE_NUM = 6;//字体大小种类数
    /**
     * Found in onCreate by the same id the binder assigns to mFontSizeStatus. setFontSize and
     * resetSettings update the label through this field.
     */
    private TextView fontSizeStatus;

    //UserAgent相关
    private TextView userAgentStatus;
    //翻转
    private TextView orientationStatus;
    //广告拦截
    private TextView adBlockStatus;
    /**
     * These switches are found by id in onCreate. onClick and resetSettings flip them and commit
     * their state.
     */
    private SwitchButton volumeKeysCheckbox;
    private SwitchButton quickExitCheckbox;
    /**
     * This activity is the switch's checked-change listener. A change of state, from a tap or from
     * resetSettings, reaches PushManager through onCheckedChanged.
     */
    private SwitchButton newsPushCheckbox;

    /**
     * One Dialog shared by the font size, user agent and rotation pickers. It is created on first
     * use and kept, and each picker replaces its content before use. Only one picker can therefore
     * be open at a time, and all their handlers dismiss this same object.
     */
    private Dialog dialog;
    /**
     * Default preferences, assigned in onCreate. Most reads and commits here go through it. The
     * clipboard and display flags use PreferenceHelper instead, and ad blocking uses AdblockPrefs.
     */
    public SharedPreferences sharedPreferences;
    private SharedPreferences skinPrefs;
    /**
     * SharedPreferences holds registered listeners weakly, so the listener is kept in a field to
     * stay registered for the activity's lifetime.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener;

    /**
     * Binder-filled fields: SettingsActivity$$ViewBinder assigns them during ButterKnife.bind in
     * onCreate. They cannot be private, because the binder writes them directly.
     */
    @Bind(R.id.font_size_bar)
    View mFontSizeBar;

    @Bind(R.id.font_size_text)
    TextView mFontSizeText;

    @Bind(R.id.font_size_status)
    TextView mFontSizeStatus;

    @Bind(R.id.volume_keys_for_paging_bar)
    View mVolumeKeysPagingBar;

    @Bind(R.id.volume_keys_for_paging_text)
    TextView mVolumeKeysText;

    @Bind(R.id.news_push_layout)
    View mNewsPushBar;

    @Bind(R.id.new_push_text)
    TextView mNewsPushText;


    @Bind(R.id.quick_exit_bar)
    View mQuickExitBar;

    @Bind(R.id.quick_exit_text)
    TextView mQuickExitText;


    @Bind(R.id.screen_orientation_toggle)
    View mOrientationToggleBar;

    @Bind(R.id.orientation_text)
    TextView mOrientationText;

    @Bind(R.id.orientation_status)
    TextView mOrientationStatus;


    @Bind(R.id.block_ads_bar)
    View mBlockAdsBar;

    @Bind(R.id.adblock_status)
    TextView mAdBlockStatus;

    @Bind(R.id.block_ads_text)
    TextView mBlockAdsText;


    @Bind(R.id.user_agent_bar)
    View mUserAgentBar;

    @Bind(R.id.user_agent_status)
    TextView mUserAgentStatus;

    @Bind(R.id.user_agent_text)
    TextView mUserAgentText;


    @Bind(R.id.clear_cache_bar)
    View mClearCacheBar;

    @Bind(R.id.clear_cache_text)
    TextView mClearCacheText;


    @Bind(R.id.settings_reset_bar)
    View mResetBar;

    @Bind(R.id.settings_reset_text)
    TextView mResetText;

    @Bind(R.id.default_browser_setting_bar)
    View mDefaultBrowserSettingBar;

    @Bind(R.id.default_browser_setting_text)
    TextView mDefaultBrowserSettingText;

    @Bind(R.id.feedback_bar)
    View mFeedbackBar;

    @Bind(R.id.feedback_text)
    TextView mFeedbackText;

    @Bind(R.id.about_bar)
    View mAboutBar;

    @Bind(R.id.about_text)
    TextView mAboutText;


    @Bind(R.id.volume_keys_checkbox)
    SwitchButton mVolumeCheckbox;

    @Bind(R.id.news_push_notif_checkbox)
    SwitchButton mPushCheckbox;

    @Bind(R.id.quick_exit_checkbox)
    SwitchButton mQuickExitCheckbox;

    @Bind(R.id.recovery_swtich_checkbox)
    SwitchButton recoverySwtichCheckbox;

    /**
     * Nine dividers in id order, so index 0 is divider_1.
     */
    @Bind({
            R.id.divider_1,
            R.id.divider_2,
            R.id.divider_3,
            R.id.divider_4,
            R.id.divider_5,
            R.id.divider_6,
            R.id.divider_7,
            R.id.divider_8,
            R.id.divider_9})
    List<View> mDividers;

    /**
     * Arrow icons in id order, starting at arrow_go_2.
     */
    @Bind({
            R.id.arrow_go_2,
            R.id.arrow_go_3,
            R.id.arrow_go_4,
            R.id.arrow_go_5
    })
    List<ImageView> mArrowGoes;

    /**
     * Found in onCreate. pageSlideClick flips it and commits "scroll_switch"; resetSettings turns
     * it off.
     */
    private SwitchButton pageSlideCheckbox;

    /**
     * The row around the recovery switch. Its click handler is switchRecoveryApp.
     */
    @Bind(R.id.recover_toggle)
    LinearLayout recoverToggle;


    @Bind(R.id.feedback_indicator)
    ImageView mFeedBackIndicatorView;

    @Bind(R.id.clipboard_checkbox)
    SwitchButton mClipboardCheckBox;

    @Bind(R.id.titlebar)
    TitleBarLayout titleBarLayout;

    @Bind(R.id.activity_advanced_settings)
    View mAdvanceSettings;


    /**
     * Replaced by the update banner on the first showUpdateBanner. After inflation the stub has no
     * parent, which is how a second inflation is avoided.
     */
    @Bind(R.id.update_stub)
    ViewStub updatestub;
    /**
     * updateBanner stays null until the stub is inflated. onResume and update read its visibility
     * to decide whether to check for an update again or to hide it.
     */
    View updateBanner, updateLayout;

    /**
     * When true, the pickers repaint their rows in night colors and show a dimming mask.
     */
    boolean nightMode;
    private View maskView;

    /**
     * Binds views, loads every option into its label or switch, and registers the click handlers.
     * The listeners that persist or forward changes are attached only after the initial setChecked
     * calls, so loading state does not write back or call the push service.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must follow setContentView, since every lookup in the binder requires its view to
        // already exist in the layout.
        ButterKnife.bind(this);
        setSystemBarTint(this);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        prefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            }
        };
        // A separate private preferences file. Its listener is registered here and kept in
        // prefChangeListener.
        skinPrefs = getSharedPreferences("selected_skin_img_up", Context.MODE_PRIVATE);
        skinPrefs.registerOnSharedPreferenceChangeListener(prefChangeListener);

        titleBarLayout.setTitle("设置");

        // These rows report to onClick. The advanced settings, ad-block, default browser,
        // recovery, clipboard and page-slide rows get their handlers from the binder instead.
        mFontSizeBar.setOnClickListener(this);
        mUserAgentBar.setOnClickListener(this);
        mVolumeKeysPagingBar.setOnClickListener(this);
        mOrientationToggleBar.setOnClickListener(this);
        mQuickExitBar.setOnClickListener(this);
        mNewsPushBar.setOnClickListener(this);
        mResetBar.setOnClickListener(this);
        mClearCacheBar.setOnClickListener(this);
        mFeedbackBar.setOnClickListener(this);
        mAboutBar.setOnClickListener(this);
        // Never-set preference reads as true, so the clipboard switch starts on.
        if (PreferenceHelper.getBoolean2(CLIPBOARD_DISPLAY_PREF, true)) {
            mClipboardCheckBox.setChecked(true);
        } else {
            mClipboardCheckBox.setChecked(false);
        }
        //字体大小
        String[] fontArray = getResources().getStringArray(R.array.entries_fontsize_list_preference);
        fontSizeStatus = (TextView) findViewById(R.id.font_size_status);
        // FontSize is stored as a string and reads "0" when unset. Values above 5 are clamped so
        // the index stays within the six modes: a stored "7" shows entry 5.
        int mode = Integer.parseInt(sharedPreferences.getString("FontSize", "0"));
        if (mode > 5) mode = 5;
        fontSizeStatus.setText(fontArray[mode]);
        //UA字串
        String[] UAArray = getResources().getStringArray(R.array.entries_UA_list_preference);
        userAgentStatus = (TextView) findViewById(R.id.user_agent_status);
        // Browser_UA holds "0", "1" or "2", written by the user agent picker, and is used directly
        // as the index into the label array.
        userAgentStatus.setText(UAArray[Integer.parseInt(sharedPreferences.getString("Browser_UA", "0"))]);
        //旋转屏幕
        String[] OrientationArray = getResources().getStringArray(R.array.entries_Rotate_list_preference);
        orientationStatus = (TextView) findViewById(R.id.orientation_status);
        // Same indexing for RotateScreenSwitch, whose values are the ROTE_SCREEN_* strings.
        orientationStatus.setText(OrientationArray[Integer.parseInt(sharedPreferences.getString("RotateScreenSwitch", "0"))]);
        //音量键翻页
        volumeKeysCheckbox = (SwitchButton) findViewById(R.id.volume_keys_checkbox);
        // Volume-key paging defaults to off, page slide to off, and news push and quick exit to
        // on. These are the states resetSettings restores.
        boolean volumeKeysEnable = sharedPreferences.getBoolean("GeneralVolumeKeysBehaviour", false);
        volumeKeysCheckbox.setChecked(volumeKeysEnable);

        //横滑切换
        pageSlideCheckbox = (SwitchButton) findViewById(R.id.support_page_slide_checkbox);
        boolean pageSlideEnable = sharedPreferences.getBoolean("scroll_switch", false);
        // 设置横滑切换显示
        pageSlideCheckbox.setChecked(pageSlideEnable);

        //新闻推送
        newsPushCheckbox = (SwitchButton) findViewById(R.id.news_push_notif_checkbox);
        boolean newsPushEnable = sharedPreferences.getBoolean("news_push", true);
        newsPushCheckbox.setChecked(newsPushEnable);
        // Attached after setChecked, so showing the stored state does not call pushSwitch.
        newsPushCheckbox.setOnCheckedChangeListener(this);

        //快速退出
        quickExitCheckbox = (SwitchButton) findViewById(R.id.quick_exit_checkbox);
        boolean quickExitEnable = sharedPreferences.getBoolean("QuickExit", true);
        quickExitCheckbox.setChecked(quickExitEnable);
        //广告拦截
        adBlockStatus = (TextView) findViewById(R.id.adblock_status);

        // Leaves maskView holding a new View that has not been added to any layout.
        changeNightFromPanel();

        //当前浏览界面发送过来的startActivity
        Intent intent = getIntent();
        if (intent != null) {
            // When the caller sets this extra, two scale animations are loaded and chained: the
            // scale-in starts from the scale-out's end callback. The scale-out itself is started
            // one second later on animatedLayout.
            boolean isOpenWebViewMoveToggle = intent.getBooleanExtra("isOpenWebViewMoveToggle", false);
            if (isOpenWebViewMoveToggle) {
                //打开动画
                scaleOutAnimation = AnimationUtils.loadAnimation(this, R.anim.setting_webview_toggle_scale_out);
                scaleInAnimation = AnimationUtils.loadAnimation(this, R.anim.setting_webview_toggle_scale_in);
                scaleOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animatedLayout.startAnimation(scaleInAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // The delayed start is skipped when animatedLayout is null.
                if (animatedLayout != null) {
                    animatedLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            animatedLayout.startAnimation(scaleOutAnimation);
                        }
                    }, 1000);
                }

            } else {
                Logger.warn("webview", "no animation");
            }
        }


        // The stored value, default true, is applied before the listener is attached. From then on
        // any state change, including those from switchRecoveryApp and resetSettings, is committed
        // by this listener.
        recoverySwtichCheckbox.setChecked(sharedPreferences.getBoolean("recovery_app", true));
        recoverySwtichCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean("recovery_app", isChecked).commit();
            }
        });
        createMask();
    }

    /**
     * Only replaces maskView with a fresh, unattached View.
     */
    public void changeNightFromPanel() {
        maskView = new View(this);
    }

    private LinearLayout animatedLayout;
    private Animation scaleOutAnimation, scaleInAnimation;

    /**
     * 打开高级设置
     */
    @OnClick(R.id.activity_advanced_settings)
    public void onAdvancedSettings() {
        // Debounced by the binder's listener, so a quick double tap does not start two settings
        // screens in a row.
        startActivity(new Intent(this, AdvancedSettingsActivity.class));
    }

    /**
     * 剪切板设置布局
     */
    @OnClick(R.id.clipboard_ll)
    public void onClipboardClick(View view) {
        // The new state is computed from isChecked before flipping and then stored. For example, a
        // checked switch becomes unchecked and false is written.
        mClipboardCheckBox.setAnimationDuration(300);
        boolean newState = !mClipboardCheckBox.isChecked();
        mClipboardCheckBox.setChecked(newState);
        PreferenceHelper.putBoolean2(CLIPBOARD_DISPLAY_PREF, newState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume, because the ad-block screen opened from here can change
        // AdblockPrefs.
        refreshAdBlockStatus();
        // Hides or shows the feedback dot from the notifier's current flag, in case it changed
        // while another screen was in front.
        mFeedBackIndicatorView.setVisibility(FeedbackReplyNotifier.getInstance().isFeedbackReplied() ?
                View.VISIBLE : View.GONE);

        // A new check runs when no banner was inflated or it is hidden. A visible banner is only
        // hidden when the cached updateInfo is gone or no longer says "update".
        if (updateBanner == null || updateBanner.getVisibility() != View.VISIBLE) {
            checkForUpdate();
        } else {
            if (AppUpdateManager.updateInfo == null || !"update".equals(AppUpdateManager.updateInfo.updatetype)) {
                updateBanner.setVisibility(View.GONE);
            }
        }

        // Observable.addObserver ignores an observer that is already registered, so repeated
        // resumes add no duplicates. Both are removed only in onDestroy, so notifications can
        // still arrive while the activity is paused.
        UpdateHintNotifier.getInstance().addObserver(this);
        FeedbackReplyNotifier.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpdateHintNotifier.getInstance().deleteObserver(this);
        FeedbackReplyNotifier.getInstance().deleteObserver(this);
    }

    /**
     * Handles the rows registered in onCreate, the five buttons of the font size picker and the
     * update banner. Each case is picked by the clicked view's id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.font_size_bar:
                showFontSizeDialog();
                break;
            case R.id.user_agent_bar:
                // 此处增加浏览器UA统计，请不要打乱
                StatsReporter.onEvent("setting_browserua");
                showUserAgentDialog();
                break;
            case R.id.volume_keys_for_paging_bar:
                // 此处增加音量键翻页统计，请不要打乱
                StatsReporter.onEvent("setting_volumekeys");
                // Flips the switch with a 300 ms animation, then commits its new state. Off
                // becomes on and true is stored.
                volumeKeysCheckbox.setAnimationDuration(300);
                boolean volumeKeysEnable = !volumeKeysCheckbox.isChecked();
                volumeKeysCheckbox.setChecked(volumeKeysEnable);
                sharedPreferences.edit().putBoolean("GeneralVolumeKeysBehaviour", volumeKeysCheckbox.isChecked()).commit();
                break;
            // Nothing is committed here. The state change reaches onCheckedChanged, which passes
            // it to PushManager.
            case R.id.news_push_layout:
                newsPushCheckbox.setAnimationDuration(300);
                newsPushCheckbox.setChecked(!newsPushCheckbox.isChecked());
                break;
            case R.id.quick_exit_bar:
                // 此处增加快速退出统计，请不要打乱
                StatsReporter.onEvent("setting_quickexit");
                // Same flip-then-commit order as the volume keys, under "QuickExit".
                quickExitCheckbox.setAnimationDuration(300);
                boolean quickExitEnable = !quickExitCheckbox.isChecked();
                quickExitCheckbox.setChecked(quickExitEnable);
                sharedPreferences.edit().putBoolean("QuickExit", quickExitCheckbox.isChecked()).commit();
                break;
            case R.id.screen_orientation_toggle:
                // 此处增加旋转屏幕统计，请不要打乱
                StatsReporter.onEvent("setting_rotatescreen");
                showRotateScreenDialog();
                break;
            case R.id.clear_cache_bar:
                // 此处增加清除浏览痕迹统计，请不要打乱
                StatsReporter.onEvent("setting_wipecache");
                startActivity(new Intent(this, BrowsingTracesSettingsActivity.class));
                break;
            case R.id.settings_reset_bar:
                StatsReporter.onEvent("setting_restoration");
                // 此处增加恢复设置统计，请不要打乱
                final CustomDialog resetDialog = new CustomDialog(this);
                resetDialog.show();
                resetDialog.setContentText("恢复所有选项到默认设置？");
                resetDialog.setConfirmText("恢复");
                resetDialog.setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetDialog.dismiss();
                        resetSettings();
                    }
                });
                break;
            case R.id.feedback_bar:
                // 此处增加意见反馈统计，请不要打乱
                StatsReporter.onEvent("setting_feedback");
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.about_bar:
                // 此处增加关于统计，请不要打乱
                StatsReporter.onEvent("setting_about");
                Intent intentAbout = new Intent();
                intentAbout.setClass(SettingsActivity.this, AboutActivity.class);
                startActivity(intentAbout);
                break;
            // Buttons of the font size picker, registered in showFontSizeDialog. They store modes
            // 1 to 5, so 0 only appears as the unset default.
            case R.id.fontsize_small:
                setFontSize(1);
                break;
            case R.id.fontsize_normal:
                setFontSize(2);
                break;
            case R.id.fontsize_big:
                setFontSize(3);
                break;
            case R.id.fontsize_extra:
                setFontSize(4);
                break;
            case R.id.fontsize_max:
                setFontSize(5);
                break;
            case R.id.update_layout:
                // The rapid-click check keeps repeated taps from reopening the update dialog. The
                // dialog uses the updateInfo cached by UpdateCallback.
                if (!AppUtils.isFastRepeatClick()) {
                    // 弹出升级对话框
                    AppUpdateManager.handleDownloadState(this, AppUpdateManager.updateInfo, false,
                            "show_update_dialog_from_banner");
                    //升级点击
                    StatsReporter.onEvent("event_confirm_update_new", "setting_update_click");
                }
                break;
        }
    }

    /**
     * 显示字体大小的对话框
     */
    private void showFontSizeDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.dialog);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentView(R.layout.dialog_setting_fontsize);
        // 外观检查
        int mode = Integer.parseInt(sharedPreferences.getString("FontSize", "0"));
        switch (mode) {
            case 1:
                dialog.findViewById(R.id.sel_small).setVisibility(View.VISIBLE);
                break;
            case 0:
            case 2:
                dialog.findViewById(R.id.sel_normal).setVisibility(View.VISIBLE);
                break;
            case 3:
                dialog.findViewById(R.id.sel_big).setVisibility(View.VISIBLE);
                break;
            case 4:
                dialog.findViewById(R.id.sel_extra).setVisibility(View.VISIBLE);
                break;
            case 5:
                dialog.findViewById(R.id.sel_max).setVisibility(View.VISIBLE);
                break;
        }
        dialog.findViewById(R.id.fontsize_small).setOnClickListener(this);
        dialog.findViewById(R.id.fontsize_normal).setOnClickListener(this);
        dialog.findViewById(R.id.fontsize_big).setOnClickListener(this);
        dialog.findViewById(R.id.fontsize_extra).setOnClickListener(this);
        dialog.findViewById(R.id.fontsize_max).setOnClickListener(this);

        // Must run after setContentView, since it looks up views of the font size layout.
        applyNightToFontSizeDialog();
    }

    /**
     * In night mode, repaints the small, normal and big rows, their texts and both dividers, then
     * shows the layout's mask at 67 percent opacity.
     */
    private void applyNightToFontSizeDialog() {
        if (nightMode) {
            dialog.findViewById(R.id.fontsize_small).setBackgroundResource(R.drawable.btn_upper_settings_night);
            dialog.findViewById(R.id.fontsize_normal).setBackgroundResource(R.drawable.btn_upper_settings_night);
            dialog.findViewById(R.id.fontsize_big).setBackgroundResource(R.drawable.btn_upper_settings_night);

            ((TextView) dialog.findViewById(R.id.text_small)).setTextColor(getResources().getColor(R.color.news_item_title_n_color));
            ((TextView) dialog.findViewById(R.id.text_normal)).setTextColor(getResources().getColor(R.color.news_item_title_n_color));
            ((TextView) dialog.findViewById(R.id.text_big)).setTextColor(getResources().getColor(R.color.news_item_title_n_color));

            dialog.findViewById(R.id.diliver_1).setBackgroundColor(getResources().getColor(R.color.news_item_line_n_color));
            dialog.findViewById(R.id.diliver_2).setBackgroundColor(getResources().getColor(R.color.news_item_line_n_color));

            showMask(dialog.findViewById(R.id.masking_view));
        }
    }

    /**
     * Commits the mode as a string, because onCreate and the picker parse it back with
     * Integer.parseInt. It then closes the shared dialog and updates the label. For example, mode
     * 3 stores "3" and shows font_text_big.
     */
    private void setFontSize(int mode) {
        StatsReporter.onEvent("setting_fontsize");
        sharedPreferences.edit().putString("FontSize", mode + "").commit();
        // Assumes the shared dialog exists, which holds because only the font size picker's
        // buttons lead here.
        dialog.dismiss();
        switch (mode) {
            case 1:
                fontSizeStatus.setText(R.string.font_text_small);
                break;
            case 0:
            case 2:
                fontSizeStatus.setText(R.string.font_text_middle);
                break;
            case 3:
                fontSizeStatus.setText(R.string.font_text_big);
                break;
            case 4:
                fontSizeStatus.setText(R.string.font_text_extra);
                break;
            case 5:
                fontSizeStatus.setText(R.string.font_text_max);
                break;
        }
    }

    /**
     * Same shared-dialog pattern as the font size picker. Each row dismisses the dialog, sets a
     * literal label and commits the index that onCreate uses for entries_UA_list_preference.
     */
    private void showUserAgentDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.dialog);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentView(R.layout.dialog_setting_ua);
        // 外观检查
        int mode = Integer.parseInt(sharedPreferences.getString("Browser_UA", "0"));
        switch (mode) {
            case 0:
                dialog.findViewById(R.id.selscreen_android).setVisibility(View.VISIBLE);
                break;
            case 1:
                dialog.findViewById(R.id.selscreen_iphone).setVisibility(View.VISIBLE);
                break;
            case 2:
                dialog.findViewById(R.id.selscreen_pc).setVisibility(View.VISIBLE);
                break;
        }

        dialog.findViewById(R.id.ua_android_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                userAgentStatus.setText("Android");
                sharedPreferences.edit().putString("Browser_UA", "0").commit();
            }
        });
        dialog.findViewById(R.id.ua_iphone_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                userAgentStatus.setText("iPhone");
                sharedPreferences.edit().putString("Browser_UA", "1").commit();
            }
        });
        dialog.findViewById(R.id.ua_pc_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                userAgentStatus.setText("电脑");
                sharedPreferences.edit().putString("Browser_UA", "2").commit();
            }
        });
    }

    /**
     * Inflates the layout itself so the night-mode lookups can go through the inflated view, and
     * sets the content before calling show.
     */
    private void showRotateScreenDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.dialog);
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rotateScreenDialog = inflater.inflate(R.layout.dialog_setting_screen, null);
        dialog.setContentView(rotateScreenDialog);
        dialog.show();

        if (nightMode) {
			rotateScreenDialog.findViewById(R.id.follow_system_config_bar).setBackgroundResource(R.drawable.btn_upper_settings_night);
			((TextView) rotateScreenDialog.findViewById(R.id.follow_system_title)).setTextColor(getResources().getColor(R.color.news_item_title_n_color));

			rotateScreenDialog.findViewById(R.id.portrait_mode_bar).setBackgroundResource(R.drawable.btn_upper_settings_night);
			((TextView) rotateScreenDialog.findViewById(R.id.portrait_mode_title)).setTextColor(getResources().getColor(R.color.news_item_title_n_color));

			rotateScreenDialog.findViewById(R.id.landscape_mode_bar).setBackgroundResource(R.drawable.btn_lower_settings_night);
			((TextView) rotateScreenDialog.findViewById(R.id.landscape_mode_title)).setTextColor(getResources().getColor(R.color.news_item_title_n_color));

			rotateScreenDialog.findViewById(R.id.divider_1).setBackgroundColor(getResources().getColor(R.color.news_item_line_n_color));
			rotateScreenDialog.findViewById(R.id.divider_2).setBackgroundColor(getResources().getColor(R.color.news_item_line_n_color));

			showMask(rotateScreenDialog.findViewById(R.id.masking_view));
		}

        // Read with "0" as the default. A stored "1" marks selscreen_normal; any value other than
        // the three constants marks no row.
        String mode = sharedPreferences.getString("RotateScreenSwitch", ROTE_SCREEN_DEFAULT);
        switch (mode) {
            case ROTE_SCREEN_DEFAULT:
                dialog.findViewById(R.id.selscreen_small).setVisibility(View.VISIBLE);
                break;
            case ROTE_SCREEN_P:
                dialog.findViewById(R.id.selscreen_normal).setVisibility(View.VISIBLE);
                break;
            case ROTE_SCREEN_L:
                dialog.findViewById(R.id.selscreen_big).setVisibility(View.VISIBLE);
                break;
        }

        // Each row dismisses the dialog, sets the label and commits the matching ROTE_SCREEN_*
        // value.
        dialog.findViewById(R.id.follow_system_config_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                orientationStatus.setText("跟随系统");
                sharedPreferences.edit().putString("RotateScreenSwitch", ROTE_SCREEN_DEFAULT).commit();
            }
        });
        dialog.findViewById(R.id.portrait_mode_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                orientationStatus.setText("锁定竖屏");
                sharedPreferences.edit().putString("RotateScreenSwitch", ROTE_SCREEN_P).commit();
            }
        });
        dialog.findViewById(R.id.landscape_mode_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                orientationStatus.setText("锁定横屏");
                sharedPreferences.edit().putString("RotateScreenSwitch", ROTE_SCREEN_L).commit();
            }
        });
    }

    /**
     * Alpha runs from 0 to 255, so (int) (0.67 * 255) gives 170. The view must have a background
     * drawable.
     */
    private void showMask(View maskView) {
        maskView.setVisibility(View.VISIBLE);
        Drawable maskDrawable = maskView.getBackground();
        maskDrawable.setAlpha((int) (0.67 * 255));
    }

    /**
     * Restores each option's label or switch and its stored value. The three labels are also
     * tagged "0". News push gets no direct commit, because its state change goes through
     * onCheckedChanged.
     */
    private void resetSettings() {
        fontSizeStatus.setText("默认");
        fontSizeStatus.setTag("0");
        sharedPreferences.edit().putString("FontSize", "0").commit();
        //恢复UA
        userAgentStatus.setText("Android");
        userAgentStatus.setTag("0");
        sharedPreferences.edit().putString("Browser_UA", "0").commit();
        //恢复旋转屏幕
        orientationStatus.setText("跟随系统");
        orientationStatus.setTag("0");
        sharedPreferences.edit().putString("RotateScreenSwitch", "0").commit();

        volumeKeysCheckbox.setChecked(false);
        sharedPreferences.edit().putBoolean("GeneralVolumeKeysBehaviour", false).commit();
        // 恢复快速退出
        quickExitCheckbox.setChecked(true);
        sharedPreferences.edit().putBoolean("QuickExit", true).commit();

        //恢复清除浏览痕迹
        sharedPreferences.edit().putBoolean("WIPEWebViewCache", true).commit();
        sharedPreferences.edit().putBoolean("WIPECookies", true).commit();
        sharedPreferences.edit().putBoolean("WipeHistory", true).commit();
        sharedPreferences.edit().putBoolean("WipeSearch", true).commit();

        newsPushCheckbox.setChecked(true);

        //恢复广告拦截
        AdblockPrefs.setAdblockEnabled(true);
        refreshAdBlockStatus();

        mClipboardCheckBox.setChecked(true);
        PreferenceHelper.putBoolean2(CLIPBOARD_DISPLAY_PREF, true);

        //恢复横滑切换
        sharedPreferences.edit().putBoolean("scroll_switch", false).commit();
        pageSlideCheckbox.setChecked(false);

        //恢复页面恢复
        sharedPreferences.edit().putBoolean("recovery_app", true).commit();
        recoverySwtichCheckbox.setChecked(true);

        // 恢复政府网址展示为默认
        PreferenceHelper.putBoolean2("gov_sites_display_pref", false);
        // 恢复推荐运营广告展示
        PreferenceHelper.putBoolean2("recommend_operate_ad", true);

        CustomToast.showResource(SettingsActivity.this, R.string.pref_restored);

    }

    /**
     * Shows the "open" text when AdblockPrefs reports ad blocking enabled, otherwise the "close"
     * text.
     */
    private void refreshAdBlockStatus() {
        int text = R.string.status_close_text;
        boolean enabled = AdblockPrefs.isAdblockEnabled();
        if (enabled)
            text = R.string.status_open_text;
        adBlockStatus.setText(text);
    }

    /**
     * Only newsPushCheckbox registers this activity as its listener, and the identity check limits
     * the push call to that switch.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (newsPushCheckbox == buttonView) {
            PushManager.getPushHelper().pushSwitch(this, isChecked);
        }
    }

    @OnClick(R.id.support_page_slide)
    public void pageSlideClick() {
        pageSlideCheckbox.setAnimationDuration(300);
        pageSlideCheckbox.setChecked(!pageSlideCheckbox.isChecked());
        sharedPreferences.edit().putBoolean("scroll_switch", pageSlideCheckbox.isChecked()).commit();
        //关闭横滑切换
        if (!pageSlideCheckbox.isChecked()) {
            StatsReporter.onEvent("setting_slip_off");
        } else { //打开横滑切换
            StatsReporter.onEvent("setting_slip_on");
        }
    }

    /**
     * Shows a short toast on each call. Only when nightMode is true does it repaint the font size
     * row.
     */
    public void setNightMode(Boolean nightMode) {
        Toast.makeText(this, "setNightMode", Toast.LENGTH_SHORT).show();
        if (nightMode) {
            mFontSizeBar.setBackgroundColor(getResources().getColor(R.color.menu_bg_n));
        }
    }

    @OnClick(R.id.block_ads_bar)
    public void blockAdsBarClick() {
        // 此处增加广告拦截统计，请不要打乱
        StatsReporter.onEvent("setting_blockads");
        startActivity(new Intent(this, AdsBlockSettingsActivity.class));
    }

    @OnClick(R.id.default_browser_setting_bar)
    public void defaultBrowserSettingClick() {
        StatsReporter.onEvent("setting_browserdef");
        Intent intent = new Intent(SettingsActivity.this, DefaultBrowserSettingsActivity.class);
        intent.putExtra("is_other_browser_set_as_default", false);
        intent.putExtra("is_2345browser_set_as_default", false);
        startActivity(intent);
    }

    /**
     * Called from onCreate after binding, and handed straight to changeSystemBarTint.
     */
    @Override
    public void setSystemBarTint(Activity activity) {
        changeSystemBarTint(activity);
    }

    @OnClick(R.id.recover_toggle)
    public void switchRecoveryApp() {
        recoverySwtichCheckbox.setAnimationDuration(300);
        boolean oldState = recoverySwtichCheckbox.isChecked();
        recoverySwtichCheckbox.setChecked(!oldState);

        if (recoverySwtichCheckbox.isChecked()) {
            StatsReporter.onEvent("pages_recovery_on");
        } else {
            StatsReporter.onEvent("pages_recovery_off");
        }
    }

    /**
     * The callback holds this activity only weakly, so a slow request does not keep a closed
     * screen reachable.
     */
    private void checkForUpdate() {
        UpdateRequests.checkUpdate(new UpdateCallback(this), true);
    }

    /**
     * Called by the two notifiers registered in onResume. A feedback change updates the dot. An
     * update hint hides an inflated banner once the cached info no longer says "update".
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof FeedbackReplyNotifier) {
            mFeedBackIndicatorView.setVisibility(FeedbackReplyNotifier.getInstance().isFeedbackReplied() ?
                    View.VISIBLE : View.GONE);
        } else if (observable instanceof UpdateHintNotifier) {
            if ((AppUpdateManager.updateInfo == null || !"update".equals(AppUpdateManager.updateInfo.updatetype)) && updateBanner != null) {
                updateBanner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static, so it carries no hidden reference to the activity. The activity is reached only
     * through activityRef, which may be cleared by the time the response arrives.
     */
    static class UpdateCallback extends HttpCallback<UpdateInfo> {
        WeakReference<SettingsActivity> activityRef;

        public UpdateCallback(SettingsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(Response<UpdateInfo> response) {
            super.onSuccess(response);
            UpdateInfo updateInfo = response.body();
            // The "update" result is cached even if the activity is gone, so the banner click
            // handler can use it later. Any other result, or an empty body, clears the cache.
            if (updateInfo != null && "update".equals(updateInfo.updatetype)) {
                AppUpdateManager.updateInfo = updateInfo;
                // Skips the banner when the activity has been collected or is finishing.
                if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                    return;
                }
                activityRef.get().showUpdateBanner();
            } else {
                AppUpdateManager.updateInfo = null;
            }
        }
    }

    /**
     * Re-checks the cached info, inflates the stub only once and wires its update layout to
     * onClick. If the stub was already inflated, the earlier updateBanner is reused. A hidden
     * banner is then expanded from zero height.
     */
    private void showUpdateBanner() {
        if (AppUpdateManager.updateInfo != null && "update".equals(AppUpdateManager.updateInfo.updatetype)) {
            if (updatestub != null) {
                if (updatestub.getParent() != null) {
                    updateBanner = updatestub.inflate();
                    updateLayout = findViewById(R.id.update_layout);
                    updateLayout.setOnClickListener(this);
                    StatsReporter.onEvent("setting_update_display");
                }
            }
            if (updateBanner.getVisibility() != View.VISIBLE) {
                // Animates the height from 0 to 113 dp converted to pixels over 400 ms, starting
                // after a 500 ms delay.
                ValueAnimator animator = ValueAnimator.ofInt(0, DeviceInfo.dpToPx(this, 113.0F));
                animator.setDuration(400);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    // The layout params are captured once when the listener is created. Every
                    // frame changes that same object's height and sets it back on the banner.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) updateBanner.getLayoutParams();

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        layoutParams.height = (int) animation.getAnimatedValue();
                        updateBanner.setLayoutParams(layoutParams);
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The height is reset to 0 before the banner is made visible, so it does
                        // not appear at full height before the first frame.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) updateBanner.getLayoutParams();
                        layoutParams.height = 0;
                        updateBanner.setLayoutParams(layoutParams);
                        updateBanner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The hint counts as shown only after the expansion completes.
                        UpdateHintNotifier.getInstance().recordHintShown();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.setStartDelay(500);
                animator.start();
            }
        }

    }

}
