/*
 * Binds the browsing-traces screen: the content root, six row views, the title bar, and five row
 * titles gathered into one list. No click listeners are attached here; the activity registers
 * itself on the rows after binding. unbind clears all nine fields.
 */
package com.veltetor.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.veltetor.R;
import com.veltetor.view.TitleBarLayout;

public class BrowsingTracesSettingsActivity$$ViewBinder<T extends BrowsingTracesSettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_root_view, "field 'mContentRootView'");
    target.mContentRootView = finder.<ViewGroup>castView(view, R.id.content_root_view, "field 'mContentRootView'");
    view = finder.findRequiredView(source, R.id.clear_input_traces_bar, "field 'mClearInputTracesBar'");
    // The rows are typed as plain View, so no cast is needed and any view type in the layout is
    // accepted.
    target.mClearInputTracesBar = view;
    view = finder.findRequiredView(source, R.id.clear_search_traces_bar, "field 'mClearSearchTracesBar'");
    target.mClearSearchTracesBar = view;
    view = finder.findRequiredView(source, R.id.clear_history_bar, "field 'mClearHistoryBar'");
    target.mClearHistoryBar = view;
    view = finder.findRequiredView(source, R.id.clear_cache_files_bar, "field 'mClearCacheFilesBar'");
    target.mClearCacheFilesBar = view;
    view = finder.findRequiredView(source, R.id.clear_cookies_bar, "field 'mClearCookiesBar'");
    target.mClearCookiesBar = view;
    view = finder.findRequiredView(source, R.id.clear_all_bar, "field 'mClearAllBar'");
    target.mClearAllBar = view;
    view = finder.findRequiredView(source, R.id.titlebar, "field 'titleBarLayout'");
    target.titleBarLayout = finder.<TitleBarLayout>castView(view, R.id.titlebar, "field 'titleBarLayout'");
    // The list keeps this order: input, search, history, cache files, cookies. The clear-all row
    // has no title here. Each title is required, so a missing id fails the whole bind.
    target.mTitles = ButterKnife.Finder.listOf(
      finder.<TextView>findRequiredView(source, R.id.clear_input_traces_title, "field 'mTitles'"), 
      finder.<TextView>findRequiredView(source, R.id.clear_search_traces_title, "field 'mTitles'"), 
      finder.<TextView>findRequiredView(source, R.id.clear_history_title, "field 'mTitles'"), 
      finder.<TextView>findRequiredView(source, R.id.clear_cache_files_title, "field 'mTitles'"), 
      finder.<TextView>findRequiredView(source, R.id.clear_cookies_title, "field 'mTitles'"));
  }

  /**
   * Nulling mTitles drops the list along with the five title views it holds.
   */
  @Override public void unbind(T target) {
    target.mContentRootView = null;
    target.mClearInputTracesBar = null;
    target.mClearSearchTracesBar = null;
    target.mClearHistoryBar = null;
    target.mClearCacheFilesBar = null;
    target.mClearCookiesBar = null;
    target.mClearAllBar = null;
    target.titleBarLayout = null;
    target.mTitles = null;
  }
}
