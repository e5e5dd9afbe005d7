/*
 * Builds the common-actions menu panel from a layout and sends every button tap to a MenuPopup
 * callback, after which it always asks that callback to hide the menu at once. It registers with
 * the update-hint and feedback-reply notifiers when constructed, redrawing a small indicator
 * whenever either one reports. The owner must call unregisterObservers when done with it. Its
 * setters apply night or day styling mostly through the views' selected state, and they update the
 * download badge, ad visibility and toggle states. Package-level getters hand individual views to
 * the owning popup, which attaches and animates them.
 */
package com.veltetor.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.veltetor.R;
import com.veltetor.account.view.CircleImageView;
import com.veltetor.update.FeedbackReplyNotifier;
import com.veltetor.update.UpdateHintNotifier;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.widget.CheckableImageView;
import com.cunoraz.gifview.library.GifView;

import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer because the two notifiers are java.util.Observable singletons that call
 * update() on change.
 */
class OftenMenuView implements View.OnClickListener, Observer {
    private ToggleButton addCollectionToggle;
    private Button refreshButton;
    private Button shareButton;
    /**
     * Receives every menu action; it is used without a null check in the switch.
     */
    private final MenuPopup callback;
    private CheckableImageView nightModeButton;
    private CheckableImageView noImageModeButton;
    private CheckableImageView fullScreenButton;
    private CheckableImageView noTraceButton;
    private View contentView;
    private View layoutRoot;
    private View shadowView;
    private Button collectionHistoryButton;
    private Button cleanTraceButton;
    private Button basicSettingButton;
    private Button downloadManageButton;
    private Button exitButton;
    private TextView downloadCountText;

    private TextView loginText;
    private TextView loginIndicatorText;
    private CircleImageView portraitImage;

    private final Context context;
    private View fourTableLayout;
    private View topBlankView;
    private View contentLayout;
    private View loginView;


    private ImageView indicatorImage;
    private GifView adView;

    OftenMenuView(Context context, MenuPopup callback) {
        this.context = context;
        this.callback = callback;

        initViews();
        // These registrations outlive the menu until unregisterObservers removes them from both
        // singletons.
        UpdateHintNotifier.getInstance().addObserver(this);
        FeedbackReplyNotifier.getInstance().addObserver(this);
    }

    private void initViews() {
        // Inflated without a parent and left GONE; the root is returned by getRootView for the
        // owner to place.
        layoutRoot = LayoutInflater.from(context).inflate(R.layout.menu_often_layout, null);
        layoutRoot.setVisibility(View.GONE);
        nightModeButton = (CheckableImageView) layoutRoot.findViewById(R.id.menu_night_mode);
        noImageModeButton = (CheckableImageView) layoutRoot.findViewById(R.id.menu_no_image_mode);
        fullScreenButton = (CheckableImageView) layoutRoot.findViewById(R.id.menu_full_screen_mode);
        noTraceButton = (CheckableImageView) layoutRoot.findViewById(R.id.menu_no_trace_mode);
        collectionHistoryButton = (Button) layoutRoot.findViewById(R.id.menu_collection_history);
        addCollectionToggle = (ToggleButton) layoutRoot.findViewById(R.id.menu_add_collection);
        refreshButton = (Button) layoutRoot.findViewById(R.id.menu_refresh);
        shareButton = (Button) layoutRoot.findViewById(R.id.menu_share);
        downloadManageButton = (Button) layoutRoot.findViewById(R.id.menu_download_manage);
        cleanTraceButton = (Button) layoutRoot.findViewById(R.id.menu_clean_trace);
        basicSettingButton = (Button) layoutRoot.findViewById(R.id.menu_basic_setting);
        exitButton = (Button) layoutRoot.findViewById(R.id.menu_exit);
        shadowView = layoutRoot.findViewById(R.id.shadow_view);
        contentView = layoutRoot.findViewById(R.id.content);
        contentLayout = layoutRoot.findViewById(R.id.content_layout);
        loginView = layoutRoot.findViewById(R.id.menu_login_view);
        loginText = (TextView) layoutRoot.findViewById(R.id.menu_login);
        loginIndicatorText = (TextView) layoutRoot.findViewById(R.id.menu_indicator_login);
        portraitImage = (CircleImageView) layoutRoot.findViewById(R.id.portrait_img);
        View textLayout = layoutRoot.findViewById(R.id.menu_text_layout);
        // The ad view gets no listener here; it becomes clickable only through
        // setAdClickable(true).
        adView = (GifView) layoutRoot.findViewById(R.id.menu_ad);
        fourTableLayout = layoutRoot.findViewById(R.id.menu_four_table_layout);
        topBlankView = layoutRoot.findViewById(R.id.menu_top_blank);
        downloadCountText = (TextView) layoutRoot.findViewById(R.id.download_count_tv);
        indicatorImage = (ImageView) layoutRoot.findViewById(R.id.menu_indicator);

        collectionHistoryButton.setOnClickListener(this);
        addCollectionToggle.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        downloadManageButton.setOnClickListener(this);
        cleanTraceButton.setOnClickListener(this);
        basicSettingButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        textLayout.setOnClickListener(this);
        loginText.setOnClickListener(this);
        portraitImage.setOnClickListener(this);
        nightModeButton.setOnClickListener(this);
        noImageModeButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        noTraceButton.setOnClickListener(this);
        shadowView.setOnClickListener(this);

        // The night, full-screen and private toggles start from stored preferences; the no-image
        // toggle is set only by updateNoImageMode.
        setNightMode(PreferenceHelper.getSharedPreferences().getBoolean("reader_mode_night_53", false));
        fullScreenButton.setChecked(PreferenceHelper.getSharedPreferences().getBoolean("full_mode", false));
        noTraceButton.setChecked(PreferenceHelper.getSharedPreferences().getBoolean("InPrivate", false));
        updateIndicator();
    }

    /**
     * Checks only the night toggle; the no-image view is tested but never changed here.
     */
    public void setNightMode(boolean night) {
        if (nightModeButton != null && noImageModeButton != null) {
            nightModeButton.setChecked(night);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids without a case, such as the shadow view, fall through to the hide below, so tapping
        // the shadow simply closes the menu.
        switch (v.getId()) {
            // The text area, portrait and login label all lead to the same login action.
            case R.id.menu_text_layout:
            case R.id.portrait_img:
            case R.id.menu_login:
                callback.onLoginClick();
                break;
            case R.id.menu_ad:
                callback.onAdClick();
                break;
            case R.id.menu_night_mode:
                callback.onNightClick(v);
                break;
            case R.id.menu_no_image_mode:
                callback.onNoImageClick();
                break;
            case R.id.menu_full_screen_mode:
                callback.onFullScreenClick();
                break;
            case R.id.menu_no_trace_mode:
                callback.onPrivateClick(v);
                break;
            case R.id.menu_collection_history:
                callback.onOpenFavorites();
                break;
            case R.id.menu_add_collection:
                callback.onAddFavorite();
                break;
            case R.id.menu_refresh:
                callback.onRefreshClick();
                break;
            case R.id.menu_share:
                callback.onShareClick();
                break;
            case R.id.menu_download_manage:
                callback.onDownloadClick();
                break;
            case R.id.menu_clean_trace:
                callback.onClearDataClick();
                break;
            case R.id.menu_basic_setting:
                callback.onSettingsClick();
                break;
            case R.id.menu_exit:
                callback.onExitClick();
                break;
        }
        // Runs after every click, handled or not, so each action closes the menu immediately.
        if (callback != null) {
            callback.hideImmediately();
        }
    }

    /**
     * Any positive count shows the badge with that number, so 3 shows "3"; zero or a negative
     * count hides it.
     */
    void setDownloadCount(int downloadCount) {
        if (downloadCount > 0) {
            if (downloadCountText.getVisibility() == View.GONE) {
                downloadCountText.setVisibility(View.VISIBLE);
            }
            downloadCountText.setText(String.valueOf(downloadCount));
        } else {
            if (downloadCountText.getVisibility() == View.VISIBLE) {
                downloadCountText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The selected flag carries the night state to each button rather than setting colors
     * directly.
     */
    private void setButtonsSelected(boolean selected) {
        collectionHistoryButton.setSelected(selected);
        addCollectionToggle.setSelected(selected);
        refreshButton.setSelected(selected);
        shareButton.setSelected(selected);
        downloadManageButton.setSelected(selected);
        cleanTraceButton.setSelected(selected);
        basicSettingButton.setSelected(selected);
        exitButton.setSelected(selected);
    }

    /**
     * Detaches from both notifiers; after this the indicator no longer tracks hint or reply
     * changes.
     */
    void unregisterObservers() {
        UpdateHintNotifier.getInstance().deleteObserver(this);
        FeedbackReplyNotifier.getInstance().deleteObserver(this);
    }

    /**
     * Inflates a new root and replaces every view field, so earlier views from the getters,
     * including the root, no longer belong to this object.
     */
    public void reloadViews() {
        initViews();
    }

    void updateIndicator() {
        if (indicatorImage != null) {
            boolean show = true;
            // The leading true makes this simply "hint pending or feedback replied"; either one
            // shows the indicator.
            show = show && (UpdateHintNotifier.getInstance().shouldShowHint() || FeedbackReplyNotifier.getInstance().isFeedbackReplied());
            indicatorImage.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        updateIndicator();
    }

    /**
     * Colors only the four-button block and the top blank strip; applyNightTheme styles the rest
     * of the panel.
     */
    void setBackgroundTheme(boolean isNightMode) {
        if (isNightMode) {
            fourTableLayout.setBackgroundColor(context.getResources().getColor(R.color.menu_bg_n));
            topBlankView.setBackgroundColor(context.getResources().getColor(R.color.menu_bg_n));
        } else {
            fourTableLayout.setBackgroundColor(context.getResources().getColor(R.color.menu_bg));
            topBlankView.setBackgroundColor(context.getResources().getColor(R.color.menu_bg));
        }
    }

    /**
     * Sets the content background directly and passes the night state to every button and toggle,
     * plus the login views and the shadow, as their selected flag.
     */
    void applyNightTheme(boolean isNightMode) {
        if (isNightMode) {
            contentLayout.setBackgroundColor(context.getResources().getColor(R.color.menu_bg_n));
        } else {
            contentLayout.setBackgroundColor(context.getResources().getColor(R.color.menu_bg));
        }
        loginText.setSelected(isNightMode);
        loginView.setSelected(isNightMode);
        setButtonsSelected(isNightMode);
        nightModeButton.setSelected(isNightMode);
        noImageModeButton.setSelected(isNightMode);
        fullScreenButton.setSelected(isNightMode);
        noTraceButton.setSelected(isNightMode);
        shadowView.setSelected(isNightMode);
    }

    /**
     * At night the portrait's border is fully transparent; by day it is opaque white.
     */
    void setPortraitTheme(boolean isNightMode) {
        if (isNightMode) {
            portraitImage.setBackgroundResource(R.drawable.menu_personal_img_night);
            portraitImage.setBorderColor(0x00000000);
        } else {
            portraitImage.setBackgroundResource(R.drawable.menu_personal_img);
            portraitImage.setBorderColor(0xFFFFFFFF);
        }
    }

    /**
     * Removing the listener as well keeps the invisible ad from reacting to taps, and INVISIBLE
     * keeps its space in the layout.
     */
    void hideAd() {
        if (adView != null) {
            adView.setOnClickListener(null);
            adView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does not restore the click listener removed by hideAd; setAdClickable(true) must be called
     * for that.
     */
    void showAd() {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true routes ad taps to onClick and its onAdClick case; false leaves the ad inert.
     */
    void setAdClickable(boolean result) {
        if (adView != null) {
            adView.setOnClickListener(result ? this : null);
        }
    }

    /**
     * Mirrors the current no-image setting from BrowserSettings onto the toggle.
     */
    void updateNoImageMode() {
        if (BrowserSettings.isNoImageMode(context)) {
            noImageModeButton.setChecked(true);
        } else {
            noImageModeButton.setChecked(false);
        }
    }

    /**
     * Returns the root from the latest inflation, which reloadViews replaces.
     */
    View getRootView() {
        return layoutRoot;
    }

    View getShadowView() {
        return shadowView;
    }

    View getContentView() {
        return contentView;
    }

    TextView getLoginText() {
        return loginText;
    }

    View getLoginIndicatorText() {
        return loginIndicatorText;
    }

    CircleImageView getPortraitImage() {
        return portraitImage;
    }

    GifView getAdView() {
        return adView;
    }

    ToggleButton getAddCollectionToggle() {
        return addCollectionToggle;
    }

    Button getRefreshButton() {
        return refreshButton;
    }


    Button getShareButton() {
        return shareButton;
    }
}
