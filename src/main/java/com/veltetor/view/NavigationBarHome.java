/*
 * Title bar for the home page, with a QR scan button and a search box that opens the URL input
 * page. Taps on the scan image or its container start the scanner activity for a result. Taps
 * anywhere else open the URL page, which isRapidClick limits to one per second. Every click,
 * dropped or not, is then passed on to the optional HomeTitleBarListener.
 */
package com.veltetor.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.google.zxinglib.CaptureActivity;

public class NavigationBarHome extends RelativeLayout implements View.OnClickListener {
    protected TextView urlTextView;
    protected ImageView leftIcon;
    protected ImageView qrScanImage;
    protected FrameLayout qrScanContainer;
    private HomeTitleBarListener titleBarListener;
    /**
     * Time of the last accepted URL-page click; it starts at 0, so the first click always passes.
     */
    private long lastClickTime;
    /**
     * Cleared each time the URL page is requested, even by a dropped click; nothing in this class
     * sets it back to true.
     */
    public boolean active = true;

    public NavigationBarHome(Context context) {
        this(context, null);
    }

    public NavigationBarHome(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBarHome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnHomeTitleBarListener(HomeTitleBarListener listener) {
        titleBarListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        qrScanImage = (ImageView) this.findViewById(R.id.qr_scan_img);
        qrScanImage.setOnClickListener(this);
        qrScanContainer = (FrameLayout) this.findViewById(R.id.qr_scan_contain);
        qrScanContainer.setOnClickListener(this);
        leftIcon = (ImageView) this.findViewById(R.id.urlbar_left);
        leftIcon.setOnClickListener(this);
        urlTextView = (TextView) this.findViewById(R.id.urlbar_urltext);
        urlTextView.setOnClickListener(this);
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qr_scan_img:
            case R.id.qr_scan_contain:
                // Request code 1 marks the scan result for the activity's onActivityResult. The
                // statistics event differs depending on whether the news page is showing.
                Intent qrScan = new Intent(getContext(), CaptureActivity.class);
                ((Activity)getContext()).startActivityForResult(qrScan, 1);
                ((Activity)getContext()).overridePendingTransition(R.anim.hot_anim_no, R.anim.hot_anim_no);
                if (((BrowserActivity)getContext()).getController().getUi().isNewsPageShowing()) {
                    StatsReporter.report(new String[]{"news_toptitlebar_qrcode"});
                } else {
                    StatsReporter.report(new String[]{"toptitlebar_qrcode"});
                }
                break;
            case R.id.urlbar_left:
            case R.id.urlbar_urltext:
            default:
                showUrlBarPage();
                break;
        }
        // The listener hears every click, including scan clicks and ones that isRapidClick
        // dropped.
        if (titleBarListener != null) {
            titleBarListener.onTitleBarClicked();
        }
    }

    public void showUrlBarPage() {
        active = false;
        active = false;
        if (isRapidClick()) {
            return;
        }
        ((BrowserActivity)getContext()).showBrowserUrlPage(false);
        if (((BrowserActivity)getContext()).getController().getUi().isNewsPageShowing()) {
            StatsReporter.report(new String[]{"news_inputurlTtB"});
        } else {
            StatsReporter.report(new String[]{"inputurlTtB", "home_page"});
        }
    }

    public boolean isRapidClick() {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        // The timer resets only on an accepted click, so taps at T, T+600 and T+1100 ms pass,
        // drop, pass: the last one is 1100 ms after T. A zero or negative interval from a clock
        // change counts as accepted.
        if (0 < interval && interval < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public interface HomeTitleBarListener {
        void onTitleBarClicked();
    }


    /**
     * The Boolean is unboxed in the test, so null throws. Night mode uses the hint color for both
     * the text and the hint.
     */
    @SuppressLint("ResourceAsColor")
    public void setNightMode(Boolean isNightMode) {
        if (isNightMode) {
            setBackgroundColor(getContext().getResources().getColor(R.color.top_titlebar_background_night));
            urlTextView.setHintTextColor(getResources().getColor(R.color.titlebar_text_hint_color_night));
            urlTextView.setTextColor(getResources().getColor(R.color.titlebar_text_hint_color_night));
            leftIcon.setSelected(true);
            qrScanImage.setSelected(true);
        } else {
            setBackgroundResource(R.drawable.home_topbar);
            urlTextView.setHintTextColor(getResources().getColor(R.color.C030));
            urlTextView.setTextColor(getResources().getColor(R.color.C030));
            leftIcon.setSelected(false);
            qrScanImage.setSelected(false);
        }
    }
}
