/*
 * Connects HomePageMainFragment's annotated view fields to the views of an inflated layout, and
 * clears them again. bind looks up each of nine ids in source through the finder, where
 * findRequiredView fails if an id is absent, then castView converts the found view to the field's
 * declared type. unbind sets the same nine fields back to null. The fragment calls bind through
 * ButterKnife.bind in onCreateView and unbind through ButterKnife.unbind in onDestroyView, so the
 * fields can be used only between those two calls.
 */
package com.veltetor.homepages;

import android.view.View;

import butterknife.ButterKnife;

import com.veltetor.R;

public class HomePageMainFragment$$ViewBinder<T extends HomePageMainFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    // Reused for every lookup; each found view is stored in its field before the next lookup
    // overwrites this variable.
    View view;
    view = finder.findRequiredView(source, R.id.pager_indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.pager_indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.top_layout, "field 'weatherView'");
    target.weatherView = finder.castView(view, R.id.top_layout, "field 'weatherView'");
    view = finder.findRequiredView(source, R.id.site_layout, "field 'mHomeSpecialSitesLayout'");
    target.mHomeSpecialSitesLayout = finder.castView(view, R.id.site_layout, "field 'mHomeSpecialSitesLayout'");
    view = finder.findRequiredView(source, R.id.navsite_screenshot, "field 'mScreenShotView'");
    target.mScreenShotView = finder.castView(view, R.id.navsite_screenshot, "field 'mScreenShotView'");
    view = finder.findRequiredView(source, R.id.nav_refresh_layout, "field 'mNavHeaderRefreshLayout'");
    target.mNavHeaderRefreshLayout = finder.castView(view, R.id.nav_refresh_layout, "field 'mNavHeaderRefreshLayout'");
    view = finder.findRequiredView(source, R.id.nav_site_layout, "field 'mNavSiteLayout'");
    target.mNavSiteLayout = finder.castView(view, R.id.nav_site_layout, "field 'mNavSiteLayout'");
    view = finder.findRequiredView(source, R.id.home_page_stub, "field 'mHomePageStub'");
    target.mHomePageStub = finder.castView(view, R.id.home_page_stub, "field 'mHomePageStub'");
    view = finder.findRequiredView(source, R.id.nav_site_container, "field 'mNavSiteContainer'");
    target.mNavSiteContainer = finder.castView(view, R.id.nav_site_container, "field 'mNavSiteContainer'");
    // The divider field is a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.site_divider, "field 'mSiteDividerView'");
    target.mSiteDividerView = view;
  }

  @Override
  public void unbind(T target) {
    // Nulls exactly the fields that bind set, so the fragment holds none of these views once its
    // view is destroyed.
    target.mIndicator = null;
    target.weatherView = null;
    target.mHomeSpecialSitesLayout = null;
    target.mScreenShotView = null;
    target.mNavHeaderRefreshLayout = null;
    target.mNavSiteLayout = null;
    target.mHomePageStub = null;
    target.mNavSiteContainer = null;
    target.mSiteDividerView = null;
  }
}
