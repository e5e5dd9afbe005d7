/*
 * Turns the inflated children of this layout into site links. Each child TextView gets a label
 * from home_special_sites and its URL from home_special_urls, stored as a tag under
 * website_nav_url. A click loads that URL in the hosting BrowserActivity, and setNightMode
 * recolors every label.
 */
package com.veltetor.homepages.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.BrowserActivity;
import com.veltetor.R;

import java.util.ArrayList;
import java.util.List;

public class GovernmentSitesLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Filled from the children in initSites; setNightMode depends on it having been set after
     * inflation.
     */
    private List<TextView> siteViews;

    public GovernmentSitesLayout(Context context) {
        super(context);
    }

    public GovernmentSitesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public GovernmentSitesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation completes, so the links are set up here rather than
        // in the constructors.
        initSites();
    }

    private void initSites() {
        siteViews = new ArrayList<>();
        TextView textView;
        for (int i = 0; i < getChildCount(); i++) {
            // Any child that is not a TextView makes this cast throw ClassCastException.
            siteViews.add((TextView) getChildAt(i));
        }

        String[] sites = getResources().getStringArray(R.array.home_special_sites);
        String[] urls = getResources().getStringArray(R.array.home_special_urls);

        // Labels and URLs are applied only when the label count equals the child count; with 4
        // children and 5 labels, no child gets text, a tag or a click listener.
        if (sites.length == siteViews.size()) {
            for (int i = 0; i < siteViews.size(); i++) {
                textView = siteViews.get(i);
                textView.setText(sites[i]);
                textView.setTag(R.id.website_nav_url, urls[i]);
                textView.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Reads the URL that initSites stored; an empty or missing tag makes the click do nothing.
        String url = (String) v.getTag(R.id.website_nav_url);
        if (!TextUtils.isEmpty(url)) {
            ((BrowserActivity) getContext()).loadUrl(url);
        }
    }

    /**
     * The parameter is a boxed Boolean, so passing null throws when it is unboxed.
     */
    public void setNightMode(Boolean mode) {
        if (mode){
            for (TextView textView : siteViews) {
                textView.setTextColor(getResources().getColor(R.color.color_8f99ba));
            }
        } else {
            for (TextView textView : siteViews) {
                textView.setTextColor(getResources().getColor(R.color.color_808080));
            }
        }
    }
}
