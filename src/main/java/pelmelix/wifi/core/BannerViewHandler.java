package pelmelix.wifi.core;

import com.raltara.ui.view.hint.WifiBannerAdapter;

/**
 * 横幅位的句柄；横幅内容由宿主的 ExternalInterface 提供，没有时不显示
 */
public class BannerViewHandler implements WifiViewHandler {
	private final WifiBannerAdapter adapter;

	public BannerViewHandler(WifiBannerAdapter adapter) {
		this.adapter = adapter;
	}
}
