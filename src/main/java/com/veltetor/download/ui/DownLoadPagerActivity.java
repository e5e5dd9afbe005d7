/*
 * Hosts the download list in a one-page pager and passes state between that list and the screen:
 * the fragment drives setCanSliding and setTitleState, and the back key goes to the fragment
 * first.
 */
package com.veltetor.download.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.veltetor.R;
import com.veltetor.setting.SlidingActivity;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.view.TitleBarLayout;
import com.veltetor.widget.LockableViewPager;

/**
 * While the list (DownloadListFragment) is in manage mode, paging is locked (setCanSliding) and the
 * title bar back is off (setTitleState). Opened from the menu it carries nf_download_status=1, from
 * a notification or floating hint not.
 */
public class DownLoadPagerActivity extends SlidingActivity {

    private TitleBarLayout titleBar;
    private LockableViewPager viewPager;
    private DownloadListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_pager);
        setSystemBarTint(this);

        titleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        titleBar.setNightMode(mIsModeNight);
        titleBar.setTitle(R.string.download_manager_title);

        viewPager = (LockableViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new DownloadListFragment();
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object instantiateItem(android.view.ViewGroup container, int position) {
                // Captures the fragment the adapter actually shows, which after a recreation is
                // the one the fragment manager restored rather than a new one from getItem.
                listFragment = (DownloadListFragment) super.instantiateItem(container, position);
                return listFragment;
            }
        });

        // Any value other than 1, including the default 0 when the extra is absent, is reported as
        // notify.
        StatsReporter.report(new String[]{"down_open",
                getIntent().getIntExtra("nf_download_status", 0) == 1 ? "menu" : "notify"});
        createMask();
    }

    public void setCanSliding(boolean canSliding) {
        viewPager.setLocked(!canSliding);
    }

    /**
     * In manage mode the back key, not the title bar, leaves it.
     */
    public void setTitleState(boolean isShow) {
        titleBar.setEnabled(isShow);
    }

    public void setCurrentItem(Context context) {
        // The context is not used; with one page this selects the download list.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {
        // listFragment is null until the pager creates the page, and then back falls through to
        // the normal close.
        if (listFragment != null && listFragment.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}
