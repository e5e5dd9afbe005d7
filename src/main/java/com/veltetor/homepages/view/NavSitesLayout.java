/*
 * Builds the home page's grid of recommended-site buttons. setEnvelop clears the old views and
 * calls addSiteRows, which inflates one row layout per partition of sites and fills each button's
 * title, icon, model tag and colour tag. It records each button in navSiteViews and wires it to
 * the click listener. navSiteViews is the shared list that setNightMode, resetItemBackground and
 * bindFragment walk afterwards; it is nulled on detach and recreated by the next setEnvelop. Icon
 * loads report progress to NavScreenshotManager, and applyCachedBackground can put that manager's
 * screenshot behind the grid.
 */
package com.veltetor.homepages.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.homepages.HomePageMainFragment;
import com.veltetor.homepages.NavScreenshotManager;
import com.veltetor.homepages.NavSiteClickListener;
import com.veltetor.homepages.NavSiteLoader;
import com.veltetor.homepages.NavSitesController;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.model.NavSitesEnvelop;
import com.veltetor.homepages.model.UmengInfo;
import com.veltetor.utils.ImageLoadUtil;
import com.veltetor.utils.RegexUtils;
import com.veltetor.webframe.BaseUi;
import com.veltetor.widget.NavSiteView;
import com.veltetor.widget.TextDrawableBuilder;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

public class NavSitesLayout extends LinearLayout {
    protected boolean nightMode;
    protected NavSiteClickListener eventListener;
    protected Animation itemAnimation;
    /**
     * Set once applyCachedBackground installs the screenshot; from then on getPlaceholderId
     * returns a transparent placeholder so pending icons don't cover the background.
     */
    private boolean backgroundSet;
    /**
     * Buttons filled by the last setEnvelop, in row order. Set to null in onDetachedFromWindow;
     * setEnvelop creates a new list when it finds null.
     */
    private List<NavSiteView> navSiteViews = new ArrayList<>();
    private HomePageMainFragment homePageMainFragment;

    public NavSitesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Only this constructor loads itemAnimation; the XML constructor leaves it null.
     */
    public NavSitesLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        itemAnimation = AnimationUtils.loadAnimation(context, R.anim.wbs_nav_list_item_anim);
    }

    public void setEventListener(NavSiteClickListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Stores the site URL, the site id and this layout's own RecommendSitesView tag on the item
     * for the listener to read, then uses the one listener for touch, click and long-click. Does
     * nothing without a listener, site or tracking info. The layout's RecommendSitesView tag must
     * already hold an Integer, because it is unboxed here.
     */
    protected void bindSiteListeners(View item, NavSite site, UmengInfo umengInfo) {
        if (eventListener == null || site == null || umengInfo == null)
            return;
        item.setTag(R.id.website_nav_url, site.url);
        item.setTag(R.id.website_nav_id, site.id);
        item.setTag(R.id.RecommendSitesView, (int) getTag(R.id.RecommendSitesView));
        item.setOnTouchListener(eventListener);
        item.setOnClickListener(eventListener);
        item.setOnLongClickListener(eventListener);
    }

    /**
     * Uses the shared screenshot as background only when one exists and this layout's
     * RecommendSitesView tag is 0; notifyRefreshed is called either way. The tag is unboxed, so it
     * must be set before this call.
     */
    public void applyCachedBackground() {
        Bitmap bitmap = NavScreenshotManager.getInstance().getScreenshot();
        int tag = (int) getTag(R.id.RecommendSitesView);
        if (bitmap != null && tag == 0) {
            setBackgroundDrawable(new BitmapDrawable(bitmap));
            backgroundSet = true;
        }
        NavScreenshotManager.getInstance().notifyRefreshed();
    }

    public void setTransparentBackground() {
        setBackgroundResource(R.color.transparent);
    }

    /**
     * Rebuilds every row from the envelope at five columns, then re-applies night mode so the new
     * buttons get the right colours, and makes the layout visible. A null envelope leaves the
     * layout empty but still visible. Returns true in every case.
     */
    public boolean setEnvelop(NavSitesEnvelop envelop, boolean nightMode) {
        removeAllViews();
        if (this.navSiteViews == null) {
            this.navSiteViews = new ArrayList<>();
        } else {
            navSiteViews.clear();
        }
        this.nightMode = nightMode;

        if (envelop != null) {
            addSiteRows(envelop, 5);
        }

        setNightMode(this.nightMode);
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        return true;
    }

    public void resetItemBackground() {
        for (NavSiteView site : navSiteViews) {
            site.setBackgroundResource(R.drawable.nav_item_bg);
        }
    }

    @SuppressLint("InflateParams")
    protected void addSiteRows(NavSitesEnvelop envelop, int colCount) {
        if (envelop != null) {
            List<NavSite> sites = envelop.data;
            if (sites != null && sites.size() > 0) {
                // Resets the manager's refresh count before this build's icons start reporting.
                NavScreenshotManager.resetRefreshCount();
                int nullIconCount = sites.size();
                for (NavSite site : sites) {
                    if (TextUtils.isEmpty(site.iconUrl) || TextUtils.equals(site.iconUrl, "default.png")) {
                        nullIconCount--;
                    }
                }

                List<List<NavSite>> parts = NavSiteLoader.partition(sites, colCount);
                if (parts != null && parts.size() > 0) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    final int rowCount = parts.size();
                    for (int i = 0; i < rowCount; i++) {
                        List<NavSite> currentSites = parts.get(i);
                        // Inflated without a parent; the row takes the MATCH_PARENT width and
                        // WRAP_CONTENT height passed to addView below.
                        LinearLayout row = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.nav_life_search_b, null, false);
                        NavSiteView button0 = (NavSiteView) row.findViewById(R.id.layout_life_s_item0);
                        NavSiteView button1 = (NavSiteView) row.findViewById(R.id.layout_life_s_item1);
                        NavSiteView button2 = (NavSiteView) row.findViewById(R.id.layout_life_s_item2);
                        NavSiteView button3 = (NavSiteView) row.findViewById(R.id.layout_life_s_item3);
                        NavSiteView button4 = (NavSiteView) row.findViewById(R.id.layout_life_s_item4);

                        List<NavSiteView> allButtons = new ArrayList<>();
                        allButtons.add(button0);
                        allButtons.add(button1);
                        allButtons.add(button2);
                        allButtons.add(button3);
                        allButtons.add(button4);
                        // Caps the loop at the row's own size, so a row of two sites fills buttons
                        // 0 and 1 and leaves the other three untouched.
                        int navSiteCountInARow = Math.min(currentSites.size(), colCount);
                        for (int j = 0; j < navSiteCountInARow; j++) {
                            NavSite navSite = currentSites.get(j);
                            if (navSite != null) {
                                NavSiteView siteButton = allButtons.get(j);
                                // Shows the title after stripPunctuation and falls back to the raw
                                // title when stripping leaves nothing. Both paths go through
                                // Html.fromHtml, so markup in a title is rendered rather than
                                // shown. An empty title keeps the inflated text.
                                if (!TextUtils.isEmpty(navSite.title)) {
                                    String title = RegexUtils.stripPunctuation(navSite.title);
                                    if (TextUtils.isEmpty(title)) {
                                        siteButton.titleView.setText(Html.fromHtml(navSite.title));
                                    } else {
                                        siteButton.titleView.setText(Html.fromHtml(title));
                                    }
                                }
                                siteButton.setTag(R.id.nav_site_model, navSite);
                                // Saved for setNightMode, which parses it as this button's
                                // day-mode text colour.
                                siteButton.titleView.setTag(R.id.textColorTag, navSite.color);
                                final int finalNullIconCount = nullIconCount;

                                loadSiteIcon(siteButton.iconView, navSite.iconUrl, navSite.title, finalNullIconCount, null);
                                navSiteViews.add(siteButton);

                                // The tracking info carries the button's row i and column j.
                                bindSiteListeners(siteButton, navSite, new UmengInfo("recommendpic", i, j));
                            }
                        }
                        addView(row, layoutParams);
                    }
                }
            }
        }
    }

    /**
     * Tries the sources in order: a bitmap from the bundled "navsite" assets, then a network load
     * with a placeholder. A site with no real icon URL gets a default image or a letter tile
     * instead. Only an asset hit or a network success reports progress; failures and tiles do not.
     */
    private void loadSiteIcon(final ImageView imageView, final String iconUrl, String title, final int nullIconCount, final Bitmap defaultImage) {
        if (imageView != null) {
            if (!TextUtils.isEmpty(iconUrl) && !iconUrl.equals("default.png")) {
                Bitmap bitmap = ImageLoadUtil.getInstance(getContext()).loadAssetBitmap(getContext(), "navsite", iconUrl);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    NavScreenshotManager.getInstance().onProgress(nullIconCount);
                } else {
                    ImageLoadUtil.getInstance(getContext()).displayHighQuality(iconUrl, imageView, getPlaceholderId(),  new Callback() {
                        @Override
                        public void onSuccess() {
                            NavScreenshotManager.getInstance().onProgress(nullIconCount);
                        }

                        @Override
                        public void onError() {
                            // For this one add-icon URL, a failed load keeps whatever the loader
                            // left instead of switching to the default image.
                            if (TextUtils.equals(iconUrl, "http://app.navsite.example/mobile_data/images/hotsites/nav_site_icon_add.png")) {
                                return;
                            }
                            imageView.setImageResource(R.drawable.hot_navsite_default_img);
                        }
                    });
                }
            } else {
                if (TextUtils.isEmpty(title)) {
                    imageView.setImageResource(R.drawable.hot_navsite_default_img);
                } else {
                    // The tile shows the first character of the stripped title, upper-cased: a
                    // stripped title "news" gives an "N" tile.
                    String newTitle = RegexUtils.stripPunctuation(title);
                    if (TextUtils.isEmpty(newTitle)) {
                        imageView.setImageResource(R.drawable.hot_navsite_default_img);
                    } else {
                        imageView.setImageDrawable(TextDrawableBuilder.builder().beginConfig().useFont(Typeface.DEFAULT).fontSize(getResources().getDimensionPixelSize(R.dimen.F013)).bold().toUpperCase().endConfig().buildRoundRect(String.valueOf(newTitle.charAt(0)), getResources().getColor(R.color.E01), getResources().getDimensionPixelSize(R.dimen.nav_site_icon_radius)));
                    }
                }
            }
        }
    }

    /**
     * Transparent once the screenshot background is in place, otherwise the rounded-corner
     * drawable.
     */
    private int getPlaceholderId() {
        return backgroundSet ? android.R.color.transparent : R.drawable.rect_corner2_bg;
    }

    /**
     * Night mode gives every title one fixed colour, a transparent background and the night remove
     * icon. Day mode uses the site's colour string from textColorTag when present, else the
     * default colour; Color.parseColor needs a form such as "#RRGGBB". Buttons are marked selected
     * in night mode and unselected in day mode. Does nothing after detach has nulled the list.
     */
    public void setNightMode(Boolean isNightMode) {
        this.nightMode = isNightMode;
        if (navSiteViews != null) {
            for (NavSiteView site : navSiteViews) {
                if (isNightMode) {
                    int textnightColor = getResources().getColor(R.color.wbs_recommend_text_color_night);
                    site.titleView.setTextColor(textnightColor);
                    site.titleView.setBackgroundColor(Color.TRANSPARENT);
                    site.removeButton.setImageResource(R.drawable.ic_remove_nav_site_night);
                } else {
                    String color = (String) site.titleView.getTag(R.id.textColorTag);
                    if (!TextUtils.isEmpty(color)) {
                        site.titleView.setTextColor(Color.parseColor(color));
                    } else {
                        int textColor = getResources().getColor(R.color.wbs_recommend_text_color);
                        site.titleView.setTextColor(textColor);
                    }
                    site.removeButton.setImageResource(R.drawable.ic_remove_nav_site);
                }
                site.setSelected(isNightMode);
            }
        }
    }

    /**
     * Turns off remove mode on every button and routes clicks to the controller's listener instead
     * of the one from bindSiteListeners; touch and long-click stay. It then makes the add-more
     * item visible. The done-editing view is hidden through the hosting activity's UI, so the
     * fragment must belong to a BrowserActivity whose UI is a BaseUi. Returns early if either
     * argument is null.
     */
    public void bindFragment(HomePageMainFragment fragment, NavSitesController navSitesController) {
        if (fragment == null || navSitesController == null) {
            return;
        }

        for (NavSiteView navSiteView : navSiteViews) {
            navSiteView.setRemovable(false);
            navSiteView.setOnClickListener(navSitesController.getListener());
            NavSite site = (NavSite) navSiteView.getTag(R.id.nav_site_model);
            if (site.isAddingMoreLinksItem()) {
                navSiteView.setVisibility(View.VISIBLE);
            }
        }

        BrowserActivity mActivity = (BrowserActivity) fragment.getActivity();
        BaseUi ui = (BaseUi) mActivity.getController().getUi();

        ui.hideDoneEditingView();
    }

    public void setHomePageMainFragment(HomePageMainFragment homePageMainFragment) {
        this.homePageMainFragment = homePageMainFragment;
    }

    /**
     * Drops the button list on detach; the next setEnvelop creates a new one.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (navSiteViews != null) {
            navSiteViews.clear();
            navSiteViews = null;
        }
    }
}
