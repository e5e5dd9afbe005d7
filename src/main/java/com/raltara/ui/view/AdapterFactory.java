/*
 * Lazily creates and caches one adapter per view type, indexed by the type number, and forwards
 * the screen's resume to every adapter created so far. Repeated calls for a type return the same
 * instance, so a presenter registered on it stays attached.
 */
package com.raltara.ui.view;

import android.app.Activity;
import android.content.Context;

import com.raltara.ui.view.connectionview.WifiConnectionAdapter;
import com.raltara.ui.view.hint.WifiBannerAdapter;
import com.raltara.ui.view.hint.WifiNoneAdapter;
import com.raltara.ui.view.hint.WifiSwitchAdapter;
import com.raltara.ui.view.hint.WifiToastAdapter;
import com.raltara.ui.view.hint.WifiWaitingAdapter;
import com.raltara.ui.view.listview.WifiPinnedHeaderAdapter;

/**
 * Types match ViewHandlerFactory: 0 connection state, 1 list, 2 no Wi-Fi, 3 waiting, 4 banner, 5
 * toast, 6 Wi-Fi switch. Each is created once.
 */
public class AdapterFactory {
	/**
	 * Sized to the seven types; a slot stays null until its type is first requested.
	 */
	private IAdapter[] adapters = new IAdapter[7];

	public IAdapter createAdapter(Context context, int type) {
		// Out-of-range types such as -1 or 7 return null instead of raising an index error.
		if (type < 0 || type >= adapters.length) {
			return null;
		}
		// The context is used only on first creation; later calls with another context get the
		// cached adapter.
		if (adapters[type] == null) {
			switch (type) {
			case 0:
				adapters[type] = new WifiConnectionAdapter(context);
				break;
			case 1:
				adapters[type] = new WifiPinnedHeaderAdapter(context);
				break;
			case 2:
				adapters[type] = new WifiNoneAdapter(context);
				break;
			case 3:
				adapters[type] = new WifiWaitingAdapter(context);
				break;
			case 4:
				adapters[type] = new WifiBannerAdapter(context);
				break;
			case 5:
				adapters[type] = new WifiToastAdapter(context);
				break;
			case 6:
				adapters[type] = new WifiSwitchAdapter(context);
				break;
			}
		}
		return adapters[type];
	}

	public void onResume(Activity activity) {
		// Slots never requested are skipped by the null check.
		for (IAdapter adapter : adapters) {
			if (adapter != null) {
				adapter.onResume(activity);
			}
		}
	}
}
