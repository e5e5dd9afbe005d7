/*
 * Builds the Wi-Fi list screen. Seven adapters are created, and each is paired with a view handler
 * made for the same index. The pinned-header adapter drives the list view, and several handlers
 * are attached to the shared WifiController as state or connection listeners. Resuming starts a
 * scan when scanning is possible and otherwise reports check result -3; destroying the activity
 * destroys the controller.
 */
package com.raltara.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;

import com.qg.QgHandler;
import com.raltara.ui.view.AdapterFactory;
import com.raltara.ui.view.connectionview.WifiConnectionAdapter;
import com.raltara.ui.view.dialog.DialogFactory;
import com.raltara.ui.view.hint.WifiBannerAdapter;
import com.raltara.ui.view.hint.WifiNoneAdapter;
import com.raltara.ui.view.hint.WifiSwitchAdapter;
import com.raltara.ui.view.hint.WifiToastAdapter;
import com.raltara.ui.view.hint.WifiWaitingAdapter;
import com.raltara.ui.view.listview.PinnedHeaderListView;
import com.raltara.ui.view.listview.WifiPinnedHeaderAdapter;

import pelmelix.wifi.core.ActionCodes;
import pelmelix.wifi.core.BannerViewHandler;
import pelmelix.wifi.core.ConnectionViewHandler;
import pelmelix.wifi.core.NoneViewHandler;
import pelmelix.wifi.core.PinnedHeaderViewHandler;
import pelmelix.wifi.core.SwitchViewHandler;
import pelmelix.wifi.core.ToastViewHandler;
import pelmelix.wifi.core.ViewHandlerFactory;
import pelmelix.wifi.core.WaitingViewHandler;
import pelmelix.wifi.core.WifiActionReporter;
import pelmelix.wifi.core.WifiCapability;
import pelmelix.wifi.core.WifiController;

/**
 * Hosts the wifi list. Each adapter is paired with the presenter that ViewHandlerFactory creates for the same
 * integer index.
 */
public class WifiSDKUIActivity extends Activity implements AbsListView.OnScrollListener {
	AdapterFactory adapterFactory = new AdapterFactory();
	ViewHandlerFactory presenterFactory = new ViewHandlerFactory();
	WifiController wifiManager;
	PinnedHeaderListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 

		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResManager.layout("wifi_sdk_activity_main"));
		 // The back control in the layout just finishes the activity.
		 findViewById(ResManager.id("pelmelix_wifi_back")).setOnClickListener(new View.OnClickListener() {
		 	@Override
		 	public void onClick(View v) {
		 		finish();
		 	}
		 });
		 	// The same singleton that PELMELIXWifiManager obtains, so listeners added here sit on
		 	// the controller that manager drives.
		 	wifiManager = WifiController.getInstance();
		// The index given to createAdapter and presenterFactory.createHandler must match. The casts depend on
		// it, and a mismatch throws ClassCastException.
		WifiPinnedHeaderAdapter headerAdapter = (WifiPinnedHeaderAdapter) adapterFactory.createAdapter(this, 1);
		PinnedHeaderViewHandler headerPresenter = (PinnedHeaderViewHandler) presenterFactory.createHandler(1, headerAdapter);
		// The handler was built with the adapter and is now registered back on it, linking the
		// pair in both directions.
		headerAdapter.registerPresenter(headerPresenter);    //注册headerPresenter的ViewHandler数据

		WifiConnectionAdapter connectionAdapter = (WifiConnectionAdapter) adapterFactory.createAdapter(this, 0);
		ConnectionViewHandler connectionPresenter = (ConnectionViewHandler) presenterFactory.createHandler(0, connectionAdapter);
		connectionAdapter.registerPresenter(connectionPresenter);

		WifiNoneAdapter noneAdapter = (WifiNoneAdapter)adapterFactory.createAdapter(this, 2);
		NoneViewHandler nonePresenter = (NoneViewHandler) presenterFactory.createHandler(2, noneAdapter);
		noneAdapter.registerPresenter(nonePresenter);
		WifiWaitingAdapter waitingAdapter = (WifiWaitingAdapter) adapterFactory.createAdapter(this, 3);
		WaitingViewHandler waitingPresenter = (WaitingViewHandler) presenterFactory.createHandler(3, waitingAdapter);
		waitingAdapter.registerPresenter(waitingPresenter);
		
		WifiBannerAdapter bannerAdapter = (WifiBannerAdapter) adapterFactory.createAdapter(this, 4);
		BannerViewHandler bannerPresenter = (BannerViewHandler) presenterFactory.createHandler(4, bannerAdapter);

		bannerAdapter.registerPresenter(bannerPresenter);

		WifiToastAdapter toastAdapter = (WifiToastAdapter) adapterFactory.createAdapter(this, 5);
		ToastViewHandler toastPresenter = (ToastViewHandler) presenterFactory.createHandler(5, toastAdapter);
		toastAdapter.registerPresenter(toastPresenter);
                
                
                // Indices 0 to 6 are each used once, so a new pair needs an index that both
                // factories map to the matching types.
                WifiSwitchAdapter switchAdapter=(WifiSwitchAdapter)adapterFactory.createAdapter(this, 6);
                SwitchViewHandler SwitchPresenter = (SwitchViewHandler) presenterFactory.createHandler(6, switchAdapter);
		switchAdapter.registerPresenter(SwitchPresenter);

		listView = (PinnedHeaderListView) findViewById(ResManager
				.id("pelmelix_wifi_mylistview"));
		// Only the header adapter backs the list, and it also supplies the item click listener.
		listView.setAdapter(headerAdapter);
		// Inflated with the list as parent for its layout parameters but not attached; it is
		// handed to setPinnedHeaderView instead.
		listView.setPinnedHeaderView(LayoutInflater.from(this).inflate(
				ResManager.layout("wifi_sdk_list_view_pinned"), listView, false));
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(headerAdapter.wifiPinnedOnItemClickListener);
		// headerPresenter is registered as both listener types. The casts select which of them
		// is registered.
		wifiManager.addStateListener((WifiController.StateListener) headerPresenter);
		// State listeners get the scan-start, check-result and Wi-Fi enabled or disabled events;
		// connection callbacks get connection progress and outcomes.
		wifiManager.addStateListener(nonePresenter);
		wifiManager.addStateListener(waitingPresenter);
                wifiManager.addStateListener(SwitchPresenter);
		wifiManager.addConnectionCallback(connectionPresenter);
		wifiManager.addConnectionCallback((WifiController.ConnectionCallback) headerPresenter);
		wifiManager.addConnectionCallback(toastPresenter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity with DialogFactory on every resume, before any scan is started.
		DialogFactory.registerContext( this);
		adapterFactory.onResume(this);
		// Records an open-list action on every resume, not only on first creation.
		WifiActionReporter.saveActionData(ActionCodes.ACTION_OPEN_LIST);
		// Without scan capability no scan starts, and check result -3 is handed to the controller
		// instead.
		if (WifiCapability.canScan())
			wifiManager.start(true);
		else
			wifiManager.notifyCheckResult(-3);
	}

	@Override
	public void onScrollStateChanged(AbsListView scrollView, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Each scroll event hands the first visible position to the list's configureHeaderView.
		listView.configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroys the shared controller with true, while PELMELIXWifiManager.stopUpdateTask
		// passes false.
		wifiManager.destroy( true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so default back handling does not run here; the
		// handler receives this activity and 2.
		QgHandler.handleBackPressed(WifiSDKUIActivity.this, 2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
