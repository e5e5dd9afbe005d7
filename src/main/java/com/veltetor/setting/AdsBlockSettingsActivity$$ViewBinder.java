/*
 * Binds AdsBlockSettingsActivity's annotated fields to its layout views and clears them again.
 * bind requires each id to exist in source. TextView, ListView and TitleBarLayout fields pass
 * through castView, while plain View fields are assigned as found. The two divider ids and the
 * three title ids are collected into lists in argument order. unbind nulls the same fields bind
 * set and leaves alone views the activity looked up itself, such as its switches.
 */
package com.veltetor.setting;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.veltetor.R;
import com.veltetor.view.TitleBarLayout;

public class AdsBlockSettingsActivity$$ViewBinder<T extends AdsBlockSettingsActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.adsblock_content, "field 'mAdsBlockViewGroup'");
    target.mAdsBlockViewGroup = view;
    view = finder.findRequiredView(source, R.id.ads_block_toggle_bar, "field 'mAdsBlockToggleBar'");
    target.mAdsBlockToggleBar = view;
    view = finder.findRequiredView(source, R.id.ads_block_hint_bar, "field 'mAdsBlockHintBar'");
    target.mAdsBlockHintBar = view;
    view = finder.findRequiredView(source, R.id.ads_block_stats_bar, "field 'mAdsBlockStatusBar'");
    target.mAdsBlockStatusBar = view;
    view = finder.findRequiredView(source, R.id.ads_block_stats_status, "field 'mBlockStatsStatus'");
    target.mBlockStatsStatus = finder.castView(view, R.id.ads_block_stats_status, "field 'mBlockStatsStatus'");
    view = finder.findRequiredView(source, R.id.titlebar, "field 'titleBarLayout'");
    target.titleBarLayout = finder.castView(view, R.id.titlebar, "field 'titleBarLayout'");
    view = finder.findRequiredView(source, R.id.manual_ad_block_detail, "field 'mAdBlockView'");
    target.mAdBlockView = finder.castView(view, R.id.manual_ad_block_detail, "field 'mAdBlockView'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.empty_view, "field 'mEmptyView'");
    // mDividers holds divider_1 then divider_2, and mTextViews holds the toggle, hint and stats
    // titles in that order.
    target.mDividers = Finder.listOf(
        finder.<View>findRequiredView(source, R.id.divider_1, "field 'mDividers'"), 
        finder.<View>findRequiredView(source, R.id.divider_2, "field 'mDividers'"));
    target.mTextViews = Finder.listOf(
        finder.<TextView>findRequiredView(source, R.id.ads_block_toggle_title, "field 'mTextViews'"), 
        finder.<TextView>findRequiredView(source, R.id.ads_block_hint_title, "field 'mTextViews'"), 
        finder.<TextView>findRequiredView(source, R.id.ads_block_stats_title, "field 'mTextViews'"));
  }

  @Override public void unbind(T target) {
    // After this the bound fields are null, so they must not be used, for example by a pending
    // dialog callback, until bind runs again.
    target.mAdsBlockViewGroup = null;
    target.mAdsBlockToggleBar = null;
    target.mAdsBlockHintBar = null;
    target.mAdsBlockStatusBar = null;
    target.mBlockStatsStatus = null;
    target.titleBarLayout = null;
    target.mAdBlockView = null;
    target.mEmptyView = null;
    target.mDividers = null;
    target.mTextViews = null;
  }
}
