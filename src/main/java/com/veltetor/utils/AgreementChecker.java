/*
 * Holds an Activity, a listener and two flags read from the default SharedPreferences when it is
 * built; needsAgreement returns a constant false.
 */
package com.veltetor.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AgreementChecker {
    Activity activity;
    AgreementListener listener;
    private SharedPreferences preferences;
    private boolean isUserAgree = false;// 默认为 false
    private boolean noLongerPrompt = false;

    public AgreementChecker(final Activity activity, AgreementListener listener) {
        this.activity = activity;
        this.listener = listener;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Both keys default to false when they were never written, so a fresh install reads false
        // for each flag.
        isUserAgree = preferences.getBoolean("is_user_agree_with_deal", false);
        noLongerPrompt = preferences.getBoolean("message_no_longer_promopt", false);
    }

    /**
     * 判断是否需要弹窗
     */
    public boolean needsAgreement() {
        return false;
    }


    public interface AgreementListener {
    }
}
