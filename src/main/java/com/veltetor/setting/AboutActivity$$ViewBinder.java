/*
 * Binds AboutActivity's annotated view fields to views from the layout, and later releases them.
 * bind looks up each id in source through the Finder, which requires every view to be present.
 * Fields declared as a narrower type go through castView, while plain View fields take the lookup
 * result directly. The three divider ids and four arrow ids are gathered into lists in the order
 * given, so index 0 is divider_1 or go_arrow_1. unbind clears exactly the fields bind set, so it
 * belongs after bind on the same target.
 */
package com.veltetor.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.veltetor.R;
import com.veltetor.view.TitleBarLayout;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the target field, and the Finder reports it if the id is absent or,
    // for castView, if the view has the wrong type.
    view = finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.root_view, "field 'mRootView'");
    view = finder.findRequiredView(source, R.id.layout_version, "field 'mVersionView'");
    target.mVersionView = view;
    view = finder.findRequiredView(source, R.id.layou_url2345, "field 'mWebsiteView'");
    target.mWebsiteView = view;
    view = finder.findRequiredView(source, R.id.layout_QQ, "field 'mQQView'");
    target.mQQView = view;
    view = finder.findRequiredView(source, R.id.ixintui_token_layout, "field 'mTokenView'");
    target.mTokenView = finder.castView(view, R.id.ixintui_token_layout, "field 'mTokenView'");
    view = finder.findRequiredView(source, R.id.about_box, "field 'mAboutBox'");
    target.mAboutBox = finder.castView(view, R.id.about_box, "field 'mAboutBox'");
    view = finder.findRequiredView(source, R.id.website_text, "field 'mWebsiteText'");
    target.mWebsiteText = finder.castView(view, R.id.website_text, "field 'mWebsiteText'");
    view = finder.findRequiredView(source, R.id.qq_text, "field 'mQQText'");
    target.mQQText = finder.castView(view, R.id.qq_text, "field 'mQQText'");
    view = finder.findRequiredView(source, R.id.ixintui_token, "field 'mTokenText'");
    target.mTokenText = finder.castView(view, R.id.ixintui_token, "field 'mTokenText'");
    view = finder.findRequiredView(source, R.id.titlebar, "field 'titleBarLayout'");
    target.titleBarLayout = finder.castView(view, R.id.titlebar, "field 'titleBarLayout'");
    // listOf keeps argument order, so any code indexing mDividers relies on divider_1 through
    // divider_3 sitting at positions 0 to 2.
    target.mDividers = Finder.listOf(
        finder.<View>findRequiredView(source, R.id.divider_1, "field 'mDividers'"), 
        finder.<View>findRequiredView(source, R.id.divider_2, "field 'mDividers'"), 
        finder.<View>findRequiredView(source, R.id.divider_3, "field 'mDividers'"));
    target.mGoArrows = Finder.listOf(
        finder.<ImageView>findRequiredView(source, R.id.go_arrow_1, "field 'mGoArrows'"), 
        finder.<ImageView>findRequiredView(source, R.id.go_arrow_2, "field 'mGoArrows'"), 
        finder.<ImageView>findRequiredView(source, R.id.go_arrow_3, "field 'mGoArrows'"), 
        finder.<ImageView>findRequiredView(source, R.id.go_arrow_4, "field 'mGoArrows'"));
  }

  @Override public void unbind(T target) {
    // Nulling every field drops the activity's references to its views, and the fields must not be
    // used again until bind runs.
    target.mRootView = null;
    target.mVersionView = null;
    target.mWebsiteView = null;
    target.mQQView = null;
    target.mTokenView = null;
    target.mAboutBox = null;
    target.mWebsiteText = null;
    target.mQQText = null;
    target.mTokenText = null;
    target.titleBarLayout = null;
    target.mDividers = null;
    target.mGoArrows = null;
  }
}
