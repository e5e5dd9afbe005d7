/*
 * Backs a suggestion drop-down list: a SuggestFilter delivers results through setSearchResult, the
 * adapter copies them into items, and getView binds each row, highlighting the current query in
 * titles and URL subtitles. Rows come in two view types, ordinary and recommended (type 7), each
 * inflated from its own layout and recycled through a ViewHolder. The night-mode flag picks
 * between fixed night colours and the day look captured from each freshly inflated row. Clicks on
 * a row's action icon or confirm area are routed back to the SearchEngine using the Suggestion
 * stored as the view's tag. Calling setQuery before results arrive lets highlighting use the new
 * query.
 */
package com.veltetor.search.suggest;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.search.searchengine.SearchEngine;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.ImageLoadUtil;
import com.veltetor.utils.NumberParser;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.webframe.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuggestAdapter extends BaseAdapter implements View.OnClickListener, Filterable {

    /**
     * Backing list, replaced wholesale by setSearchResult and setItems; getCount may show fewer
     * rows than it holds.
     */
    public List<Suggestion> items = new ArrayList<Suggestion>();
    protected Context context;
    protected LayoutInflater inflater;
    public SuggestFilter suggestFilter;

    public SearchEngine searchEngine;
    /**
     * Literal, case-insensitive matcher for the query; rebuilt by setQuery and lazily in
     * bindItemViews if still null.
     */
    public Pattern highlightPattern;
    /**
     * Scratch span text reused by bindItemViews for the title and then the subtitle of each bound
     * row.
     */
    private SpannableString highlightText;
    protected boolean nightMode;
    private CharSequence query;

    private OnRefreshListener refreshListener;
    public int maxLinesPortrait;
    public int maxLinesLandscape;
    public boolean landscape;
    public boolean recommendEnabled;
    /**
     * Pixel size used to resize remotely loaded icons for type 7 rows.
     */
    protected int iconSize = 0;

    public interface OnRefreshListener {
        /**
         * Receives the full number of results, not the clamped row count.
         */
        void onRefreshData(int count);
    }

    @Override
    public Object getItem(int position) {
        return getSuggestion(position);
    }

    /**
     * Row limits and icon size are read from resources once here, and the night flag is taken from
     * the global settings.
     */
    public SuggestAdapter(Context context, SearchEngine searchEngine) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.searchEngine = searchEngine;
        maxLinesPortrait = this.context.getResources().getInteger(R.integer.max_suggest_lines_portrait);
        maxLinesLandscape = this.context.getResources().getInteger(R.integer.max_suggest_lines_landscape);

        iconSize = this.context.getResources().getDimensionPixelOffset(R.dimen.urlenter_item_icon_size);
        suggestFilter = new SuggestFilter(this);
        refreshNightMode();
    }

    /**
     * Falls back to day mode when the settings singleton is not available.
     */
    protected void refreshNightMode() {
        if (BrowserSettings.getInstance() != null)
            nightMode = BrowserSettings.getInstance().isNightMode();
        else {
            nightMode = false;
        }
    }

    public void setQuery(CharSequence query) {
        this.query = query;
        // A null query compiles as the empty string, so highlightPattern is never left null by
        // this path.
        compilePattern(this.query != null ? this.query.toString() : "");
    }

    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public CharSequence getQuery() {
        return query;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        // Notifying makes visible rows rebind, so their colours switch to the new mode.
        notifyDataSetChanged();
    }

    /**
     * Limits a count to the orientation's row cap; e.g. 8 results with maxLinesPortrait 5 in
     * portrait gives 5.
     */
    public int clampLines(int count) {
        return Math.min(landscape ? maxLinesLandscape : maxLinesPortrait, count);
    }

    /**
     * Call this when new suggestion search completed
     */
    public void setSearchResult(SuggestFilter.SuggestResults results) {
        // A null result leaves the current list and display untouched.
        if (results != null) {
            items.clear();
            items.addAll(results.items);
            // The listener is told the full result count before the list view refreshes.
            if (refreshListener != null)
                refreshListener.onRefreshData(items.size());
            notifyDataSetChanged();
        }
    }

    public void setItems(List<TextSuggestion> items) {
        // Unlike setSearchResult, this path does not notify the refresh listener.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public Context getContext() {
        return this.context;
    }


    private void compilePattern(String query) {
        try {
            // Pattern.quote makes regex characters in the query match literally, so "a.b" only
            // matches the text "a.b".
            highlightPattern = Pattern.compile(Pattern.quote(query), Pattern.UNICODE_CASE
                    | Pattern.CASE_INSENSITIVE);
        } catch (Exception e) {
            // On failure the empty pattern is used; highlighting is still gated on a non-blank
            // query.
            highlightPattern = Pattern.compile("");
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Suggestion bound by bindItemViews to the action icon or confirm layout.
        Suggestion item = (Suggestion) v.getTag();
        switch (v.getId()) {
            case R.id.icon2:
                if (item != null && searchEngine != null) {
                    // type 7: recommended item
                    if (item.getType() == 7) {
                        // Recommended items search by keyword; others by their search text.
                        searchEngine.onSearch(item.getKeyword());
                    } else {
                        searchEngine.onSearch(item.getSearchText());
                    }
                }
                break;
            case R.id.urlenter_confirm_layout:
                if (item != null && searchEngine != null) {
                    searchEngine.onClickConfirmBtn((TextSuggestion) item);
                }
                break;
        }
    }

    @Override
    public Filter getFilter() {
        return suggestFilter;
    }

    @Override
    public int getCount() {
        // The list view never asks for more rows than the orientation's cap.
        return clampLines(items.size());
    }

    public Suggestion getSuggestion(int position) {
        // Out-of-range positions yield null, which getView shows as a hidden row.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemType can return, or recycled rows would get the wrong
        // layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Suggestion item = getSuggestion(position);
        return getItemType(item);
    }

    public int getItemType(Suggestion item) {
        int itemType = 0;
        if (item != null && item.getType() == 7) {
            // Type 7 rows use the recommend layout; everything else, including null, uses view
            // type 0.
            itemType = 1;
        }
        return itemType;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int itemType = getItemViewType(position);
        ViewHolder holder;
        // A new holder is built only on fresh inflation; recycled views reuse the holder stored in
        // their tag.
        if (convertView == null) {
            holder = new ViewHolder();

            if (itemType == 0) {
                convertView = inflater.inflate(R.layout.suggestion_item, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.suggestion_recommend_item, parent, false);
                // Only the recommend layout has the second description and the confirm button, so
                // these stay null for ordinary rows.
                holder.desc2 = (TextView) convertView.findViewById(R.id.desc2);
                holder.confirmButton = (TextView) convertView.findViewById(R.id.urlenter_confirm_btn);
                holder.confirmLayout = convertView.findViewById(R.id.urlenter_confirm_layout);
            }
            holder.wholeLayout = convertView.findViewById(R.id.whole_tab_layout);

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);

            holder.mainIcon = (ImageView) convertView.findViewById(R.id.icon1);
            holder.actionIcon = (ImageView) convertView.findViewById(R.id.icon2);
            holder.appLabel = (TextView) convertView.findViewById(R.id.applabel);
            holder.divider = convertView.findViewById(R.id.urlenter_list_divider);
            // Must run here, before any night colours are applied, so the captured look is the
            // layout's own day look.
            saveDayLook(holder);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Suggestion item = getSuggestion(position);
        if (item == null) {
            // Keeps the view in place but collapses it when no suggestion backs the position.
            holder.wholeLayout.setVisibility(View.GONE);
        } else {
            holder.wholeLayout.setVisibility(View.VISIBLE);

            bindItemViews(holder, item, nightMode);
            bindIcon(holder, item);

            // Night colours are set explicitly on each bind; the day branch restores what
            // saveDayLook captured, since a recycled row may still carry night colours.
            if (nightMode) {
                if (holder.wholeLayout != null)
                    holder.wholeLayout.setBackgroundResource(R.drawable.urlenter_listitem_night_color);
                if (holder.title != null && context != null)
                    holder.title.setTextColor(context.getResources().getColor(R.color.search_text_color_night));
                if (holder.desc != null && context != null)
                    holder.desc.setTextColor(context.getResources().getColor(R.color.search_text_sub_color_night));
                if (holder.actionIcon != null && context != null)
                    holder.actionIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.list_leave_btn_night));
                if (holder.divider != null && context != null)
                    holder.divider.setBackgroundColor(context.getResources().getColor(R.color.urlenter_list_divider_color_n));
            } else {
                applyDayLook(holder);
            }
        }


        return convertView;
    }

    /**
     * Keeps the look the row's layout gives it in day mode, so that applyDayLook can restore it
     * after the night colours were set on a recycled row.
     */
    protected void saveDayLook(ViewHolder holder) {
        if (holder.wholeLayout != null)
            holder.dayBackground = holder.wholeLayout.getBackground();
        if (holder.title != null)
            holder.dayTitleColors = holder.title.getTextColors();
        if (holder.desc != null)
            holder.dayDescColors = holder.desc.getTextColors();
        if (holder.actionIcon != null)
            holder.dayActionIcon = holder.actionIcon.getDrawable();
        if (holder.divider != null)
            holder.dayDividerBackground = holder.divider.getBackground();
    }

    /**
     * Null text colour lists are skipped, while drawables are restored even if null, matching what
     * the layout originally had.
     */
    protected void applyDayLook(ViewHolder holder) {
        if (holder.wholeLayout != null)
            holder.wholeLayout.setBackgroundDrawable(holder.dayBackground);
        if (holder.title != null && holder.dayTitleColors != null)
            holder.title.setTextColor(holder.dayTitleColors);
        if (holder.desc != null && holder.dayDescColors != null)
            holder.desc.setTextColor(holder.dayDescColors);
        if (holder.actionIcon != null)
            holder.actionIcon.setImageDrawable(holder.dayActionIcon);
        if (holder.divider != null)
            holder.divider.setBackgroundDrawable(holder.dayDividerBackground);
    }

    /**
     * Builds the title with the query's first match highlighted, fills the subtitle, label, second
     * description and confirm button, and wires the click targets; nothing is done for items with
     * an empty title.
     */
    protected void bindItemViews(ViewHolder holder, Suggestion item, boolean nightMode) {
        if (item != null && !TextUtils.isEmpty(item.getTitle()) && holder != null) {
            highlightText = new SpannableString(item.getTitle());

            /**
             *必须存在query参数
             */
            if (highlightPattern == null) {
                // Covers an adapter that was never given a query via setQuery.
                compilePattern(query != null ? query.toString() : "");
            }

            Matcher matcher = highlightPattern.matcher(highlightText);
            if (holder.actionIcon != null) {
                // The adapter itself handles the click, reading the item back from the tag in
                // onClick.
                holder.actionIcon.setOnClickListener(this);
                holder.actionIcon.setTag(item);


                // Titles not starting with the search prefix string get the first case-insensitive
                // match of the query coloured, and their action icon stays clickable.
                if (!item.getTitle().startsWith(context.getString(R.string.suggest_search_pre))) {
                    if (!TextUtils.isEmpty(query)
                            && query.toString().trim().length() > 0) {
                        // Only the first match is highlighted; e.g. query "ab" in "Abcab" colours
                        // "Ab" at 0 to 2.
                        if (matcher.find()) {
                            int start = matcher.start();
                            int end = matcher.end();
                            highlightText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.A01)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    holder.actionIcon.setClickable(true);
                } else if (item.getTitle().endsWith(context.getString(R.string.suggest_search_postfix))) {
                    // 高亮“搜索关键字”中的关键字
                    if (!TextUtils.isEmpty(query)
                            && query.toString().trim().length() > 0) {

                        int startIndex = item.getTitle().indexOf("“", 0);
                        int endIndex = item.getTitle().lastIndexOf("”");

                        // Colours the text between the first opening and last closing curly quote;
                        // e.g. quotes at 3 and 8 give a span from 4 to 8, and an opening quote at
                        // index 0 or 1 gives no span.
                        if (endIndex > startIndex && startIndex > 1) {

                            highlightText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.A01)), startIndex + 1, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                    }

                    // These prefixed search rows do not respond to taps on the action icon.
                    holder.actionIcon.setClickable(false);
                }
            }


            if (holder.title != null) {
                holder.title.setText(highlightText);
            }
            if (holder.desc != null) {
                // Recommended rows always show their subtitle as plain text, even if empty.
                if (item.getType() == 7) {
                    holder.desc.setVisibility(View.VISIBLE);
                    holder.desc.setText(item.getSubtitle());
                } else if (!TextUtils.isEmpty(item.getSubtitle())
                        && UrlUtils.isUrl(item.getSubtitle())) {
                    holder.desc.setVisibility(View.VISIBLE);
                    highlightText = new SpannableString(item.getSubtitle());
                    if (!TextUtils.isEmpty(query)
                            && query.toString().trim().length() > 0) {
                        matcher = highlightPattern.matcher(highlightText);
                        if (matcher.find()) {
                            int start = matcher.start();
                            int end = matcher.end();
                            highlightText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.A01)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    holder.desc.setText(highlightText);
                } else {
                    holder.desc.setVisibility(View.GONE);
                }
            }

            String tag = "";
            String confirm = "";
            String desc2 = "";
            // Label, confirm text and second description come only from type 7 SuggestionItem
            // rows; all other rows get empty strings, which hide those views below.
            if (item.getType() == 7 && item instanceof SuggestionItem) {
                tag = item.getLabel();
                confirm = ((SuggestionItem) item).getConfirmButton();
                desc2 = ((SuggestionItem) item).getContentTwo();
            }
            if (holder.appLabel != null) {
                if (!TextUtils.isEmpty(tag)) {
                    holder.appLabel.setVisibility(View.VISIBLE);
                    holder.appLabel.setText(tag);
                } else {
                    holder.appLabel.setVisibility(View.GONE);
                }
            }

            if (holder.desc2 != null) {
                if (!TextUtils.isEmpty(desc2)) {
                    // For this fixed label, desc2 holds a byte count; e.g. "2048" is formatted as
                    // a file size, and a value of zero or less shows the unknown-size text.
                    if (TextUtils.equals("应用", tag)) {
                        long temp = NumberParser.parseLong(desc2);
                        if (temp > 0) {
                            desc2 = AppUtils.formatFileSize(context, temp);
                        } else {
                            desc2 = context.getString(R.string.download_file_size_unknown);
                        }
                    }

                    holder.desc2.setVisibility(View.VISIBLE);
                    holder.desc2.setText(desc2);
                } else {
                    holder.desc2.setVisibility(View.GONE);
                }
            }

            if (holder.confirmButton != null && holder.confirmLayout != null) {
                if (!TextUtils.isEmpty(confirm)) {
                    holder.confirmButton.setVisibility(View.VISIBLE);
                    holder.confirmButton.setText(confirm);
                    // The confirm layout carries the item so onClick can pass it to
                    // onClickConfirmBtn.
                    holder.confirmLayout.setTag(item);
                    holder.confirmLayout.setOnClickListener(this);
                } else {
                    holder.confirmButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Picks the main icon from the item type; index -1 marks that no local resource is set, as
     * with unlisted types or remote loading.
     */
    protected void bindIcon(ViewHolder holder, Suggestion item) {
        int index = -1;
        if (holder != null && item != null) {
            switch (item.getType()) {
                case 0:
                case 1:
                case 2:
                case 6:
                    index = !nightMode ? R.drawable.urlbar_earth : R.drawable.urlbar_earth_night;
                    break;

                case 3:
                case 4:
                    // Types 3 and 4 show the globe when their subtitle is a URL and the search
                    // icon otherwise.
                    if (!TextUtils.isEmpty(item.getSubtitle())
                            && UrlUtils.isUrl(item.getSubtitle())) {
                        if (nightMode) {
                            index = R.drawable.urlbar_earth_night;
                        } else {
                            index = R.drawable.urlbar_earth;
                        }
                    } else {
                        index = !nightMode ? R.drawable.ic_favicon_search : R.drawable.ic_favicon_search_night;
                    }

                    break;

                case 5:
                    index = !nightMode ? R.drawable.ic_favicon_search : R.drawable.ic_favicon_search_night;
                    break;

                case 7:
                    if (item instanceof SuggestionItem) {
                        AssociationItem associateItem = ((SuggestionItem) item).item;
                        // Loads the remote icon at iconSize by iconSize pixels, with the associate
                        // icon as placeholder.
                        ImageLoadUtil.getInstance(context).displayResized(associateItem.iconUrl,
                                holder.mainIcon, R.drawable.urlenter_associate_icon, iconSize, iconSize, null);
                    } else {
                        index = R.drawable.urlenter_associate_icon;
                    }
                    break;
            }

            if (index != -1) {
                holder.mainIcon.setImageResource(index);
            }
        }
    }

    public int getMaxLines() {
        return landscape ? maxLinesLandscape : maxLinesPortrait;
    }

    public void invalidateSuggestions() {
        // Drops the filter's cached results and tells the list its data is no longer valid.
        suggestFilter.clearResults();
        notifyDataSetInvalidated();
    }

    /**
     * Changing the flag discards current suggestions so the next filtering reflects it.
     */
    public void setRecommendEnabled(boolean recommendEnabled) {
        this.recommendEnabled = recommendEnabled;
        invalidateSuggestions();
    }

    public void runFilter() {
        // Only cancels the filter's pending requests; no new filtering is started here.
        suggestFilter.cancelRequests();
    }

    public class ViewHolder {
        public View wholeLayout;
        public TextView title;
        public TextView desc;

        // 应用推荐
        public TextView appLabel;
        public TextView desc2;
        public TextView confirmButton;
        public View confirmLayout;
        public View divider;

        public ImageView mainIcon;
        public ImageView actionIcon;

        /**
         * Day look captured by saveDayLook when the row is first inflated, restored by
         * applyDayLook.
         */
        Drawable dayBackground;
        ColorStateList dayTitleColors;
        ColorStateList dayDescColors;
        Drawable dayActionIcon;
        Drawable dayDividerBackground;
    }
}
