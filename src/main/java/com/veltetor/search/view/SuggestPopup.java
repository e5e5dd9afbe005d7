/*
 * Shows and hides a view already in the page instead of a PopupWindow. show makes contentView
 * visible and turns the triangle icon 180 degrees, and dismiss hides the view and resets the icon.
 * The grid's adapter is built over the list from SearchEngineManager.loadEngines, so a position
 * maps to that list's entry. The caller's item listener can read the SearchEngineBO through the
 * parent's getItemAtPosition. Choosing an engine does not close the picker here; the listener has
 * to call dismiss itself.
 */
package com.veltetor.search.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.search.searchengine.model.SearchEngineBO;
import com.veltetor.utils.ImageLoadUtil;

import java.util.List;

/**
 * Search engine picker: expands the engine list inside the URL entry page; items are SearchEngineBO.
 */
public class SuggestPopup {

    private final Activity activity;
    private final View contentView;
    private final ImageView triangleIcon;
    /**
     * Null when contentView has no search_engine_grid; show and dismiss still work, but no engines
     * are listed.
     */
    private AbsListView engineGrid;

    public SuggestPopup(Activity activity, View contentView, AdapterView.OnItemClickListener listener, ImageView triangleIcon) {
        this.activity = activity;
        this.contentView = contentView;
        this.triangleIcon = triangleIcon;
        if (contentView != null) {
            engineGrid = (AbsListView) contentView.findViewById(R.id.search_engine_grid);
            if (engineGrid != null) {
                engineGrid.setAdapter(new EngineAdapter(SearchEngineManager.loadEngines()));
                engineGrid.setOnItemClickListener(listener);
            }
            // A tap outside the list closes it
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public void show() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (triangleIcon != null) {
            // 180 points the arrow the other way while the list is open; dismiss puts it back to
            // 0.
            triangleIcon.setRotation(180);
        }
    }

    public void dismiss() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (triangleIcon != null) {
            triangleIcon.setRotation(0);
        }
    }

    public boolean isShowing() {
        // GONE and INVISIBLE both count as not showing.
        return contentView != null && contentView.getVisibility() == View.VISIBLE;
    }

    private class EngineAdapter extends BaseAdapter {

        /**
         * The shared list from loadEngines, held by reference, not a copy.
         */
        private final List<SearchEngineBO> engines;

        EngineAdapter(List<SearchEngineBO> engines) {
            this.engines = engines;
        }

        @Override
        public int getCount() {
            return engines.size();
        }

        @Override
        public Object getItem(int position) {
            return engines.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which is enough for a list that does not change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only views made below are recycled here, so child 0 is always the icon and child 1
            // the name.
            LinearLayout item = (LinearLayout) convertView;
            if (item == null) {
                item = new LinearLayout(activity);
                item.setOrientation(LinearLayout.VERTICAL);
                item.setGravity(Gravity.CENTER);
                // Padding is a quarter of the icon size: a 48px icon gives 12px on each side.
                int padding = activity.getResources().getDimensionPixelSize(R.dimen.urlenter_item_icon_size) / 4;
                item.setPadding(padding, padding, padding, padding);
                int size = activity.getResources().getDimensionPixelSize(R.dimen.urlenter_item_icon_size);
                item.addView(new ImageView(activity), new LinearLayout.LayoutParams(size, size));
                TextView name = new TextView(activity);
                name.setGravity(Gravity.CENTER);
                name.setTextColor(activity.getResources().getColor(R.color.C010));
                item.addView(name);
            }
            SearchEngineBO engine = engines.get(position);
            ImageView icon = (ImageView) item.getChildAt(0);
            // The built-in engines find their drawable by img. Any other img is handed to the
            // image loader as a URL, with default_icon as the placeholder.
            Integer res = SearchEngineManager.getEngineIcons().get(engine.img);
            if (res != null) {
                ImageLoadUtil.getInstance(activity).displayResourceWithPlaceholder(res, icon, R.drawable.default_icon);
            } else {
                ImageLoadUtil.getInstance(activity).displayWithPlaceholder(engine.img, icon, R.drawable.default_icon);
            }
            ((TextView) item.getChildAt(1)).setText(engine.name);
            return item;
        }
    }
}
