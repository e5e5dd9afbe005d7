package pelmelix.wifi.core;

import com.raltara.ui.view.hint.WifiBannerAdapter;

/**
 * The banner comes from the host's ExternalInterface; without one nothing shows.
 */
public class BannerViewHandler implements WifiViewHandler {
	private final WifiBannerAdapter adapter;

	public BannerViewHandler(WifiBannerAdapter adapter) {
		this.adapter = adapter;
	}
}
