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
 * 下载管理页：标题栏加一个分页，分页中是下载列表 DownloadListFragment。
 * 列表进入管理模式时锁住分页(setCanSliding)并禁用标题栏返回(setTitleState)。
 * 从菜单打开时带 nf_download_status=1，从通知或悬浮提示打开时不带。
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
                listFragment = (DownloadListFragment) super.instantiateItem(container, position);
                return listFragment;
            }
        });

        StatsReporter.report(new String[]{"down_open",
                getIntent().getIntExtra("nf_download_status", 0) == 1 ? "menu" : "notify"});
        createMask();
    }

    /**
     * 管理模式下不能滑动翻页
     */
    public void setCanSliding(boolean canSliding) {
        viewPager.setLocked(!canSliding);
    }

    /**
     * 管理模式下标题栏的返回不可用，由返回键退出管理模式
     */
    public void setTitleState(boolean isShow) {
        titleBar.setEnabled(isShow);
    }

    /**
     * 回到下载列表页
     */
    public void setCurrentItem(Context context) {
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {
        if (listFragment != null && listFragment.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}
