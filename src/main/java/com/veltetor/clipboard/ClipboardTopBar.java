/*
 * Shows a floating banner at the top of the screen through WindowManager, outside any activity,
 * with an icon, a title and a copied URL. Builder collects the settings and build creates the bar;
 * show adds its window and starts an auto-hide timer that posts handler message 0 after the
 * configured duration. Tapping the icon or content opens the URL, hides the bar and dismisses the
 * paired notification, while the dismiss area only hides it. A horizontal drag moves the window,
 * and on release it either slides off screen and hides or animates back to center. isShowing and
 * the two animators are state shared by the touch, animation and layout code.
 */
package com.veltetor.clipboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.AppContext;
import com.veltetor.utils.ClipboardUtils;
import com.veltetor.utils.DeviceInfo;

class ClipboardTopBar implements View.OnClickListener, View.OnTouchListener {
    private Builder config;

    private View rootView;
    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private int screenWidth = 0;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private boolean isShowing = false;
    private ValueAnimator resetAnimator = null;
    private ValueAnimator slideAnimator = null;
    /**
     * Message 0 is the auto-hide timer, and on it the bar is hidden; the handler is bound to the
     * looper of the thread that builds the bar.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hide();
                    break;
            }
            return false;
        }
    });

    /**
     * touchStartX holds the raw X position from ACTION_DOWN, and slideDirection holds the sign of
     * the last move: 1 for right and -1 for left.
     */
    private int touchStartX = 0;
    private int slideDirection = 0;

    private ClipboardTopBar(Builder config) {
        this.config = config;
        screenWidth = AppContext.getApplication().getResources().getDisplayMetrics().widthPixels;

        windowManager = (WindowManager) AppContext.getApplication().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_TOAST is used from API 19 through 24 and TYPE_PHONE on every other version.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_PHONE;

        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // For example, a 1080 px wide screen gives 1080 * 0.92 = 993.6, which is truncated to a
        // 993 px width.
        layoutParams.width = (int) (DeviceInfo.getScreenWidth() * 0.92);
        layoutParams.height = (int) (AppContext.getApplication().getResources().getDimension(R.dimen.clipboard_top_height));
        // FLAG_NOT_TOUCH_MODAL lets touches outside the banner go to the windows behind it.
        // FLAG_LAYOUT_NO_LIMITS lets the window be positioned past the screen edge, which slideOut
        // needs when it moves x to plus or minus screenWidth.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.windowAnimations = R.style.ClipboardNotificationAnim;
        // Because gravity is centered horizontally, x = 0 centers the bar and other values shift
        // it sideways from there.
        layoutParams.x = 0;
        initViews();
    }

    private void initViews() {
        // The view is inflated with a null parent, so its size comes from layoutParams when it is
        // added to the window.
        rootView = LayoutInflater.from(AppContext.getApplication()).inflate(R.layout.clipboard_top_content_view, null);
        iconView = (ImageView) rootView.findViewById(R.id.clipboard_icon);
        titleView = (TextView) rootView.findViewById(R.id.clipboard_open_text);
        contentView = (TextView) rootView.findViewById(R.id.contentTv);
        setIcon(config.iconRes);
        setTitle(config.title);
        setContent(config.content);

        // The same three views get both the click listener and the touch listener, and onTouch's
        // return value decides whether a click still fires.
        rootView.findViewById(R.id.clipboard_dismiss_layout).setOnClickListener(this);
        rootView.findViewById(R.id.content_layout).setOnClickListener(this);
        rootView.findViewById(R.id.clipboard_icon).setOnClickListener(this);

        rootView.findViewById(R.id.clipboard_dismiss_layout).setOnTouchListener(this);
        rootView.findViewById(R.id.content_layout).setOnTouchListener(this);
        rootView.findViewById(R.id.clipboard_icon).setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clipboard_icon:
            case R.id.content_layout:
                // config.content holds the URL that the bar was built with.
                ClipboardUtils.openUrlFromClipboardTop(config.content);
                hide();
                // The listener is the ClipboardNotification, so opening the URL from the bar also
                // cancels the system notification.
                if (config.listener != null) {
                    config.listener.dismiss();
                }
                break;
            case R.id.clipboard_dismiss_layout:
                hide();
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // While either animator runs, touches are ignored and false is returned.
        if (!isAnimating()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                touchStartX = (int) motionEvent.getRawX();
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // For example, a down at raw X 200 and a move to 650 give deltaX 450, direction 1
                // and a window x of 450.
                int deltaX = (int) motionEvent.getRawX() - touchStartX;
                if (deltaX > 0) {
                    slideDirection = 1;
                } else {
                    slideDirection = -1;
                }
                updateLayout(deltaX, layoutParams.y);
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // With a 1080 px screen the threshold is 360, so an x of 450 slides out to the
                // right and an x of 300 animates back to center.
                if (Math.abs(layoutParams.x) > screenWidth / 3) {
                    slideOut(slideDirection);
                } else {
                    animateBack();
                }
            }
            // A move of 10 px or more returns true, which consumes the event so that the drag's
            // ACTION_UP does not also count as a click; shorter taps return false and onClick
            // still runs.
            return Math.abs(motionEvent.getRawX() - touchStartX) >= 10;
        } else {
            return false;
        }
    }

    /**
     * Animates x from its current value to 0 over 300 ms and forces y to 0; the animator reference
     * is cleared when it ends.
     */
    private void animateBack() {
        new ValueAnimator();
        resetAnimator = ValueAnimator.ofInt(layoutParams.x, 0);
        resetAnimator.setDuration(300);
        resetAnimator.setEvaluator(new IntEvaluator());
        resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int curValue = (Integer) valueAnimator.getAnimatedValue();
                updateLayout(curValue, 0);

            }
        });
        resetAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetAnimator = null;
            }
        });
        resetAnimator.start();
    }

    /**
     * Animates x to minus or plus screenWidth over 300 ms, which moves the bar fully off screen,
     * and then hides it when the animation ends.
     */
    private void slideOut(int direction) {
        if (direction == -1) {
            new ValueAnimator();
            slideAnimator = ValueAnimator.ofInt(layoutParams.x, -screenWidth);
        } else {
            new ValueAnimator();
            slideAnimator = ValueAnimator.ofInt(layoutParams.x, screenWidth);
        }
        slideAnimator.setDuration(300);
        slideAnimator.setEvaluator(new IntEvaluator());
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int curValue = (Integer) valueAnimator.getAnimatedValue();
                updateLayout(curValue, 0);

            }
        });
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetAnimator = null;
                hide();
            }
        });
        slideAnimator.start();
    }

    private boolean isAnimating() {
        return (resetAnimator != null && resetAnimator.isRunning()) || (slideAnimator != null && slideAnimator.isRunning());
    }

    /**
     * Updates are skipped once the bar is hidden, so animation frames after removal do not touch a
     * detached view.
     */
    private void updateLayout(int x, int y) {
        if (isShowing) {
            layoutParams.x = x;
            layoutParams.y = y;
            windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    public void show() {
        // Both the flag and the parent are checked, so repeated calls never add the same view to
        // the window twice.
        if (!isShowing && rootView.getParent() == null) {
            windowManager.addView(rootView, layoutParams);
            isShowing = true;
            scheduleAutoHide();
        }
    }

    public void hide() {
        // Resetting x to 0 first means the next show starts centered. A pending auto-hide message
        // that arrives later finds isShowing false and does nothing.
        if (isShowing) {
            resetState();
            if (rootView.getParent() != null) {
                windowManager.removeView(rootView);
            }
        }

    }

    private void resetState() {
        isShowing = false;
        layoutParams.x = 0;
    }

    private void scheduleAutoHide() {
        // Removing any earlier message first leaves only one timer pending; the delay is
        // config.duration in milliseconds.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, config.duration);
    }

    /**
     * The -1 sentinel leaves the icon view as the layout defines it.
     */
    public void setIcon(int icon) {
        if (icon != Builder.INVALID_RES_ID) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(icon);
        }
    }

    /**
     * An empty or null title leaves the title view as the layout defines it.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * The defaults are no icon, empty title and content, a 5000 ms duration and no listener.
     */
    public static class Builder {
        private static final String INVALID_STR = "";
        private static final int INVALID_RES_ID = -1;

        private int iconRes = INVALID_RES_ID;
        private String title = INVALID_STR;
        private String content = INVALID_STR;
        private int duration = 5000;
        private ClipboardNotification listener;

        public Builder() {
        }

        Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        Builder setListener(ClipboardNotification listener) {
            this.listener = listener;
            return this;
        }

        Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public ClipboardTopBar build() {
            return new ClipboardTopBar(this);
        }
    }
}
