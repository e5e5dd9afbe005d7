/*
 * Base fragment that takes its host activity as a QuickLinksListener when attached, so subclasses
 * can hand a chosen title and link up to it; item clicks do nothing here.
 */
package com.veltetor.commwebsite;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

public class QuickLinksBaseFrament extends Fragment implements AdapterView.OnItemClickListener {
	public QuickLinksListener listener;

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host activity does not implement
		// QuickLinksListener.
		this.listener = (QuickLinksListener) activity;
		super.onAttach(activity);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public interface QuickLinksListener {
		public void addQuickLinks(String title, String link);
	}
}
