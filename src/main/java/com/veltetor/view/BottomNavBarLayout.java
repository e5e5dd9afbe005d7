/*
 * Implements a browser's bottom toolbar with back, forward-or-stop, menu, home and tab-switch
 * buttons. Clicks go to the BrowserFrame and TabController given to the four-argument constructor,
 * and page state is reflected back onto the buttons. Two pieces of shared state steer it:
 * isLoading, set through setProgress, showStopButton and showForwardButton, decides whether the
 * middle button stops or goes forward. currentState, set by panel slide events from MainThreadBus
 * and by setBackButtonActive, decides what the back button shows and does on the home page. A
 * tab-count badge flight needs setTabCountPosition and setAnimating(true) first, and notifier and
 * bus registration lasts only while the bar is attached to a window.
 */
package com.veltetor.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.menu.MenuPopup;
import com.veltetor.update.FeedbackReplyNotifier;
import com.veltetor.update.UpdateHintNotifier;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.Logger;
import com.veltetor.utils.MainThreadBus;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.utils.RecentUrls;
import com.veltetor.utils.eventmodel.PanelSlideEvent;
import com.veltetor.webframe.BaseUi;
import com.veltetor.webframe.BrowserFrame;
import com.veltetor.webframe.Tab;
import com.veltetor.webframe.controller.TabController;
import com.veltetor.widget.TranslateFlyAnimation;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer so the update-hint and feedback-reply notifiers can refresh the menu
 * indicator through update.
 */
public class BottomNavBarLayout extends LinearLayout implements Observer {

	@Bind(R.id.bottom_nav_bar_container) View mContainer;
	
    @Bind(R.id.btn_back) ImageButton mBackButton;
    @Bind(R.id.btn_forward_or_stop) ImageButton mStopOrForwardButton;
    @Bind(R.id.btn_show_menu) ImageButton mShowMenuButton;
    @Bind(R.id.btn_homepage) ImageButton mHomePageButton;
    @Bind(R.id.btn_tab_switch) View mTabSwitchButton;
    
    @Bind(R.id.menu_indicator) ImageView mMenu_indicator;
    
    @Bind(R.id.btn_tab_switch_image) ImageView mTabSwitchImage;
    @Bind(R.id.tab_count_indicator) TextView mTabCountIndicator;
    
    @Bind(R.id.incognito_icon) ImageView mIncogintoImage;

    @Bind(R.id.bottom_nav_bar_divider) View mDivider;

    private MenuPopup menuPopupControl;
    private TabController tabController;
    private BrowserFrame browserUi;
    /**
     * True while a page load is in progress. handleForwardOrStop uses it to choose stop over
     * forward, and setNightMode uses it to avoid replacing a visible stop icon.
     */
    private boolean isLoading;
    /**
     * Both drawables are kept as instances because showStopButton compares them by identity with
     * the button's current drawable; setNightMode swaps both for the other theme.
     */
    private Drawable forwardDrawable;
    private Drawable stopDrawable;
    private FrameLayout container;

    private final BaseSpringSystem springSystem = SpringSystem.create();
    /**
     * Created only in the four-argument constructor; its listener turns the spring value into the
     * tab-switch button's scale.
     */
    private Spring scaleSpring;

    /**
     * Screen coordinates of the tab switch button, filled by setTabCountPosition; location[1] is
     * the y the badge flies toward.
     */
    private int[] location = new int[2];

    private View tabCountBadge;
    private int offsetX;
    private int offsetY;
    /**
     * While true, notifyTabCountChanged plays the badge flight instead of updating the count text
     * directly; the end of the flight resets it to false.
     */
    private boolean isAnimating = false;
    
    /**
     * Cached results of the last updateMenuIndicator check; the indicator is shown when either one
     * is true.
     */
    private boolean hasPluginUpdate = false;
    private boolean hasAppUpdate = false;
    
    private final int STATE_COLLAPSED = 0;
    private final int STATE_EXPANDED = 1;
    private final int STATE_TOP = 2;
    /**
     * On the home page, COLLAPSED gives the normal back button, EXPANDED a disabled top icon, and
     * TOP an enabled top icon that refreshes news when clicked.
     */
    private int currentState = 0;

	public BottomNavBarLayout(Context context) {
		this(context, null);
	}
    
    public BottomNavBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews runs for every constructor, so all bound views exist before the four-argument
        // constructor sets its other fields.
        initViews(context);
    }
    
    /**
     * Only this constructor sets tabController and browserUi and creates scaleSpring; the click
     * handlers, refreshBackButton and pulseTabSwitch all dereference these fields.
     */
    public BottomNavBarLayout(Context context, TabController tabController, BaseUi baseUi, FrameLayout container) {
        this(context, (AttributeSet) null);
        
        Logger.warn("BottomNavBar", "BottomNavBar");
        
        this.tabController = tabController;
        // The cast requires baseUi to be a BrowserFrame; any other BaseUi throws
        // ClassCastException here.
        this.browserUi = (BrowserFrame) baseUi;
        this.container = container;
        
        registerWithUi();
        
        scaleSpring = springSystem.createSpring();
        scaleSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // Maps the spring value from 0..1 linearly onto a scale of 1..1.5, so 0.5 gives
                // 1.25; a spring overshoot past 1 scales the button beyond 1.5.
                float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 1.5);
                mTabSwitchButton.setScaleX(mappedValue);
                mTabSwitchButton.setScaleY(mappedValue);
            }
        });
    }
    
    /**
     * Off the home page the back button always reflects the tab's history; on the home page
     * currentState picks the icon and enabled state.
     */
    public void refreshBackButton() {
		if (!browserUi.isHomePageShowing()) {
			updateBackButton();
		} else {
				switch (currentState) {
				case STATE_COLLAPSED:
					updateBackButton();
					break;
				case STATE_EXPANDED:
					disableBackButton();
					break;
				case STATE_TOP:
					enableBackButton();
					break;
				}
		}
	}
    
    /**
     * Restores the back icon, night or day variant, and enables the button only when a current tab
     * exists and can go back.
     */
    private void updateBackButton() {
		if (mBackButton != null) {
			if (PreferenceHelper.getBoolean2(
					"reader_mode_night_53", false)) {
				mBackButton
						.setImageResource(R.drawable.navbar_btn_back_night);
			} else {
				mBackButton.setImageResource(R.drawable.navbar_btn_back);
			}
			
			if(tabController !=null && tabController.getCurrentTab()!=null){
				mBackButton.setEnabled(tabController.getCurrentTab().canGoBack());
			}else{
				mBackButton.setEnabled(false);
			}
		}
	}
    
    private void disableBackButton() {
		mBackButton.setImageResource(R.drawable.navbar_top_disable);
		mBackButton.setEnabled(false);
	}
    
    private void enableBackButton() {
		if (PreferenceHelper.getBoolean2(
				"reader_mode_night_53", false)) {
			mBackButton.setImageResource(R.drawable.navbar_top_normal_night);
		} else {
			mBackButton.setImageResource(R.drawable.navbar_top_normal);
		}
		mBackButton.setEnabled(true);
	}
	
	/**
	 * true puts the bar in EXPANDED with the disabled top icon, and false puts it in TOP with the
	 * enabled top icon. The state is stored so that later refreshes, back clicks and theme changes
	 * match what is shown.
	 */
	public void setBackButtonActive(boolean isActive) {
		if (isActive) {
			disableBackButton();
			currentState = STATE_EXPANDED;
		} else {
			enableBackButton();
			currentState = STATE_TOP;
		}
	}
    
    private void initViews(Context context) {
        // Inflation must come before bind, because ButterKnife.bind finds the ids among this
        // view's inflated children.
        LayoutInflater.from(context).inflate(R.layout.nav_bar, this);
        ButterKnife.bind(this);

        // Both buttons start disabled until setProgress, showStopButton or showForwardButton
        // reports what the current tab can do.
        mBackButton.setEnabled(false);
        mStopOrForwardButton.setEnabled(false);
        
        boolean isInPrivate = PreferenceHelper.getBoolean2("InPrivate", false);
        mIncogintoImage.setVisibility(isInPrivate ? View.VISIBLE : View.GONE);

        Resources resources = getContext().getResources();

        // Day-theme drawables are loaded by default; setNightMode replaces both when the theme
        // changes.
        stopDrawable = resources.getDrawable(R.drawable.navbar_btn_stop_normal);
        forwardDrawable = resources.getDrawable(R.drawable.navbar_btn_forward);

        // Sets the indicator's first visibility; after attachment the notifiers keep it current
        // through update.
        updateMenuIndicator();
    }

    private void registerWithUi() {
        browserUi.setBottomNavBar(this);
    }

    /**
     * On the home page in EXPANDED state no case matches, so the click does nothing; in TOP state
     * it refreshes news instead of navigating.
     */
    @OnClick(R.id.btn_back)
    public void onGoBackClick() {
    	if (!browserUi.isHomePageShowing()) {
    		dismissPopups();
            goBack();
            StatsReporter.onEvent("navbar_back");
    	} else {
    			switch (currentState) {
    			case STATE_COLLAPSED:
    				dismissPopups();
    	            goBack();
    	            StatsReporter.onEvent("navbar_back");
    				break;
    			case STATE_TOP:
    				if (browserUi != null) {
    					browserUi.refreshNews();
    					StatsReporter.onEvent("news_click_scroll_refresh");
    				}
    				break;
    			}
    	}
    }
    
    @OnClick(R.id.btn_homepage)
    public void onHomePageButtonClick() {
    	// Recent URLs are cleared on every home click, before any popup or navigation work.
    	RecentUrls.clearUrls();
        dismissPopups();
        // Away from the home page the current tab loads the home page; on the home page a click
        // only leaves expanded news, and does nothing otherwise.
        if (!browserUi.isHomePageShowing()) {
            goHome();
        } else {
				if (browserUi.isNewsExpanded()) {
					if (browserUi.getNewsFragment() != null
							&& browserUi.getNewsFragment().isAdded()) {
						browserUi.getNewsFragment().exitNews();
					}
					// 非快速重复点击时才进行统计
					if (!AppUtils.isFastRepeatClick()) {
						StatsReporter.onEvent("news_pages_exit",
								"news_pages_exit_homekey");
					}
				}
		}
        // Recorded on every click, including clicks that change nothing.
        StatsReporter.onEvent("navbar_home");

    }

    @OnClick(R.id.btn_forward_or_stop)
    public void onForwardOrStopButtonClick() {
        dismissPopups();
        handleForwardOrStop();
    }

    @OnClick(R.id.btn_show_menu)
    public void onShowMenuButtonClick() {
		// Any overlay is closed first. A shown menu is always hidden, but opening it is suppressed
		// while the menu is blocked, and nothing happens while it is disabled.
		if (browserUi.isOverlayShowing()) {
			browserUi.setOverlayState(0, false);
		}
		if (!browserUi.isMenuDisabled()) {
			MenuPopup menuPopup = getMenuPopupControl();
			if (menuPopup.isShowing()) {
				menuPopup.hide();
			} else if (!browserUi.isMenuBlocked()) {
				menuPopup.show();
			}
			StatsReporter.onEvent("navbar_menu");
		}
	}

    @OnClick(R.id.btn_tab_switch)
    public void onTabSwitchButtonClick() {
    	// The menu is hidden before the tab switcher opens, so the two are never shown together
    	// from this button.
    	MenuPopup menuPopup = getMenuPopupControl();
		if (menuPopup.isShowing()) {
			menuPopup.hide();
		}
		browserUi.showTabSwitcher();
		StatsReporter.onEvent("navbar_changewindow");
    }

    public void dismissPopups() {
    	if (browserUi.isOverlayShowing()) {
			browserUi.setOverlayState(0, false);
		}
		// dismissDialog runs before the showing check, so it takes effect whether or not the popup
		// itself is visible.
		MenuPopup menuPopup = getMenuPopupControl();
		menuPopup.dismissDialog();
		if (menuPopup.isShowing()) {
			menuPopup.hide();
		}
    }

    /**
     * Updates the back button first, then swaps in the stop icon. The identity check skips the
     * redundant setImageDrawable and setEnabled calls once stop is already shown.
     */
    public void showStopButton() {
        // Update the state of the back button
        Tab currentTab = tabController.getCurrentTab();
        mBackButton.setEnabled(currentTab.canGoBack());

        if (mStopOrForwardButton.getDrawable() != stopDrawable) {
            mStopOrForwardButton.setImageDrawable(stopDrawable);
            mStopOrForwardButton.setEnabled(true);
        }
        isLoading = true;
    }

    /**
     * Back is enabled when the home page shows expanded news or the tab can go back; forward is
     * enabled only when the tab can go forward.
     */
    public void showForwardButton() {
        mStopOrForwardButton.setImageDrawable(forwardDrawable);
        // Update buttons
        Tab currentTab = tabController.getCurrentTab();
        if (currentTab != null) {
        	boolean backActive = false;
        	if (browserUi.isHomePageShowing()) {
        		if (browserUi.isNewsExpanded()) {
        			backActive = true;
            	}
        	}
            mBackButton.setEnabled(backActive || currentTab.canGoBack());
            mStopOrForwardButton.setEnabled(currentTab.canGoForward());
        }

        isLoading = false;
    }
    
    /**
     * Created on first use and then reused; getContext must be an Activity, or the cast fails.
     */
    public MenuPopup getMenuPopupControl() {
    	if (menuPopupControl == null) {
			menuPopupControl = new MenuPopup((Activity) getContext(),
					browserUi);
		}
        return menuPopupControl;
    }

    /**
     * Progress of 0 or less, or 1000 and above, ends loading, and a value in between switches to
     * the stop button only once. For example, 0 shows forward, 300 shows stop and sets isLoading,
     * 700 does nothing, and 1000 shows forward again.
     */
    public void setProgress(int progress) {
        if (progress >= 1000 || progress <= 0) {
            isLoading = false;
            showForwardButton();
        } else if (!isLoading) {
            isLoading = true;
            showStopButton();
        }
    }

    private void handleForwardOrStop() {
        // Without a TabController, clicks on this button do nothing.
        if (tabController == null) return;

        if (isLoading) {
            tabController.stopLoading();
            // WebView.getProgress uses a 0..100 scale, unlike the values passed to setProgress, so
            // 20 here means 20 percent.
            WebView currentWebView = tabController.getCurrentTab().getWebView();
            if (currentWebView != null && currentWebView.getProgress() <= 20 &&
                    (TextUtils.equals(currentWebView.getTitle(), "about:blank") || TextUtils.equals(currentWebView.getTitle(), "about:homepage"))) {
                // reload blank pages that were stopped at low progress
                currentWebView.reload();
            }
            StatsReporter.onEvent("navbar_stop");
        } else {
            // The forward branch is reached only when isLoading is false, which is when
            // showForwardButton last set the button's enabled state.
            tabController.getCurrentTab().goForward();
            StatsReporter.onEvent("navbar_forward");
        }
    }

    private void goBack() {
    	browserUi.goBack();
    }

    private void goHome() {
        // Loading is stopped before the home URL loads, and still runs when no current tab exists.
        tabController.stopLoading();
        if (tabController.getCurrentTab() != null) {
            tabController.getCurrentTab().loadUrl("about:homepage", null);
        }
    }

    /**
     * While a badge flight is running, the count text is updated when the animation ends;
     * otherwise the text updates at once, after an optional pulse.
     */
    public void notifyTabCountChanged(boolean animate) {
        Logger.warn("PreloadTab", "BottomNavBar.notifyTabCountChanged: " + tabController.getTabManager().getTabCount());
        if (isAnimating) {
            animateTabCountBadge(tabController.getTabManager().getTabCount());
        } else {
            if (animate) {
                pulseTabSwitch();
            }
            updateTabCountText();
        }
    }

    public void updateTabCountText() {
        // 标签数为0时显示为"1"
        if(tabController.getTabManager().getTabCount()==0){
            mTabCountIndicator.setText("1");
        }else{
            mTabCountIndicator.setText("" + tabController.getTabManager().getTabCount());
        }
    }

    /**
     * Drives the spring toward 1 (scale 1.5) and, 50 ms later, back toward 0 (scale 1), giving a
     * short bounce. new Handler() binds to the calling thread's Looper, so the caller's thread
     * must have one.
     */
    public void pulseTabSwitch() {
        scaleSpring.setEndValue(1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scaleSpring.setEndValue(0);
            }
        }, 50);
    }

    public void setAnimating(boolean isAnimating) {
        this.isAnimating = isAnimating;
    }

    /**
     * Reads tabCountBadge, offsetX, offsetY and location, which setTabCountPosition must have set;
     * the badge must be a TextView.
     */
    private void animateTabCountBadge(int tabCount) {
        final TextView badge = (TextView) tabCountBadge;
        badge.setText("" + tabCount);
        badge.setVisibility(View.VISIBLE);

        // Calculate the appropriate parameters for the animation
        float toX = (DeviceInfo.getScreenWidth()*10/11) - offsetX;
        // Subtracting offsetY from the button's screen y makes the badge end level with the tab
        // switch button.
        float toY = (float) location[1] - offsetY;

        TranslateFlyAnimation translateAnimation = new TranslateFlyAnimation(Animation.ABSOLUTE,0, Animation.ABSOLUTE, toX, Animation.ABSOLUTE, -10, Animation.ABSOLUTE, toY);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);

        // setDuration on the set applies 600 ms to both children, so the movement and the fade to
        // 10 percent alpha finish together.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(600);

        badge.setAnimation(animationSet);
        animationSet.startNow();
        // The listener is on the translate animation, not the set. When it ends, the badge is
        // hidden and removed, the count text is set and isAnimating is cleared.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                badge.setVisibility(View.GONE);
                badge.clearAnimation();
                // Removal is posted to the main looper, so the badge leaves the view tree only
                // after this callback has returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        browserUi.removeTabCountBadge(badge);
                    }
                });
                updateTabCountText();
                isAnimating = false;
            }
        });
    }

    /**
     * Stores the start position of the tab count badge and the on-screen location of the
     * tab switch button; must be called before the badge animation starts.
     *
     * @param x horizontal offset of the badge
     * @param y vertical offset of the badge
     * @param badge view reference
     */
    public void setTabCountPosition(int x, int y, View badge) {
        this.offsetX = x;
        this.offsetY = y;
        this.tabCountBadge = badge;

        // getLocationOnScreen gives the button's top-left screen position, so the button should be
        // laid out before this call.
        mTabSwitchButton.getLocationOnScreen(location);
    }

    public void selectTabSwitch() {
    	mTabSwitchButton.setSelected(true);
    }

    public void deselectTabSwitch() {
    	mTabSwitchButton.setSelected(false);
    }

    public void onMenuShown() {
    	mShowMenuButton.setSelected(true);
    }

    public void onMenuHidden() {
    	mShowMenuButton.setSelected(false);
    }
    
    public void onPrivateModeOn() {
    	mIncogintoImage.setVisibility(View.VISIBLE);
    }
    
    public void onPrivateModeOff() {
    	mIncogintoImage.setVisibility(View.GONE);
    }
    
    /**
     * Restyles every part of the bar. The back icon changes only in COLLAPSED or TOP, so EXPANDED
     * keeps its disabled top icon, and the forward icon changes only while not loading, so a
     * visible stop icon stays.
     */
    public void setNightMode(boolean flag) {
    	if (flag) {
    		// container
    		mContainer.setBackgroundColor(getResources().getColor(R.color.bottom_nav_bar_background_night));
    		// divider
    		mDivider.setBackgroundColor(getResources().getColor(R.color.bottom_nav_bar_divider_night));
    		// background (drawable)
    		mBackButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
    		mStopOrForwardButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
    		mShowMenuButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
    		mHomePageButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
    		mTabSwitchButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
    		// image
    		if (currentState == STATE_COLLAPSED) {
        		mBackButton.setImageResource(R.drawable.navbar_btn_back_night);
			} else if (currentState == STATE_TOP) {
				mBackButton.setImageResource(R.drawable.navbar_top_normal_night);
			}
    		if (!isLoading) {
    			mStopOrForwardButton.setImageResource(R.drawable.navbar_btn_forward_night);
			}
    		mShowMenuButton.setImageResource(R.drawable.navbar_btn_show_menu_night);
    		mHomePageButton.setImageResource(R.drawable.navbar_btn_home_normal_night);
    		mTabSwitchImage.setImageResource(R.drawable.navbar_btn_switch_tab_night);
    		// others
    		mTabCountIndicator.setTextColor(getResources().getColorStateList(R.color.tab_count_indictor_text_color_night));
    		mIncogintoImage.setImageResource(R.drawable.foot_img_night);
    		// The new stop drawable is no longer identical to the button's drawable, so the next
    		// showStopButton call sets the restyled stop icon.
    		forwardDrawable = getResources().getDrawable(R.drawable.navbar_btn_forward_night);
            stopDrawable = getResources().getDrawable(R.drawable.navbar_btn_stop_normal_night);
		} else {
			// container
			mContainer.setBackgroundColor(getResources().getColor(R.color.B010));
			// divider
			mDivider.setBackgroundColor(getResources().getColor(R.color.B070));
			// background (drawable)
			mBackButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar);
    		mStopOrForwardButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar);
    		mShowMenuButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar);
    		mHomePageButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar);
    		mTabSwitchButton.setBackgroundResource(R.drawable.btn_bottom_nav_bar);
			// image
    		if (currentState == STATE_COLLAPSED) {
        		mBackButton.setImageResource(R.drawable.navbar_btn_back);
			} else if (currentState == STATE_TOP) {
				mBackButton.setImageResource(R.drawable.navbar_top_normal);
			}
    		if (!isLoading) {
    			mStopOrForwardButton.setImageResource(R.drawable.navbar_btn_forward);
			}
    		mShowMenuButton.setImageResource(R.drawable.navbar_btn_show_menu);
    		mHomePageButton.setImageResource(R.drawable.navbar_btn_home_normal);
    		mTabSwitchImage.setImageResource(R.drawable.navbar_btn_tab_switch);
    		// others
    		mTabCountIndicator.setTextColor(getResources().getColorStateList(R.color.tab_count_indicator_text_color));
    		mIncogintoImage.setImageResource(R.drawable.foot_img);
    		forwardDrawable = getResources().getDrawable(R.drawable.navbar_btn_forward);
            stopDrawable = getResources().getDrawable(R.drawable.navbar_btn_stop_normal);
		}
    }
    
    /**
     * Either pending source, an app update hint or a feedback reply, shows the indicator; only
     * when both are false is it hidden.
     */
    private void updateMenuIndicator() {
    	hasAppUpdate = UpdateHintNotifier.getInstance().shouldShowHint();
    	hasPluginUpdate = FeedbackReplyNotifier.getInstance().isFeedbackReplied();
    	if (!hasPluginUpdate && !hasAppUpdate) {
    		mMenu_indicator.setVisibility(View.GONE);
		} else {
			mMenu_indicator.setVisibility(View.VISIBLE);
		}
    }

    /**
     * Ignores both arguments and re-queries the two notifiers.
     */
    @Override
    public void update(Observable observable, Object data) {
    	updateMenuIndicator();
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	
    	// Registration happens on attach, so notifier updates and bus events arrive only while the
    	// bar is in a window.
    	UpdateHintNotifier.getInstance().addObserver(this);
    	FeedbackReplyNotifier.getInstance().addObserver(this);
    	MainThreadBus.getInstance().register(this);
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	// Reverses all three attach registrations and lets an already created menu popup
    	// unregister too.
    	super.onDetachedFromWindow();
    	
    	UpdateHintNotifier.getInstance().deleteObserver(this);
    	FeedbackReplyNotifier.getInstance().deleteObserver(this);
    	MainThreadBus.getInstance().unregister(this);
    	if (menuPopupControl != null) {
			menuPopupControl.unregister();
		}
    }
    
    /**
     * Only the EXPANDED and COLLAPSED panel states change the bar; other states such as DRAGGING
     * leave currentState as it is. TOP is never set here, only by setBackButtonActive(false).
     */
    @Subscribe
    public void onHomePagePanelSlideEvent(PanelSlideEvent event) {
		if (event != null) {
			if (event.slideOffset == SlidingUpPanelLayout.PanelState.EXPANDED) {
				currentState = STATE_EXPANDED;
				disableBackButton();
			} else if (event.slideOffset == SlidingUpPanelLayout.PanelState.COLLAPSED) {
				currentState = STATE_COLLAPSED;
				updateBackButton();
			}
		}
	}
	
}
