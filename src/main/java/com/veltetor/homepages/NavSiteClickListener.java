/*
 * Handles taps, long presses and touches on navigation-site tiles. A tap reads the tile's view
 * tags: the special more-site URL opens the add-a-quick-link screen, and any other valid URL is
 * loaded in the host browser activity. Analytics events are then logged according to whether the
 * tile carries a nav id. A long press broadcasts an edit request for quick links, and each touch
 * records its raw screen position before letting the event continue.
 */
package com.veltetor.homepages;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.AppContext;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.commwebsite.AddQuickLinkActivity;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.widget.CustomToast;
import com.statistic2345.log.Statistics;
import com.umeng.analytics.MobclickAgent;

public class NavSiteClickListener implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private Fragment fragment;
    private final TouchPoint touchPoint;


    public NavSiteClickListener(Fragment fragment) {
        this.touchPoint = new TouchPoint();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // A RecommendSitesView tag of 1 adds one extra event; a missing tag leaves the type at 0,
        // which adds nothing.
        int clickType = 0;
        if (view.getTag(R.id.RecommendSitesView) != null) {
            clickType = (int) view.getTag(R.id.RecommendSitesView);
        }

        if (clickType == 1) {
            StatsReporter.onEvent("app_pages_click");
        }

        String url = "";
        String nid = "";

        if (view.getTag(R.id.website_nav_id) != null) {
            nid = (String) view.getTag(R.id.website_nav_id);
        }
        if (view.getTag(R.id.website_nav_url) != null) {
            url = view.getTag(R.id.website_nav_url).toString();
            // The add tile opens the add-a-quick-link screen.
            if (TextUtils.equals(url, NavSite.MORE_SITE_URL)) {
                fragment.startActivity(new Intent(fragment.getActivity(), AddQuickLinkActivity.class));
            } else if (URLUtil.isValidUrl(url)) {
                BrowserSettings setting = BrowserSettings.getInstance();
                // With image loading off, a games URL is still loaded; the long toast is only
                // shown before it.
                if (!setting.isImageLoadingEnabled() && url.indexOf("shouyou.navhome.example/m/online/games/") > 0) {
                    CustomToast.createToast(fragment.getActivity(), "当前为智能无图模式，请关闭后进行游戏", Toast.LENGTH_LONG).show();
                }
                ((BrowserActivity) fragment.getActivity()).loadUrl(Html.fromHtml(url).toString());
            }
            // These events fire for any tagged URL, including the add tile and URLs that fail
            // validation. An empty nav id selects the user event name and the cid12_ prefix;
            // otherwise the cid10_ prefix is used.
            if (TextUtils.isEmpty(nid)) {
                MobclickAgent.onEvent(AppContext.getApplication(), "recommendpic_user");
                Statistics.onEvent(AppContext.getApplication(), "cid12_" + url);
            } else {
                MobclickAgent.onEvent(AppContext.getApplication(), "recommendpic");
                Statistics.onEvent(AppContext.getApplication(), "cid10_" + url);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        final Intent intent = new Intent("com.veltetor.ACTION_ADD_A_QUICK_LINK");
        intent.putExtra("action", "edit");
        Context sentFrom = view.getContext();
        sentFrom.sendBroadcast(intent);
        StatsReporter.onEvent("recommendpic_longpress");
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        touchPoint.rawX = event.getRawX();
        touchPoint.rawY = event.getRawY();
        // Returning false leaves the event unconsumed, so the click and long-click handlers still
        // run.
        return false;
    }

    private class TouchPoint {
        public float rawX;
        public float rawY;

        public TouchPoint() {
            rawX = 1.0f;
            rawY = 1.0f;
        }
    }

}
