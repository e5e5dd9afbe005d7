/*
 * Builds and caches one view handler for each type index from 0 to 6. Each handler wraps the
 * adapter it is given, cast to the adapter class that its index expects. Only the creator passed
 * on the first call for an index is kept; later calls with that index return the cached handler
 * and ignore their creator.
 */
package pelmelix.wifi.core;

import com.raltara.ui.view.IAdapter;
import com.raltara.ui.view.connectionview.WifiConnectionAdapter;
import com.raltara.ui.view.hint.WifiBannerAdapter;
import com.raltara.ui.view.hint.WifiNoneAdapter;
import com.raltara.ui.view.hint.WifiSwitchAdapter;
import com.raltara.ui.view.hint.WifiToastAdapter;
import com.raltara.ui.view.hint.WifiWaitingAdapter;
import com.raltara.ui.view.listview.WifiPinnedHeaderAdapter;

/**
 *ViewHandlerFactory 工厂用于实现所有Wifi相关view和adpater的句柄配置，
 */
public class ViewHandlerFactory {
	/**
	 * One slot per handler type; a slot stays null until the first createHandler call for its
	 * index.
	 */
	private WifiViewHandler[] handlers = new WifiViewHandler[7];

	public WifiViewHandler createHandler(int type, IAdapter creator) {
		WifiViewHandler handler = null;
		// A type out of range, such as -1 or 7, skips all of this and returns null.
		if (type >= 0 && type < 7) {
			if (handlers[type] != null) {
				handler = handlers[type];
			} else {

				// A creator of the wrong adapter class for its type throws ClassCastException
				// during the cast, so the slot stays empty.
				switch (type) {
				case 0:
					handlers[type] = new ConnectionViewHandler(
							(WifiConnectionAdapter) creator);
					break;
				case 1:
					handlers[type] = new PinnedHeaderViewHandler(
							(WifiPinnedHeaderAdapter) creator);
					break;
				case 2:
					handlers[type] = new NoneViewHandler(
							(WifiNoneAdapter) creator);
					break;
				case 3:
					handlers[type] = new WaitingViewHandler(
							(WifiWaitingAdapter) creator);
					break;
				case 4:
					handlers[type] = new BannerViewHandler(
							(WifiBannerAdapter) creator);
					break;
				case 5:
					handlers[type] = new ToastViewHandler(
							(WifiToastAdapter) creator);
					break;
				case 6:
					handlers[type] = new SwitchViewHandler(
							(WifiSwitchAdapter) creator);
					break;
				}
				handler = handlers[type];
			}

		}

		return handler;
	}

}
