/*
 * Feeds a sectioned Wi-Fi list to PinnedHeaderListView. rows holds section titles and WifiEntry
 * objects in display order and is rebuilt on the main thread each time setWifiList gets a new
 * scan. Entries with score above zero form the first section and the rest the second, each
 * strongest signal first. The same rows answer the pinned-header queries, and a click on a network
 * connects at once or first asks for a password through DialogFactory.
 */
package com.raltara.ui.view.listview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltara.ui.ResManager;
import com.raltara.ui.view.IAdapter;
import com.raltara.ui.view.dialog.DialogFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pelmelix.bg.module.wificonnect.WifiEntry;
import pelmelix.wifi.core.PinnedHeaderViewHandler;

/**
 * Networks that can be joined directly come first, then those that need a password; each group has
 * a header and is sorted by signal strength. Header rows and the pinned header both use
 * wifi_sdk_list_view_pinned.
 */
public class WifiPinnedHeaderAdapter extends BaseAdapter implements IAdapter,
		PinnedHeaderListView.PinnedHeaderAdapter {
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A String is a header row, a WifiEntry a network row; it is changed only inside runnables
	 * posted to the main thread.
	 */
	private final List<Object> rows = new ArrayList<Object>();
	/**
	 * Compared with each entry's SSID in getView to mark that network as connected.
	 */
	private String connectedSsid;
	private PinnedHeaderViewHandler presenter;

	/**
	 * Public so the host can set it on the list view; header rows and clicks before
	 * registerPresenter are ignored.
	 */
	public AdapterView.OnItemClickListener wifiPinnedOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object row = getItem(position);
			if (!(row instanceof WifiEntry) || presenter == null) {
				return;
			}
			final WifiEntry entry = (WifiEntry) row;
			// Same score test as the sections: networks in the first section connect with an empty
			// password.
			if (entry.score > 0) {
				presenter.connect(entry, "");
			} else {
				DialogFactory.showPasswordDialog(entry.ssid, new DialogFactory.OnPasswordListener() {
					@Override
					public void onPassword(String password) {
						presenter.connect(entry, password);
					}
				});
			}
		}
	};

	public WifiPinnedHeaderAdapter(Context context) {
		this.context = context;
	}

	public void registerPresenter(PinnedHeaderViewHandler presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onResume(Activity activity) {
		notifyDataSetChanged();
	}

	/** May be called from a background thread; the list updates on the main thread. */
	public void setWifiList(List<WifiEntry> list) {
		// Copied so sorting leaves the caller's list alone and the posted runnable works on a
		// fixed snapshot.
		final List<WifiEntry> sorted = new ArrayList<WifiEntry>(list);
		Collections.sort(sorted, new Comparator<WifiEntry>() {
			@Override
			public int compare(WifiEntry a, WifiEntry b) {
				// Descending by level: -40 sorts before -70.
				return b.level - a.level;
			}
		});
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				rows.clear();
				// First section before the second; a section with no entries adds no header row.
				addSection(sorted, true, "pelmelix_wifi_section_free");
				addSection(sorted, false, "pelmelix_wifi_section_locked");
				notifyDataSetChanged();
			}
		});
	}

	private void addSection(List<WifiEntry> list, boolean free, String title) {
		boolean added = false;
		for (WifiEntry entry : list) {
			// The two calls use opposite values of free, so each entry lands in exactly one
			// section.
			if ((entry.score > 0) == free) {
				if (!added) {
					rows.add(context.getString(ResManager.string(title)));
					added = true;
				}
				rows.add(entry);
			}
		}
	}

	public void setConnectedSsid(final String ssid) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				connectedSsid = ssid;
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= 0 && position < rows.size() ? rows.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// 0 for header rows and 1 for networks, so a recycled view always comes from the matching
		// layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) instanceof String ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked.
		return getItemViewType(position) == 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = rows.get(position);
		if (row instanceof String) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						ResManager.layout("wifi_sdk_list_view_pinned"), parent, false);
			}
			titleOf(convertView).setText((String) row);
			return convertView;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}
		WifiEntry entry = (WifiEntry) row;
		((TextView) convertView.findViewById(android.R.id.text1)).setText(entry.ssid);
		// The connected network shows the connected string; others show their level in dBm with a
		// marker appended when safeType is above zero.
		String state = entry.ssid.equals(connectedSsid)
				? context.getString(ResManager.string("pelmelix_wifi_connected"), entry.ssid)
				: entry.level + " dBm" + (entry.safeType > 0 ? " \uD83D\uDD12" : "");
		((TextView) convertView.findViewById(android.R.id.text2)).setText(state);
		return convertView;
	}

	private static TextView titleOf(View view) {
		// The header layout may be a bare TextView or contain android.R.id.text1.
		return view instanceof TextView ? (TextView) view
				: (TextView) view.findViewById(android.R.id.text1);
	}

	private String sectionOf(int position) {
		// Walks back from position, clamped to the last row, to the nearest header; an empty list
		// gives null.
		for (int i = Math.min(position, rows.size() - 1); i >= 0; i--) {
			if (rows.get(i) instanceof String) {
				return (String) rows.get(i);
			}
		}
		return null;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Out-of-range positions, including any position in an empty list, hide the pinned header.
		if (position < 0 || position >= rows.size()) {
			return PINNED_HEADER_GONE;
		}
		// When the next row starts a new section, that header pushes the current one up.
		if (position + 1 < rows.size() && rows.get(position + 1) instanceof String) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position) {
		TextView title = titleOf(header);
		if (title != null) {
			title.setText(sectionOf(position));
		}
	}
}
