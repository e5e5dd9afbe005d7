/*
 * Hosts one of two channel-editing screens in the root view, chosen by the "channel" intent extra.
 * If the extra equals CHANEL_MANAGE it shows the channel list manager. Otherwise it shows the city
 * picker and hands it the intent's "channelItem" extra as a fragment argument. Fragments are added
 * only on a fresh start, never when saved state exists.
 */
package com.veltetor.module.news.channel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.veltetor.BaseActivity;
import com.veltetor.BaseFragment;
import com.veltetor.R;
import com.veltetor.utils.NightModeUtil;

/**
 * 新闻频道编辑 空壳
 */
public class ChannelActivity extends BaseActivity {
    public static final String CHANEL_MANAGE = "channel_list";
    public static final String CHANEL_CITY_MANAGE = "channel_cities";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_activity);

        setSystemBarTint(this);

        String edit = getIntent().getStringExtra("channel");
        if (savedInstanceState != null) {
            // The fragment manager restores the previously added fragment.
        } else if (CHANEL_MANAGE.equals(edit)) {
            addFragment(new NewsChannelFragment(), "NewsChannelFragment");
        } else {
            // Any value other than CHANEL_MANAGE lands here, including a missing "channel" extra;
            // a missing channelItem is forwarded as null.
            ChannelItem channelItem = (ChannelItem) getIntent().getSerializableExtra("channelItem");
            ChannelCityFragment cityFragment = new ChannelCityFragment();
            Bundle args = new Bundle();
            args.putSerializable("channelItem", channelItem);
            cityFragment.setArguments(args);
            addFragment(cityFragment, "ChannelCityFragment");
        }
        View mask = new View(this);
        NightModeUtil.applyNightMask(this, mIsModeNight, mask);
    }

    @Override
    public void setSystemBarTint(Activity activity) {
        changeSystemBarTint(activity);
    }

    /**
     * Uses add rather than replace, so each call stacks another fragment in root_view under the
     * given tag; the commit runs asynchronously.
     */
    private void addFragment(BaseFragment fragment, String name) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.root_view, fragment, name);
        transaction.commit();
    }
}
