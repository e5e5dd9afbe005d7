/*
 * Sets up the browser activity's first screen. It shows an optional full-screen open-screen image
 * and a fixed bottom nav bar whose buttons start disabled, with night colours applied when asked.
 * It also adds and removes the URL entry fragment. Each piece is inflated from a ViewStub on first
 * use. The context is cast to BrowserActivity, FragmentActivity or Activity, so it must be that
 * activity. initBottomNavBar stores rootLayout, which applyNightMode reads directly and which
 * decides how removeNavBarPlaceholder looks up the placeholder, so it has to run first. The open
 * screen closes on a tap that has a click URL, on the skip button, or after 3 seconds.
 */
package com.veltetor.preload;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.BaseActivity;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.homepages.HomePageFragment;
import com.veltetor.homepages.openscreen.OpenScreenAdManager;
import com.veltetor.search.BrowserUrlEnterFragment;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.PreferenceHelper;

public class PreloadDisplay {

    /**
     * This is cast to several activity types throughout, so an activity context is required.
     */
    private Context context;
    private BrowserUrlEnterFragment urlEnterFragment;
    private FrameLayout rootLayout;
    private View openScreenContainer;
    private FrameLayout bottomNavBar;


    public PreloadDisplay(Context context) {
        this.context = context;
    }

    public void showOpenScreen(FrameLayout rootLayout) {
        // An empty path means no open-screen image is ready, and nothing is inflated.
        String adImagePath = OpenScreenAdManager.currentImagePath;
        if (TextUtils.isEmpty(adImagePath) || rootLayout == null) {
            return;
        }
        ViewStub viewStub = (ViewStub) rootLayout.findViewById(R.id.open_screen_container_stub);
        // A stub loses its parent once inflated, so repeated calls reuse the existing container
        // instead of inflating again.
        if (viewStub != null && viewStub.getParent() != null) {
            viewStub.inflate();
        }
        openScreenContainer = rootLayout.findViewById(R.id.open_screen_container);
        ImageView openScreenImage = (ImageView) openScreenContainer.findViewById(R.id.open_screen_image);

        Bitmap image;
        try {
            image = BitmapFactory.decodeFile(adImagePath);
            // throws if the image could not be decoded
            image.getWidth();
        } catch (Exception e) {
            // The container is hidden on a failed decode, so an empty overlay never covers the
            // page.
            openScreenContainer.setVisibility(View.GONE);
            return;
        }
        openScreenContainer.setVisibility(View.VISIBLE);
        openScreenImage.setImageBitmap(image);

        StatsReporter.onEvent("kaiping_baoguang");
        // Full screen stays on while the image shows. hideOpenScreen clears it on every exit path.
        DeviceInfo.setFullScreen((BrowserActivity) context);

        openScreenContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a click URL a tap does nothing and the image stays until skip or the
                // timer.
                if (!TextUtils.isEmpty(OpenScreenAdManager.currentClickUrl) && context != null) {
                    StatsReporter.onEvent("kaiping_click");
                    hideOpenScreen();
                    AppUtils.openWebPage(context, OpenScreenAdManager.currentClickUrl);
                    ((BrowserActivity) context).changeSystemBarTint();
                }
            }
        });

        TextView jumpButton = (TextView) openScreenContainer.findViewById(R.id.open_screen_jump);
        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.onEvent("kaiping_skip");
                hideOpenScreen();
                ((BrowserActivity) context).setSystemBarTint((BrowserActivity) context);

            }
        });

        // hide the open screen after 3s
        final Handler handler = new Handler();
        // The delayed run checks visibility first, so it does nothing if a tap or skip already hid
        // the screen, and the bar tint is not reset twice.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isOpenScreenShowing()) {
                    hideOpenScreen();
                    ((BrowserActivity) context).setSystemBarTint((BrowserActivity) context);
                }
            }
        }, 3000);
        // The time is stored only when the image was actually shown.
        PreferenceHelper.putLong2("open_screen_ad_show_time", System.currentTimeMillis());

    }

    private void hideOpenScreen() {
        // This is null when showOpenScreen never got as far as inflating, and then there is
        // nothing to hide.
        if (openScreenContainer != null) {
            openScreenContainer.setVisibility(View.GONE);
            DeviceInfo.clearFullScreen((BrowserActivity) context);
        }
    }

    public boolean isOpenScreenShowing() {
        // This is false before showOpenScreen runs and after any hide.
        return openScreenContainer != null && openScreenContainer.getVisibility() == View.VISIBLE;
    }

    public void initBottomNavBar(FrameLayout rootLayout, boolean nightMode) {
        this.rootLayout = rootLayout;

        ViewStub navBarViewStub = (ViewStub) this.rootLayout.findViewById(R.id.fixed_bottom_navbar_stub);
        // Only the first inflation assigns bottomNavBar. Later calls keep the value found then.
        if (navBarViewStub != null && navBarViewStub.getParent() != null) {
            navBarViewStub.inflate();

            bottomNavBar = (FrameLayout) this.rootLayout.findViewById(R.id.fixed_bottom_navbar_container);
        }

        // This runs in both modes because applyNightMode also disables the five nav buttons.
        applyNightMode(nightMode);

        if (nightMode) {
            // The home fragment is looked up by id and switched only when night mode is on.
            HomePageFragment homePageFragment = (HomePageFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.home_page_fragment);
            homePageFragment.applyNightMode(nightMode);

        }
    }

    public void refreshHomePage() {
        HomePageFragment homePageFragment = (HomePageFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.home_page_fragment);
        if (homePageFragment != null) {
            // The news fragment is added only when the home fragment exists.
            homePageFragment.addNewsFragment();
        }
    }

    public void show() {
        refreshHomePage();
    }

    public void removeNavBarPlaceholder() {
        // With rootLayout set, the placeholder is found inside it and removed from the bar stored
        // by initBottomNavBar. Otherwise both views are looked up in the activity.
        if (rootLayout != null) {
            ViewGroup navBarPlaceholder = (ViewGroup) rootLayout.findViewById(R.id.nav_bar_placeholder);

            bottomNavBar.removeView(navBarPlaceholder);
        } else {
            bottomNavBar = (FrameLayout) ((Activity) context).findViewById(R.id.fixed_bottom_navbar_container);
            View navBarPlaceholder = ((Activity) context).findViewById(R.id.nav_bar_placeholder);

            bottomNavBar.removeView(navBarPlaceholder);
        }
    }

    public void showUrlEnter(FragmentActivity activity, boolean nightMode, String inputUrl, String pendingUrl) {
        if (activity == null) {
            return;
        }
        // One fragment instance is created and reused across show and hide cycles.
        if (urlEnterFragment == null) {
            urlEnterFragment = new BrowserUrlEnterFragment();
        }
        ViewStub urlEnterContainerStub = (ViewStub) activity.findViewById(R.id.urlenter_container_stub);
        if (urlEnterContainerStub != null && urlEnterContainerStub.getParent() != null) {
            urlEnterContainerStub.inflate();
        }
        if (activity.isFinishing() || urlEnterFragment == null) {
            return;
        }

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.urlenter_container, urlEnterFragment);
        // commitAllowingStateLoss avoids an exception if the activity state is already saved.
        // executePendingTransactions then adds the fragment synchronously, before the setters
        // below run on it.
        fragmentTransaction.commitAllowingStateLoss();
        activity.getSupportFragmentManager().executePendingTransactions();

        ((BaseActivity) activity).setSystemBarTranslucentForWebViewFragment(activity);

        // These settings are applied after the fragment is attached, so they reach an added
        // fragment.
        urlEnterFragment.applyNightMode(nightMode);
        urlEnterFragment.setInputUrl(inputUrl);
        urlEnterFragment.setPendingUrl(pendingUrl);
    }

    public void hideUrlEnter(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        // Removal is skipped while finishing. The fragment object is kept for the next
        // showUrlEnter.
        if (!activity.isFinishing() && urlEnterFragment != null) {
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(urlEnterFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public boolean isUrlEnterAdded(){
        // This is false before the first showUrlEnter created the fragment.
        return urlEnterFragment == null ? false : urlEnterFragment.isAdded();
    }

    public void applyNightMode(boolean nightMode) {
        View bottomNavBarContainer = rootLayout.findViewById(R.id.bottom_nav_bar_container);
        ImageButton backButton = (ImageButton) rootLayout.findViewById(R.id.btn_back);
        ImageButton forwardOrStopButton = (ImageButton) rootLayout.findViewById(R.id.btn_forward_or_stop);
        ImageButton showMenuButton = (ImageButton) rootLayout.findViewById(R.id.btn_show_menu);
        ImageButton homeButton = (ImageButton) rootLayout.findViewById(R.id.btn_homepage);
        View tabSwitchButton = rootLayout.findViewById(R.id.btn_tab_switch);
        View dividerImage = rootLayout.findViewById(R.id.bottom_nav_bar_divider);

        ImageView tabSwitchImage = (ImageView) rootLayout.findViewById(R.id.btn_tab_switch_image);
        TextView tabCountIndicator = (TextView) rootLayout.findViewById(R.id.tab_count_indicator);
        ImageView incognitoIcon = (ImageView) rootLayout.findViewById(R.id.incognito_icon);

        // All five buttons are disabled in both modes, so the bar cannot be used until its real
        // controls replace it.
        rootLayout.findViewById(R.id.btn_back).setEnabled(false);
        rootLayout.findViewById(R.id.btn_forward_or_stop).setEnabled(false);
        rootLayout.findViewById(R.id.btn_show_menu).setEnabled(false);
        rootLayout.findViewById(R.id.btn_homepage).setEnabled(false);
        rootLayout.findViewById(R.id.btn_tab_switch).setEnabled(false);

        // Day mode keeps the layout's own colours and only night mode overrides them.
        if (nightMode) {
            bottomNavBarContainer.setBackgroundColor(context.getResources().getColor(R.color.bottom_nav_bar_background_night));
            dividerImage.setBackgroundColor(context.getResources().getColor(R.color.bottom_nav_bar_divider_night));

            backButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
            forwardOrStopButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
            showMenuButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
            homeButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
            tabSwitchButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
            backButton.setImageResource(R.drawable.navbar_btn_back_night);
            forwardOrStopButton.setImageResource(R.drawable.navbar_btn_forward_night);
            showMenuButton.setImageResource(R.drawable.navbar_btn_show_menu_night);
            homeButton.setImageResource(R.drawable.navbar_btn_home_normal_night);
            tabSwitchImage.setImageResource(R.drawable.navbar_btn_switch_tab_night);

            ColorStateList textColorstates = context.getResources().getColorStateList(R.color.tab_count_indictor_text_color_night);

            tabCountIndicator.setTextColor(textColorstates);
            incognitoIcon.setImageResource(R.drawable.foot_img_night);
        }
    }
}
