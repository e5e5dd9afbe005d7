/*
 * Backs an editable grid of navigation sites that the user can drag to reorder and tap to remove.
 * The adapter keeps the sites in an in-memory list and gives each a stable id at construction. It
 * implements DragAdapterCallback so a drag controller can move items and renumber their index
 * fields through moveItem and shiftRange. Removing a site writes to CommendSiteDao at once, while
 * reordering stays in memory until saveSites stores the indexes and broadcasts an update. The
 * changed flag records whether either kind of edit happened.
 */
package com.veltetor.homepages.navsitemanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.stats.StatsReporter;
import com.veltetor.commwebsite.CommendSiteBean;
import com.veltetor.homepages.NavSiteConverter;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.utils.ImageLoadUtil;
import com.veltetor.utils.RegexUtils;
import com.veltetor.widget.TextDrawableBuilder;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DragNavSiteGridAdapter extends BaseAdapter implements DragAdapterCallback {

    private ArrayList<NavSite> sites = new ArrayList<>();
    /**
     * Stable id per site, assigned once in constructor order (0, 1, 2, ...); entries stay in the
     * map when a site leaves the list.
     */
    private HashMap<NavSite, Integer> idMap = new HashMap<>();
    /**
     * Grid width in columns, reported to the drag controller through getColumnCount; the
     * constructor always replaces the default of 5.
     */
    private int columnCount = 5;
    private int nextId = 0;
    /**
     * Set by any reorder or removal and read through isChanged.
     */
    private boolean changed;
    private boolean nightMode;

    public DragNavSiteGridAdapter(List<NavSite> sites, int columnCount, boolean nightMode) {
        this.columnCount = columnCount;
        this.nightMode = nightMode;
        addSites(sites);
    }

    /**
     * Ids are assigned before the sites are appended, so the first site gets id 0.
     */
    private void addSites(List<NavSite> sites) {
        assignIds(sites);
        this.sites.addAll(sites);
    }

    /**
     * Stable ids let the grid keep each view tied to its site while items change position.
     */
    @Override
    public final boolean hasStableIds() {
        return true;
    }

    private void assignId(NavSite site) {
        idMap.put(site, nextId++);
    }

    private void assignIds(List<NavSite> sites) {
        if (sites == null) {
            return;
        }
        for (NavSite site : sites) {
            assignId(site);
        }
    }

    @Override
    public Object getItem(int position) {
        return getSiteOrNull(position);
    }

    /**
     * Looks up the id assigned at construction; positions outside 0 to idMap.size() - 1 give -1.
     */
    @Override
    public final long getItemId(int position) {
        long id = -1;
        if (position >= 0 && position < idMap.size()) {
            NavSite site = getSiteOrNull(position);
            id = idMap.get(site);
        }
        return id;
    }

    @Override
    public int getCount() {
        return sites == null ? 0 : sites.size();
    }

    /**
     * Returns null when position is past the end of the list.
     */
    public NavSite getSiteOrNull(int position) {
        return sites != null && sites.size() > position ? sites.get(position) : null;
    }

    /**
     * True only for an in-range site whose isLockedFromRemote flag is set.
     */
    @Override
    public boolean isSiteLocked(int position) {
        return position >= 0 && sites != null && sites.size() > position && sites.get(position).isLockedFromRemote();
    }

    @Override
    public NavSite getSite(int position) {
        return sites != null && position >= 0 && position < sites.size() ?
                sites.get(position) : null;
    }

    /**
     * Moves the site at firstPosition to secondPosition through DragUtils.move and redraws; a
     * target at or past the count is ignored. Index fields are not renumbered here; shiftRange
     * does that.
     */
    @Override
    public void moveItem(int firstPosition, int secondPosition) {
        if (secondPosition < getCount()) {
            DragUtils.move(sites, firstPosition, secondPosition);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Renumbers the index field of the sites between the two positions, both ends included. For
     * positions 5 and 3 it takes the sites at positions 3 to 5; positions out of range leave an
     * empty list, which updateIndexes ignores.
     */
    @Override
    public void shiftRange(int startPosition, int targetPosition) {
        if (startPosition >= 0 && targetPosition >= 0 && startPosition != targetPosition) {
            if (sites != null) {
                List<NavSite> mutSites = new ArrayList<>();
                if (sites.size() > startPosition && sites.size() > targetPosition) {
                    if (startPosition < targetPosition) {
                        // subList shares its elements with sites, so index changes made through it
                        // land on the adapter's own NavSite objects.
                        mutSites = sites.subList(startPosition, targetPosition + 1);
                    } else {
                        mutSites = sites.subList(targetPosition, startPosition + 1);
                    }
                }

                // A start after the target selects the branch in which the first element takes the
                // second one's index.
                boolean intoBottomList = startPosition > targetPosition;
                updateIndexes(mutSites, intoBottomList);
            }
        }
    }


    /**
     * Stores the current index of every site through CommendSiteDao.updateIndexes, matched by row
     * id, then broadcasts ACTION_ADD_A_QUICK_LINK with action "update". An empty list writes and
     * sends nothing.
     */
    public void saveSites() {
        if (sites == null || sites.size() == 0) {
            return;
        }
        List<CommendSiteBean> siteBeans = NavSiteConverter.toCommendSites(sites);
        CommendSiteDao.getInstance().updateIndexes(siteBeans);

        Intent intent = new Intent();
        intent.putExtra("action", "update");
        intent.setAction("com.veltetor.ACTION_ADD_A_QUICK_LINK");
        AppContext.getApplication().sendBroadcast(intent);
    }

    /**
     * With intoBottomList the first element takes the second's index and the rest move up by one,
     * so indexes [5, 3, 4] become [3, 4, 5]. Otherwise the last element takes the second-to-last's
     * index and the others move down, so [4, 5, 3] become [3, 4, 5]. Both branches need at least
     * two elements, which shiftRange's inclusive range of two distinct positions provides.
     */
    private void updateIndexes(List<NavSite> sites, boolean intoBottomList) {
        if (sites == null || sites.size() == 0) {
            return;
        }
        changed = true;
        if (intoBottomList) {
            sites.get(0).index = sites.get(1).index;
            for (int i = 1; i < sites.size(); i++) {
                NavSite site = sites.get(i);
                site.index = site.index + 1;
            }
        } else {
            sites.get(sites.size() - 1).index = sites.get(sites.size() - 2).index;
            for (int i = 0; i < sites.size() - 1; i++) {
                NavSite site = sites.get(i);
                site.index = site.index - 1;
            }
        }

        for (NavSite site : this.sites) {
            for (NavSite siteRemote : sites) {
                if (!TextUtils.isEmpty(site.id)) {
                    if (TextUtils.equals(site.id, siteRemote.id)) {
                        site = siteRemote;
                    }
                } else if (TextUtils.equals(site.title, siteRemote.title)) {
                    site = siteRemote;
                }
            }
        }

        notifyDataSetChanged();
        StatsReporter.onEvent(new String[]{"recommendpic_move"});
    }

    /**
     * Reuses the row view through the holder kept in its tag, then fills the title, text colour,
     * remove-button visibility and icon for the site at position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DragNavSiteViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(AppContext.getApplication()).inflate(R.layout.home_drag_item_grid, null);
            holder = new DragNavSiteViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DragNavSiteViewHolder) convertView.getTag();
        }

        NavSite site = getSiteOrNull(position);
        if (site != null) {
            // Punctuation is stripped for display, and if nothing remains the raw title is shown
            // instead. Both go through Html.fromHtml, so markup and entities in titles are
            // rendered.
            String stripTitle = RegexUtils.stripPunctuation(site.title);
            if (TextUtils.isEmpty(stripTitle)) {
                holder.titleText.setText(Html.fromHtml(site.title));
            } else {
                holder.titleText.setText(Html.fromHtml(stripTitle));
            }
            if (nightMode) {
                holder.titleText.setTextColor(AppContext.getApplication().getResources().getColor(R.color.wbs_recommend_text_color_night));
            } else {
                holder.titleText.setTextColor(AppContext.getApplication().getResources().getColor(R.color.wbs_recommend_text_color));
            }

            // Sites with isDelAbled 0 get no remove button.
            if (site.isDelAbled == 0) {
                holder.removeImg.setVisibility(View.GONE);
            } else {
                holder.removeImg.setVisibility(View.VISIBLE);
            }
            loadIcon(holder.image, site.iconUrl, site.title);
        }
        setRemoveListener(holder.removeImg, site);
        return convertView;
    }

    /**
     * Tapping remove marks the adapter changed and writes to the database at once. A user-added
     * site's row is deleted; any other site goes to CommendSiteDao.update, which hides a deletable
     * preset rather than deleting it. The site then leaves the in-memory list.
     */
    private void setRemoveListener(ImageView iv, final NavSite site) {
        if (iv != null && site != null){
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 被删除的网址保存进数据库
                    changed = true;
                    if (site.isAddedByUser()) {
                        CommendSiteDao.getInstance().delete(NavSiteConverter.toCommendSite(site));
                    } else {
                        CommendSiteDao.getInstance().update(NavSiteConverter.toCommendSite(site));
                    }
                    sites.remove(site);
                    notifyDataSetChanged();
                    StatsReporter.onEvent(new String[]{"recommendpic_deleate"});
                }
            });
        }
    }

    /**
     * Tries a bundled bitmap from the navsite assets folder first, then a network load with a
     * placeholder background, then the default image on error. An empty url or "default.png"
     * instead draws a rounded tile with the upper-cased first character of the
     * punctuation-stripped title, or the default image when that stripped title is empty.
     */
    private void loadIcon(final ImageView view,  final String iconUrl,  String title) {
        if (view != null) {
            if (!TextUtils.isEmpty(iconUrl) && !iconUrl.equals("default.png")) {
                Bitmap bitmap = ImageLoadUtil.getInstance(AppContext.getApplication()).loadAssetBitmap(AppContext.getApplication(), "navsite", iconUrl);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else {
                    ImageLoadUtil.getInstance(AppContext.getApplication()).displayHighQuality(iconUrl, view,
                            getIconBackground(), new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            // The add-button icon URL is left as it is on failure rather than
                            // swapped for the default image.
                            if (!TextUtils.equals(iconUrl, "http://app.example/mobile_data/images/hotsites/nav_site_icon_add.png")) {
                                view.setImageResource(R.drawable.hot_navsite_default_img);
                            }
                        }
                    });
                }
            } else {
                String stripTitle = RegexUtils.stripPunctuation(title);
                if (TextUtils.isEmpty(stripTitle)) {
                    view.setImageResource(R.drawable.hot_navsite_default_img);
                } else {
                    Drawable drawable = TextDrawableBuilder.builder()
                            .beginConfig()
                            .useFont(Typeface.DEFAULT)
                            .fontSize(AppContext.getApplication().getResources().getDimensionPixelSize(R.dimen.F013))
                            .bold()
                            .toUpperCase()
                            .endConfig()
                            .buildRoundRect(
                                    String.valueOf(stripTitle.charAt(0)),
                                    AppContext.getApplication().getResources().getColor(R.color.E01),
                                    AppContext.getApplication().getResources().getDimensionPixelSize(R.dimen.nav_site_icon_radius)
                            );
                    view.setImageDrawable(drawable);
                }
            }
        }
    }

    private int getIconBackground() {
        return R.drawable.rect_corner2_bg;
    }

    /**
     * True after any reorder or removal since construction.
     */
    public boolean isChanged() {
        return changed;
    }


    /**
     * Holds the three child views that ButterKnife binds from home_drag_item_grid; it is stored as
     * the row view's tag.
     */
    static class DragNavSiteViewHolder {
        @Bind(R.id.nav_site_img)
        ImageView image;
        @Bind(R.id.nav_site_title)
        TextView titleText;
        @Bind(R.id.nav_site_remove_btn)
        ImageView removeImg;


        DragNavSiteViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
