package com.veltetor.webframe;

import android.content.Context;

import com.veltetor.search.suggest.TextSuggestion;
import com.veltetor.utils.RecentUrls;

/**
 * URLs typed into the address bar and opened go into the recent URLs.
 */
public class InputUrlRecorder {

	private static InputUrlRecorder instance;

	public static InputUrlRecorder getInstance(Context context) {
		if (instance == null) {
			instance = new InputUrlRecorder();
		}
		return instance;
	}

	public void record(TextSuggestion record) {
		if (record != null) {
			RecentUrls.addUrl(record.url);
		}
	}
}
