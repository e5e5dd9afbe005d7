/*
 * Lets the user pick a city for the channel passed in the fragment arguments. It fetches the city
 * list over the network and puts an optional located city first. A tree adapter then shows the
 * nodes in a RecyclerView. The loading view shows progress and errors and doubles as a retry
 * button that calls loadCities again. A header label switches between the local and list labels as
 * the first visible row changes. Tapping a city saves it on a background thread, returns it to the
 * activity as "selectedCity" with RESULT_OK, and finishes the activity.
 */
package com.veltetor.module.news.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltetor.BaseFragment;
import com.veltetor.R;
import com.veltetor.module.news.channel.city.CityListApi;
import com.veltetor.module.news.channel.city.adapter.CityNodeAdapter;
import com.veltetor.module.news.channel.city.adapter.CityTreeAdapter;
import com.veltetor.module.news.channel.city.adapter.CityViewHolder;
import com.veltetor.module.news.channel.city.model.CityBean;
import com.veltetor.module.news.channel.city.model.CityNode;
import com.veltetor.module.news.channel.city.model.ICityNode;
import com.veltetor.module.news.channel.city.view.LoadingView;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.view.TitleBarLayout;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.okhttp.manager.callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道选择城市
 */
public class ChannelCityFragment extends BaseFragment implements View.OnClickListener, CityNodeAdapter.OnItemClickListener, CityTreeAdapter.OnExpandListener {
    private TitleBarLayout titleBar;
    private TextView stackBar;
    private RecyclerView cityRecyclerView;
    private LoadingView loadingView;

    private CityTreeAdapter cityAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Rebuilt on each successful load; the located city, when present, sits at index 0 and is
     * flagged as localed.
     */
    private List<CityNode> cityNodes = new ArrayList<>();
    private ChannelItem channelItem;
    private CityNode localCity; //定位城市
    /**
     * Set once a city is chosen and never reset, so later taps within this fragment instance are
     * ignored.
     */
    boolean citySelected = false;//防止重复选择城市

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments Bundle set by ChannelActivity; a missing channelItem yields null
        // here.
        channelItem = (ChannelItem) getArguments().getSerializable("channelItem");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.veltetor.R.layout.fragment_channel_city, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = (TitleBarLayout) view.findViewById(com.veltetor.R.id.titlebar);
        titleBar.setTitle(com.veltetor.R.string.news_channel_edit_citys);
        stackBar = (TextView) view.findViewById(com.veltetor.R.id.stack_bar);
        loadingView = (LoadingView) view.findViewById(com.veltetor.R.id.loading_view);
        loadingView.setOnClickListener(this);
        cityRecyclerView = (RecyclerView) view.findViewById(com.veltetor.R.id.city_recyclerview);
        layoutManager = new LinearLayoutManager(getContext());
        cityRecyclerView.setLayoutManager(layoutManager);
        cityRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Picks the label from the first visible row: the located city row shows the local
                // label, and any other row shows the list label.
                int firstPos = layoutManager.findFirstVisibleItemPosition();
                if (cityAdapter.getNode(firstPos).isLocaled()) {
                    stackBar.setText(R.string.news_channel_city_local_label);
                } else {
                    stackBar.setText(R.string.news_channel_city_list_label);
                }
            }
        });
        loadCities();
    }

    public void loadCities() {
        // With no network the error view is shown at once and no request is made; a click on that
        // view retries.
        boolean hasNetwork = NetworkUtils2.isNetworkAvailable(true);
        if (!hasNetwork) {
            loadingView.showError();
            return;
        }
        CityListApi.requestCityList(new HttpCallback<CityBean>() {
            @Override
            public void onStart(Request<CityBean, ? extends Request> request) {
                super.onStart(request);
                loadingView.show();
            }

            @Override
            public void onSuccess(Response<CityBean> response) {
                super.onSuccess(response);
                CityBean result = response.body();
                // The response can arrive after the fragment is detached, so every view update is
                // gated on isAdded.
                if (isAdded()) {
                    // Only stat 1 counts as success; a null body or any other stat shows the error
                    // view and leaves the list unchanged.
                    if (result == null || result.stat != 1) {
                        if (loadingView != null) {
                            loadingView.showError();
                        }
                        return;
                    }
                    // Clearing first keeps a retry from appending a second copy of the list.
                    cityNodes.clear();
                    if (result.location != null) { //定位城市信息
                        localCity = result.location;
                        localCity.setLocaled(true);
                        cityNodes.add(localCity);
                        // The located city will be row 0, so the header starts with the local
                        // label before any scroll.
                        stackBar.setText(R.string.news_channel_city_local_label);
                    }
                    cityNodes.addAll(result.data); //城市列表信息
                    // A fresh adapter is built per load with the channel item and this fragment;
                    // setting it on the RecyclerView replaces any earlier adapter.
                    cityAdapter = new CityTreeAdapter(channelItem, ChannelCityFragment.this);
                    cityAdapter.setNodes(cityNodes);
                    cityAdapter.setItemClickListener(ChannelCityFragment.this); //点击事件
                    if (cityRecyclerView != null) {
                        cityRecyclerView.setAdapter(cityAdapter);
                    }
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                }
            }

            @Override
            public void onError(Response<CityBean> response) {
                super.onError(response);
                if (isAdded()) {
                    if (loadingView != null) {
                        loadingView.showError();
                    }
                }
            }
        });
    }

    @Override
    public void onExpand(int position) {
    }

    @Override
    public void onItemClick(CityViewHolder viewHolder, ICityNode iCityNode, int position) {
        selectCity(iCityNode);
    }

    /**
     * Saves first, then marks the selection so that repeated taps before the activity closes are
     * ignored. A null node is still saved and still finishes the activity, but no result is set.
     */
    private void selectCity(ICityNode node) {
        if (!citySelected) {
            saveCity(node);
            citySelected = true;
            if (node != null) {
                Intent intent = new Intent();
                intent.putExtra("selectedCity", node);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
            getActivity().finish();
        }
    }

    /**
     * Runs ChannelManager.saveCity off the main thread without waiting for it, so the activity may
     * finish before the save completes.
     */
    private void saveCity(final ICityNode node) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                ChannelManager.saveCity(node); //保存当前城市信息
            }
        }.start();
    }

    /**
     * Only the loading view registers this listener, so any click here is a retry.
     */
    @Override
    public void onClick(View v) {
        loadCities();
    }
}
