/*
 * Runs the ad-block settings screen: a main switch, a notice switch, a blocked-count row and a
 * list of hosts with saved rules. onCreate binds views, loads both switches from AdblockPrefs,
 * shows the count and builds HostAdapter from AdBlockRuleDatabase.getRulesByHost. Taps on the bars
 * go to onClick, which flips a switch or offers to clear the count. Switch changes go to
 * onCheckedChanged, which stores the value, reports a stats event and, for the main switch,
 * refreshes the list so row colours follow it. Each row can remove its host from the list, the map
 * and the database.
 */
package com.veltetor.setting;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.R;
import com.veltetor.stats.StatsReporter;
import com.veltetor.database.AdBlockRuleDatabase;
import com.veltetor.js.adblock.AdblockPrefs;
import com.veltetor.utils.MultiValueMap;
import com.veltetor.view.TitleBarLayout;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 去广告设置页面
 */
public class AdsBlockSettingsActivity extends SlidingActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @Bind(R.id.manual_ad_block_detail)
    ListView mAdBlockView;
    @Bind({R.id.ads_block_toggle_title, R.id.ads_block_hint_title, R.id.ads_block_stats_title}) List<TextView> mTextViews;
    @Bind({R.id.divider_1, R.id.divider_2}) List<View> mDividers;
    @Bind(R.id.ads_block_stats_status) TextView mBlockStatsStatus;
    @Bind(R.id.empty_view) TextView mEmptyView;
    @Bind(R.id.adsblock_content) View mAdsBlockViewGroup;
    @Bind(R.id.ads_block_toggle_bar) View mAdsBlockToggleBar;
    @Bind(R.id.ads_block_hint_bar) View mAdsBlockHintBar;
    @Bind(R.id.ads_block_stats_bar) View mAdsBlockStatusBar;
    @Bind(R.id.titlebar) TitleBarLayout titleBarLayout;

    private SwitchButton adBlockSwitch;
    private SwitchButton notifySwitch;
    private HostAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_adsblock_settings);
        ButterKnife.bind(this);
        titleBarLayout.setTitle(R.string.adb_settings_text_title);
        setSystemBarTint(this);

        mAdsBlockStatusBar.setOnClickListener(this);
        mAdsBlockToggleBar.setOnClickListener(this);
        mAdsBlockHintBar.setOnClickListener(this);
        adBlockSwitch = (SwitchButton) findViewById(R.id.checkbox_switch);
        notifySwitch = (SwitchButton) findViewById(R.id.toast_switch);
        adBlockSwitch.setOnCheckedChangeListener(this);
        notifySwitch.setOnCheckedChangeListener(this);
        adBlockSwitch.setChecked(AdblockPrefs.isAdblockEnabled());
        // The sub-switch area is visible only while the main switch is on; onCheckedChanged keeps
        // it in step afterwards.
        findViewById(R.id.sub_switch_layout).setVisibility(adBlockSwitch.isChecked() ? View.VISIBLE : View.GONE);
        notifySwitch.setChecked(AdblockPrefs.isNoticeEnabled());
        // The stored count is shown with a unit suffix, so a stored 42 gives "42条".
        mBlockStatsStatus.setText(AdblockPrefs.getInt("all_calculate")+"条");

        createMask();
        initAdapter();
    }

    private void initAdapter() {
        // Rules come grouped by host, and the adapter lists one row per host key.
        MultiValueMap<String, Pair<String, String>> blockedRules = AdBlockRuleDatabase.getRulesByHost();
        mAdBlockView.setEmptyView(mEmptyView);
        adapter = new HostAdapter(this, blockedRules);
        mAdBlockView.setAdapter(adapter);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ads_block_toggle_bar:
                // The bars only flip their switch; storing and reporting the change is left to
                // onCheckedChanged, which the switch calls as its listener.
                if(adBlockSwitch.isChecked()){
                    adBlockSwitch.setChecked(false);
                }else{
                    adBlockSwitch.setChecked(true);
                }
                break;
            case R.id.ads_block_hint_bar:
                if(notifySwitch.isChecked()){
                    notifySwitch.setChecked(false);
                }else{
                    notifySwitch.setChecked(true);
                }
                break;
            case R.id.ads_block_stats_bar:

                // Confirming clears the stored count and sets the label to "0条" directly rather
                // than reading AdblockPrefs again.
                final CustomDialog dialog = new CustomDialog(this);
                dialog.show();
                dialog.setMessage("清空所有广告过滤统计吗？");
                dialog.setConfirmButtonBackground(R.drawable.btn_dialog_clearhistory);
                dialog.setConfirmText("清空");
                dialog.setConfirmTextColor(getResources().getColorStateList(R.color.dialog_clearhistory_text_clear));
                dialog.setOnConfirmClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        StatsReporter.report(new String[]{"adblock_calculate_clear"});
                        AdblockPrefs.resetInt("all_calculate");
                        mBlockStatsStatus.setText("0条");
                    }
                });

                break;
            default:
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Compares by identity, so only the two switches fetched in onCreate are handled and any
        // other button is ignored.
        if (buttonView == adBlockSwitch) {
            adBlockSwitch.setAnimationDuration(300);
            // 上报开关统计
            if (isChecked) {
                StatsReporter.report(new String[]{"adblock_open"});
            } else {
                StatsReporter.report(new String[]{"adblock_close"});
            }

            AdblockPrefs.setAdblockEnabled(isChecked);
            findViewById(R.id.sub_switch_layout).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            // adapter is null if this runs before initAdapter, as can happen when setting the
            // switch in onCreate fires the listener; otherwise every visible row is redrawn with
            // enabled or dimmed colours.
            if (adapter != null) adapter.notifyDataSetChanged();
        } else if (buttonView == notifySwitch) {
            notifySwitch.setAnimationDuration(300);
            AdblockPrefs.setNoticeEnabled(isChecked);
            if (isChecked) {
                StatsReporter.report(new String[]{"adblock_notify_open"});
            } else {
                StatsReporter.report(new String[]{"adblock_notify_close"});
            }
        }
    }

    /**
     * Stored as the row's tag so a recycled row skips the two findViewById lookups.
     */
    private static class ViewHolder {
        public TextView hostText;
        public TextView statusText;
    }

    static private class HostAdapter extends BaseAdapter {

        private MultiValueMap<String, Pair<String, String>> blockedHosts;
        private List<String> hostList;
        private Context context;

        HostAdapter(Context context, MultiValueMap<String, Pair<String, String>> blocked) {
            this.context = context;
            this.blockedHosts = blocked;
            // Copies the keys into a list so rows have fixed positions and can be removed one at a
            // time; order is the map's key order.
            this.hostList = new ArrayList<>(blocked.keySet());
        }

        @Override
        public int getCount() {
            return hostList.size();
        }

        @Override
        public Object getItem(int position) {
            return hostList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift after a removal and are not stable across changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.manual_ad_block_detail, null);
                holder.hostText = (TextView) convertView.findViewById(R.id.ad_block_host);
                holder.statusText = (TextView) convertView.findViewById(R.id.ad_block_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.hostText.setText(hostList.get(position));
            holder.statusText.setText("取消屏蔽");
            // The listener is replaced on every bind, so position always matches the row's current
            // slot. For example, with hosts [a, b, c], tapping row 1 removes b everywhere, and
            // after notifyDataSetChanged c is redrawn at position 1 with a listener for that
            // position.
            holder.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String host = hostList.get(position);
                    hostList.remove(position);
                    blockedHosts.removeValues(host);
                    AdBlockRuleDatabase.deleteByHost(host);
                    notifyDataSetChanged();
                }
            });
            // This must come after setOnClickListener, which makes the view clickable again; in
            // the other order, disabled rows would stay removable.
            if(AdblockPrefs.isAdblockEnabled()) {
                holder.statusText.setClickable(true);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.A01));
                holder.hostText.setTextColor(context.getResources().getColor(R.color.C010));
            }else{
                holder.statusText.setClickable(false);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.A01_80));
                holder.hostText.setTextColor(context.getResources().getColor(R.color.C040));
            }
            return convertView;
        }


    }
}
