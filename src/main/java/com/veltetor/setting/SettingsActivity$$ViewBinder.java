/*
 * Binds SettingsActivity's annotated view fields and click handlers to the views of its layout,
 * and later releases those fields. bind looks up each id in the source through the ButterKnife
 * Finder. Where a field is narrower than View, it casts the found view to the field's type. It
 * also gives some views debouncing click listeners that call the activity's handler methods.
 * unbind sets the same fields back to null, but the listeners stay on the views. Every lookup is a
 * required one, so bind can only succeed after the layout holding all these ids has been set.
 */
package com.veltetor.setting;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veltetor.R;

/**
 * Implements ButterKnife's ViewBinder for any SettingsActivity subtype T, assigning the
 * package-visible fields of the target directly.
 */
public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * source is the object the Finder searches. findRequiredView fails with its description string
     * in the error when an id is absent, so binding stops at the first missing view and leaves
     * later fields unassigned.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Reused for each id that carries both a field and a click method, so one lookup serves
        // both the assignment and the listener.
        View view;
        // Fields typed as plain View take the looked-up view without a cast.
        target.mFontSizeBar = finder.findRequiredView(source, R.id.font_size_bar, "field 'mFontSizeBar'");
        // castView converts the found view to the field's type, TextView here, and reports the
        // same description if the view is of another type.
        target.mFontSizeText = finder.castView(finder.findRequiredView(source, R.id.font_size_text, "field 'mFontSizeText'"), R.id.font_size_text, "field 'mFontSizeText'");
        target.mFontSizeStatus = finder.castView(finder.findRequiredView(source, R.id.font_size_status, "field 'mFontSizeStatus'"), R.id.font_size_status, "field 'mFontSizeStatus'");
        target.mVolumeKeysPagingBar = finder.findRequiredView(source, R.id.volume_keys_for_paging_bar, "field 'mVolumeKeysPagingBar'");
        target.mVolumeKeysText = finder.castView(finder.findRequiredView(source, R.id.volume_keys_for_paging_text, "field 'mVolumeKeysText'"), R.id.volume_keys_for_paging_text, "field 'mVolumeKeysText'");
        target.mNewsPushBar = finder.findRequiredView(source, R.id.news_push_layout, "field 'mNewsPushBar'");
        target.mNewsPushText = finder.castView(finder.findRequiredView(source, R.id.new_push_text, "field 'mNewsPushText'"), R.id.new_push_text, "field 'mNewsPushText'");
        target.mQuickExitBar = finder.findRequiredView(source, R.id.quick_exit_bar, "field 'mQuickExitBar'");
        target.mQuickExitText = finder.castView(finder.findRequiredView(source, R.id.quick_exit_text, "field 'mQuickExitText'"), R.id.quick_exit_text, "field 'mQuickExitText'");
        target.mOrientationToggleBar = finder.findRequiredView(source, R.id.screen_orientation_toggle, "field 'mOrientationToggleBar'");
        target.mOrientationText = finder.castView(finder.findRequiredView(source, R.id.orientation_text, "field 'mOrientationText'"), R.id.orientation_text, "field 'mOrientationText'");
        target.mOrientationStatus = finder.castView(finder.findRequiredView(source, R.id.orientation_status, "field 'mOrientationStatus'"), R.id.orientation_status, "field 'mOrientationStatus'");
        // The description names both the field and the handler, so an error for a missing id
        // points at both.
        view = finder.findRequiredView(source, R.id.block_ads_bar, "field 'mBlockAdsBar' and method 'blockAdsBarClick'");
        target.mBlockAdsBar = view;
        // DebouncingOnClickListener skips a click that comes in before it has re-enabled itself
        // after the previous one, so fast repeated taps do not run the handler back to back.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // target is final, so the anonymous listener can still reach the activity when the
                // click arrives long after bind has returned.
                target.blockAdsBarClick();
            }
        });
        target.mAdBlockStatus = finder.castView(finder.findRequiredView(source, R.id.adblock_status, "field 'mAdBlockStatus'"), R.id.adblock_status, "field 'mAdBlockStatus'");
        target.mBlockAdsText = finder.castView(finder.findRequiredView(source, R.id.block_ads_text, "field 'mBlockAdsText'"), R.id.block_ads_text, "field 'mBlockAdsText'");
        target.mUserAgentBar = finder.findRequiredView(source, R.id.user_agent_bar, "field 'mUserAgentBar'");
        target.mUserAgentStatus = finder.castView(finder.findRequiredView(source, R.id.user_agent_status, "field 'mUserAgentStatus'"), R.id.user_agent_status, "field 'mUserAgentStatus'");
        target.mUserAgentText = finder.castView(finder.findRequiredView(source, R.id.user_agent_text, "field 'mUserAgentText'"), R.id.user_agent_text, "field 'mUserAgentText'");
        target.mClearCacheBar = finder.findRequiredView(source, R.id.clear_cache_bar, "field 'mClearCacheBar'");
        target.mClearCacheText = finder.castView(finder.findRequiredView(source, R.id.clear_cache_text, "field 'mClearCacheText'"), R.id.clear_cache_text, "field 'mClearCacheText'");
        target.mResetBar = finder.findRequiredView(source, R.id.settings_reset_bar, "field 'mResetBar'");
        target.mResetText = finder.castView(finder.findRequiredView(source, R.id.settings_reset_text, "field 'mResetText'"), R.id.settings_reset_text, "field 'mResetText'");
        // Same field-plus-handler pattern as the ad-block row: one lookup, stored as a View, with
        // a debounced call to defaultBrowserSettingClick.
        view = finder.findRequiredView(source, R.id.default_browser_setting_bar, "field 'mDefaultBrowserSettingBar' and method 'defaultBrowserSettingClick'");
        target.mDefaultBrowserSettingBar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.defaultBrowserSettingClick();
            }
        });
        target.mDefaultBrowserSettingText = finder.castView(finder.findRequiredView(source, R.id.default_browser_setting_text, "field 'mDefaultBrowserSettingText'"), R.id.default_browser_setting_text, "field 'mDefaultBrowserSettingText'");
        target.mFeedbackBar = finder.findRequiredView(source, R.id.feedback_bar, "field 'mFeedbackBar'");
        target.mFeedbackText = finder.castView(finder.findRequiredView(source, R.id.feedback_text, "field 'mFeedbackText'"), R.id.feedback_text, "field 'mFeedbackText'");
        target.mAboutBar = finder.findRequiredView(source, R.id.about_bar, "field 'mAboutBar'");
        target.mAboutText = finder.castView(finder.findRequiredView(source, R.id.about_text, "field 'mAboutText'"), R.id.about_text, "field 'mAboutText'");
        target.mVolumeCheckbox = finder.castView(finder.findRequiredView(source, R.id.volume_keys_checkbox, "field 'mVolumeCheckbox'"), R.id.volume_keys_checkbox, "field 'mVolumeCheckbox'");
        target.mPushCheckbox = finder.castView(finder.findRequiredView(source, R.id.news_push_notif_checkbox, "field 'mPushCheckbox'"), R.id.news_push_notif_checkbox, "field 'mPushCheckbox'");
        target.mQuickExitCheckbox = finder.castView(finder.findRequiredView(source, R.id.quick_exit_checkbox, "field 'mQuickExitCheckbox'"), R.id.quick_exit_checkbox, "field 'mQuickExitCheckbox'");
        target.recoverySwtichCheckbox = finder.castView(finder.findRequiredView(source, R.id.recovery_swtich_checkbox, "field 'recoverySwtichCheckbox'"), R.id.recovery_swtich_checkbox, "field 'recoverySwtichCheckbox'");
        // The listener goes on the raw view, while the field receives the same view cast to the
        // field's LinearLayout type.
        view = finder.findRequiredView(source, R.id.recover_toggle, "field 'recoverToggle' and method 'switchRecoveryApp'");
        target.recoverToggle = finder.castView(view, R.id.recover_toggle, "field 'recoverToggle'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.switchRecoveryApp();
            }
        });
        target.mFeedBackIndicatorView = finder.castView(finder.findRequiredView(source, R.id.feedback_indicator, "field 'mFeedBackIndicatorView'"), R.id.feedback_indicator, "field 'mFeedBackIndicatorView'");
        target.mClipboardCheckBox = finder.castView(finder.findRequiredView(source, R.id.clipboard_checkbox, "field 'mClipboardCheckBox'"), R.id.clipboard_checkbox, "field 'mClipboardCheckBox'");
        target.titleBarLayout = finder.castView(finder.findRequiredView(source, R.id.titlebar, "field 'titleBarLayout'"), R.id.titlebar, "field 'titleBarLayout'");
        // Advanced settings row, stored and wired to onAdvancedSettings with one lookup.
        view = finder.findRequiredView(source, R.id.activity_advanced_settings, "field 'mAdvanceSettings' and method 'onAdvancedSettings'");
        target.mAdvanceSettings = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAdvancedSettings();
            }
        });
        // The stub is kept as a ViewStub. The activity inflates it later and uses its parent to
        // tell whether that has already happened.
        target.updatestub = finder.castView(finder.findRequiredView(source, R.id.update_stub, "field 'updatestub'"), R.id.update_stub, "field 'updatestub'");
        // This id has a handler but no field. It is the only handler here that receives the
        // clicked view.
        view = finder.findRequiredView(source, R.id.clipboard_ll, "method 'onClipboardClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClipboardClick(v);
            }
        });
        // Only the row is bound here. The activity finds the switch inside this row by itself in
        // onCreate.
        view = finder.findRequiredView(source, R.id.support_page_slide, "method 'pageSlideClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.pageSlideClick();
            }
        });
        // listOf keeps argument order, so index 0 is divider_1 and index 8 is divider_9. All nine
        // lookups are required, so the layout must contain every divider.
        target.mDividers = ButterKnife.Finder.listOf(
        finder.<View>findRequiredView(source, R.id.divider_1, "field 'mDividers'"),
        finder.<View>findRequiredView(source, R.id.divider_2, "field 'mDividers'"),
        finder.<View>findRequiredView(source, R.id.divider_3, "field 'mDividers'"),
        finder.<View>findRequiredView(source, R.id.divider_4, "field 'mDividers'"),
        finder.<View>findRequiredView(source, R.id.divider_5, "field 'mDividers'"),
        finder.<View>findRequiredView(source, R.id.divider_6, "field 'mDividers'"),
        finder.<View>findRequiredView(source, R.id.divider_7, "field 'mDividers'"),
        finder.<View>findRequiredView(source, R.id.divider_8, "field 'mDividers'"),
        finder.<View>findRequiredView(source, R.id.divider_9, "field 'mDividers'")
        );
        // The list starts at arrow_go_2, so index 0 is arrow_go_2 and index 3 is arrow_go_5.
        target.mArrowGoes = ButterKnife.Finder.listOf(
        finder.<ImageView>findRequiredView(source, R.id.arrow_go_2, "field 'mArrowGoes'"),
        finder.<ImageView>findRequiredView(source, R.id.arrow_go_3, "field 'mArrowGoes'"),
        finder.<ImageView>findRequiredView(source, R.id.arrow_go_4, "field 'mArrowGoes'"),
        finder.<ImageView>findRequiredView(source, R.id.arrow_go_5, "field 'mArrowGoes'")
        );
    }

    /**
     * Drops the references bind set. The views keep the click listeners attached in bind, and
     * those listeners still point at target, so a handler that reads these fields afterwards sees
     * null.
     */
    @Override
    public void unbind(T target) {
        target.mFontSizeBar = null;
        target.mFontSizeText = null;
        target.mFontSizeStatus = null;
        target.mVolumeKeysPagingBar = null;
        target.mVolumeKeysText = null;
        target.mNewsPushBar = null;
        target.mNewsPushText = null;
        target.mQuickExitBar = null;
        target.mQuickExitText = null;
        target.mOrientationToggleBar = null;
        target.mOrientationText = null;
        target.mOrientationStatus = null;
        target.mBlockAdsBar = null;
        target.mAdBlockStatus = null;
        target.mBlockAdsText = null;
        target.mUserAgentBar = null;
        target.mUserAgentStatus = null;
        target.mUserAgentText = null;
        target.mClearCacheBar = null;
        target.mClearCacheText = null;
        target.mResetBar = null;
        target.mResetText = null;
        target.mDefaultBrowserSettingBar = null;
        target.mDefaultBrowserSettingText = null;
        target.mFeedbackBar = null;
        target.mFeedbackText = null;
        target.mAboutBar = null;
        target.mAboutText = null;
        target.mVolumeCheckbox = null;
        target.mPushCheckbox = null;
        target.mQuickExitCheckbox = null;
        target.recoverySwtichCheckbox = null;
        target.recoverToggle = null;
        target.mFeedBackIndicatorView = null;
        target.mClipboardCheckBox = null;
        target.titleBarLayout = null;
        target.mAdvanceSettings = null;
        target.updatestub = null;
        target.mDividers = null;
        target.mArrowGoes = null;
    }
}
