/*
 * Feeds a RecyclerView with a news channel's rows, one DfToutiaoNewsItem per position, and picks a
 * layout and holder from each item's UI type. getItemViewType fetches missing ad objects and
 * returns the type, onCreateViewHolder inflates the matching layout, and onBindViewHolder themes
 * the holder, hands it the shared click listener and fills news or ad content. Night mode, channel
 * id, clickability and the load-enabled flag are adapter state read at bind time, so a change
 * shows only after a rebind. A load-more item is kept as the last list element, and a
 * default-preferences listener rebinds everything when either of two display settings changes.
 */
package com.veltetor.module.news.child.compat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.R;
import com.veltetor.adhome.AdRuleManager;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.module.news.child.ReadTagStore;
import com.veltetor.module.news.customvideo.ListItemHolderBehavior;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.utils.NetworkUtils2;
import com.norrario.player.utils.DurationFormatter;

import java.util.ArrayList;
import java.util.List;

public class NewsItemAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Holds the night flag and placeholder colour used for theming and image loading; setNightMode
     * pushes new values into this same instance.
     */
    private ListItemHolderBehavior behavior;
    /**
     * The adapter's own copy of the rows; setItems replaces its contents, so later changes to a
     * caller's list are not seen until setItems or refreshItems runs again.
     */
    private List<DfToutiaoNewsItem> newsItems = new ArrayList<>();//新闻列表数据
    private ListItemHolderBehavior.ListItemClickListener listener;//布局里元素的点击事件监听

    private Context context;
    private boolean nightMode;//新闻是否是夜间模式
    private String channelId;//新闻频道的id
    /**
     * Kept in a field so the registered listener stays strongly referenced, because
     * SharedPreferences holds its listeners only weakly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private SharedPreferences preferences;
    private Resources resources;
    /**
     * Colour resource used as the image placeholder: news_default_image_night in night mode, B030
     * otherwise; always recomputed together with nightMode.
     */
    private int defaultImageRes;
    /**
     * Applied to every news and ad row's root view at bind time; false makes those rows ignore
     * taps.
     */
    private boolean clickable = true;
    /**
     * When false, the footer shows the network-error text and hides its spinner even when a
     * connection exists.
     */
    private boolean loadEnabled = true;

    /**
     * defaultImageRes must be computed before the behavior is built, because the behavior receives
     * it. The list is copied through setItems, so null throws, and unlike refreshItems no
     * load-more row is added here.
     */
    public NewsItemAdapter(Context context, List<DfToutiaoNewsItem> newsItems, ListItemHolderBehavior.ListItemClickListener listener, boolean night, String channelId) {
        this.context = context;
        this.resources = this.context.getResources();
        this.nightMode = night;
        this.channelId = channelId;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        registerPreferenceListener(context);
        setItems(newsItems);
        this.defaultImageRes = this.nightMode ? R.color.news_default_image_night : R.color.B030;
        this.behavior = new ListItemHolderBehavior(this.nightMode, this.defaultImageRes);
    }

    public void registerPreferenceListener(Context context) {
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only these two keys force a full rebind; TextUtils.equals also accepts a null
                // key without throwing.
                if (TextUtils.equals(key, "NoChartPatterns") || TextUtils.equals(key, "NoImageMode")) {
                    NewsItemAdapter.this.notifyDataSetChanged();
                }
            }
        };
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    //刷新数据
    public void refreshItems(List<DfToutiaoNewsItem> newsItems) {
        // Copies the rows, appends a load-more row unless the list is empty or already ends with
        // one, then rebinds everything. Example: 20 rows in gives 21 positions, the last of type
        // ITEM_TYPR_MORE.
        setItems(newsItems);
        appendLoadMore();
        notifyDataSetChanged();
    }

    /**
     * Updates the placeholder colour and the behavior's settings before the full rebind, so every
     * holder is rethemed with matching values.
     */
    public void setNightMode(boolean mode) {
        this.nightMode = mode;
        this.defaultImageRes = this.nightMode ? R.color.news_default_image_night : R.color.B030;
        behavior.updateDisplayConfig(Boolean.valueOf(this.nightMode), this.defaultImageRes);
        notifyDataSetChanged();
    }

    /**
     * Takes effect through the full rebind, which sets the clickable flag on each news and ad
     * row's root view.
     */
    public void setItemClickable(boolean enable) {
        clickable = enable;
        notifyDataSetChanged();
    }

    /**
     * items must not be null, since addAll would throw NullPointerException. No change
     * notification is sent here; refreshItems notifies afterwards.
     */
    public void setItems(List<DfToutiaoNewsItem> items) {
        if (newsItems == null) {
            newsItems = new ArrayList<>();

        }
        newsItems.clear();
        newsItems.addAll(items);
    }

    /**
     * True only when the list is non-empty and its last row is the load-more model; an empty list
     * returns false before any indexing.
     */
    public boolean hasLoadMore() {
        return newsItems.size() > 0 && newsItems.get(newsItems.size() - 1).modelType == DfToutiaoNewsItem.ITEM_TYPR_MORE;
    }

    /**
     * Adds at most one load-more row at the end and never to an empty list, so repeated calls
     * leave a single trailing one. Sends no notification.
     */
    public void appendLoadMore() {
        if (newsItems.size() > 0 && newsItems.get(newsItems.size() - 1).modelType != DfToutiaoNewsItem.ITEM_TYPR_MORE) {
            newsItems.add(DfToutiaoNewsItem.getLoadMoreModel());
        }
    }

    /**
     * Removes the trailing load-more row only if present and reports just that single removal.
     */
    public void removeLoadMore() {
        if (hasLoadMore()) {
            newsItems.remove(newsItems.size() - 1);
            // After removal, size() equals the index the row held: with 11 rows, index 10 is
            // removed and size becomes 10.
            notifyItemRemoved(newsItems.size());
        }
    }

    /**
     * Maps each view type from getItemViewType to a layout and holder class. The mapping must
     * agree with the casts in onBindViewHolder and bindNewsContent; for example type 7 must build
     * a VideoViewHolder because bindNewsContent casts UI type 7 holders to it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 3) {
            View view = inflater.inflate(R.layout.news_item_pic_layout, parent, false);
            holder = new ListItemHolderBehavior.TextPicViewHolder(view);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.news_item_big_pic_layout, parent, false);
            holder = new ListItemHolderBehavior.TextBigPicViewHolder(view);
        } else if (viewType == 5) {
            View view = inflater.inflate(R.layout.news_item_3pic_layout, parent, false);
            holder = new ListItemHolderBehavior.Text3PicViewHolder(view);
        } else if (viewType == 6) {
            View view = inflater.inflate(R.layout.pre_read_position_layout, parent, false);
            holder = new ListItemHolderBehavior.SignViewHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.footer, parent, false);
            holder = new FooterViewHolder(view);
        } else if (viewType == -3) {
            View view = inflater.inflate(R.layout.load_more_footer, parent, false);
            holder = new LoadMoreViewHolder(view);
        } else if (viewType == -1) {
            View view = inflater.inflate(R.layout.news_item_refresh_hint_layout, parent, false);
            holder = new ListItemHolderBehavior.SignVariantViewHolder(view);
        } else if (viewType == 7) {
            View view = inflater.inflate(R.layout.news_item_video_layout, parent, false);
            holder = new VideoViewHolder(view);
        } else if (viewType == -2) {
            View view = inflater.inflate(R.layout.news_item_city_channel, parent, false);
            holder = new CityViewHolder(view);
        } else {
            // Any type not listed above, including 2, gets the plain text layout and
            // PlainViewHolder.
            View view = inflater.inflate(R.layout.news_item_layout, parent, false);
            holder = new ListItemHolderBehavior.PlainViewHolder(view);
        }
        return holder;
    }

    /**
     * The holder's class, not the item's type, decides which branch below runs.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DfToutiaoNewsItem newsItem = newsItems.get(position);
        // A null row leaves the recycled view exactly as it was.
        if (holder == null || newsItem == null) {
            return;
        }

        // CityViewHolder and LoadMoreViewHolder clicks read the item back from this tag, so it has
        // to be set on every bind of a recycled view.
        holder.itemView.setTag(newsItem);

        // Footer: spinner and loading text only when connected and loading is enabled, otherwise
        // the spinner is hidden and the network-error text shown. The next branches pass listener
        // and theme through; the final else casts to MyViewHolder, so any other holder reaching it
        // must extend MyViewHolder, as VideoViewHolder does. There, ad rows are never marked read
        // and the root view's clickable flag follows setItemClickable.
        if (holder instanceof FooterViewHolder) {
            if (NetworkUtils2.isNetworkConnected(false) && loadEnabled) {
                ((FooterViewHolder) holder).mProgressBar.setVisibility(View.VISIBLE);
                ((FooterViewHolder) holder).mTextView.setText(context.getString(R.string.loading_data_text));
            } else {
                ((FooterViewHolder) holder).mProgressBar.setVisibility(View.GONE);
                ((FooterViewHolder) holder).mTextView.setText(context.getString(R.string.loading_data_error_net_text));
            }
            ((FooterViewHolder) holder).setListener(listener);
            ((FooterViewHolder) holder).applyTheme(nightMode, channelId);
        } else if (holder instanceof ListItemHolderBehavior.SignVariantViewHolder) {
            ((ListItemHolderBehavior.SignVariantViewHolder) holder).setListItemClickListener(listener);
            ((ListItemHolderBehavior.SignVariantViewHolder) holder).applyTheme(nightMode, channelId);
        } else if (holder instanceof CityViewHolder) {
            ((CityViewHolder) holder).setListener(listener);
            ((CityViewHolder) holder).applyTheme(nightMode, channelId);
        } else if (holder instanceof ListItemHolderBehavior.SignViewHolder) {
            ((ListItemHolderBehavior.SignViewHolder) holder).setListItemClickListener(listener);
            ((ListItemHolderBehavior.SignViewHolder) holder).applyTheme(nightMode, channelId);
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).setListener(listener);
            ((LoadMoreViewHolder) holder).bindChannel(nightMode, channelId);
        } else {
            //其它数据
            boolean isRead = newsItem.modelType != DfToutiaoNewsItem.ITEM_TYPR_AD && ReadTagStore.getInstance().isRead(newsItem.rowkey);
            ((ListItemHolderBehavior.MyViewHolder) holder).setListItemClickListener(listener);
            ((ListItemHolderBehavior.MyViewHolder) holder).applyTheme(nightMode, isRead, channelId);
            ((ListItemHolderBehavior.MyViewHolder) holder).mRootView.setClickable(clickable);
            // Ad rows whose item type is NEWS_ITEM_TYPE_AD_NO are hidden; all other ad rows are
            // shown and filled from the adObject fetched in getItemViewType.
            if (newsItem.modelType == DfToutiaoNewsItem.ITEM_TYPR_AD) {
                //广告静态数据
                if (newsItem.getItemType() == DfToutiaoNewsItem.NEWS_ITEM_TYPE_AD_NO) {
                    behavior.hideItem(holder);
                } else {
                    behavior.showItem(holder);
                    behavior.bindAdData(holder, newsItem.adObject, channelId);
                }
            } else {
                //恢复自适应高度
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                // Makes a non-ad row size to its content again, whatever height the recycled view
                // had before.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.itemView.setLayoutParams(params);
                //news data
                bindNewsContent(holder, newsItem);
            }
        }
    }

    /**
     * Fills title, tag, source, time and the pictures matching the item's UI type. The casts
     * assume onCreateViewHolder built the holder from the same UI type: 3 TextPic, 4 TextBigPic, 5
     * Text3Pic, 7 Video; type 2 loads no pictures.
     */
    private void bindNewsContent(RecyclerView.ViewHolder holder, final DfToutiaoNewsItem item) {
        if (holder == null || item == null) {
            return;
        }
        //set Title
        ((ListItemHolderBehavior.MyViewHolder) holder).mNewsTitle.setText("" + item.topic);
        //news tag
        item.setDfToutiaoTag();
        // setDfToutiaoTag runs first so newstag is current; an empty tag hides the label and
        // clears its text so a recycled view shows no stale tag. The time is then shown only for
        // tags that NewsChannelUtils.isNormalChannel accepts.
        if (TextUtils.isEmpty(item.newstag)) {
            ((ListItemHolderBehavior.MyViewHolder) holder).mNewsTag.setVisibility(View.GONE);
            ((ListItemHolderBehavior.MyViewHolder) holder).mNewsTag.setText("");
        } else {
            ((ListItemHolderBehavior.MyViewHolder) holder).mNewsTag.setVisibility(View.VISIBLE);
            ((ListItemHolderBehavior.MyViewHolder) holder).mNewsTag.setText(item.newstag);
            if (behavior != null) {
                behavior.setTagStyle(((ListItemHolderBehavior.MyViewHolder) holder).mNewsTag, item.newstag);
            }
        }
        //news source
        ((ListItemHolderBehavior.MyViewHolder) holder).mNewsFrom.setText(TextUtils.isEmpty(item.source) ? "" : item.source);

        //news datetime
        if (!NewsChannelUtils.isNormalChannel(item.newstag)) {
            ((ListItemHolderBehavior.MyViewHolder) holder).mNewsTime.setVisibility(View.GONE);
        } else {
            ((ListItemHolderBehavior.MyViewHolder) holder).mNewsTime.setVisibility(View.VISIBLE);
            ((ListItemHolderBehavior.MyViewHolder) holder).mNewsTime.setText(NewsChannelUtils.formatCount("" + item.date));
        }
        //news thumbnail
        if (item.getItemUIType() != 2) {
            // Each picture slot shows its image view and loads a picture when one exists, and
            // hides the view otherwise.
            if (item.getItemUIType() == 3) {
                // Type 3 reads thumbnails, while types 4 and 7 below read bigPictures.
                if (item.thumbnails != null && item.thumbnails.size() > 0) {
                    ((ListItemHolderBehavior.TextPicViewHolder) holder).mImageView.setVisibility(View.VISIBLE);
                    DfToutiaoNewsItem.Thumbnail thumbnail = item.thumbnails.get(0);
                    if (behavior != null) {
                        behavior.loadImage(thumbnail.src, ((ListItemHolderBehavior.TextPicViewHolder) holder).mImageView);
                    }
                } else {
                    ((ListItemHolderBehavior.TextPicViewHolder) holder).mImageView.setVisibility(View.GONE);
                }
            } else if (item.getItemUIType() == 4) {
                if (item.bigPictures != null && item.bigPictures.size() > 0) {
                    ((ListItemHolderBehavior.TextBigPicViewHolder) holder).mBigImageView.setVisibility(View.VISIBLE);
                    DfToutiaoNewsItem.Thumbnail thumbnail = item.bigPictures.get(0);
                    if (behavior != null) {
                        behavior.loadImage(thumbnail.src, ((ListItemHolderBehavior.TextBigPicViewHolder) holder).mBigImageView);
                    }
                } else {
                    ((ListItemHolderBehavior.TextBigPicViewHolder) holder).mBigImageView.setVisibility(View.GONE);
                }
            } else if (item.getItemUIType() == 7) {
                // The duration text is set only inside this branch, from the item's videoalltime.
                if (item.bigPictures != null && item.bigPictures.size() > 0) {
                    ((VideoViewHolder) holder).mImageView.setVisibility(View.VISIBLE);
                    DfToutiaoNewsItem.Thumbnail thumbnail = item.bigPictures.get(0);
                    if (behavior != null) {
                        behavior.loadImage(thumbnail.src, ((VideoViewHolder) holder).mImageView);
                    }
                    ((VideoViewHolder) holder).mDurationView.setText(DurationFormatter.formatDuration(item.videoalltime));
                } else {
                    ((VideoViewHolder) holder).mImageView.setVisibility(View.GONE);
                }
            } else if (item.getItemUIType() == 5) {
                //first pic
                if (item.thumbnails != null && item.thumbnails.size() > 0) {
                    ((ListItemHolderBehavior.Text3PicViewHolder) holder).mImageView1.setVisibility(View.VISIBLE);
                    // Each of the three slots has its own size check: with two thumbnails, slots 1
                    // and 2 load and slot 3 is hidden.
                    DfToutiaoNewsItem.Thumbnail thumbnail = item.thumbnails.get(0);
                    if (behavior != null) {
                        behavior.loadImage(thumbnail.src, ((ListItemHolderBehavior.Text3PicViewHolder) holder).mImageView1);
                    }
                } else {
                    ((ListItemHolderBehavior.Text3PicViewHolder) holder).mImageView1.setVisibility(View.GONE);
                }
                //2nd pic
                if (item.thumbnails != null && item.thumbnails.size() > 1) {
                    ((ListItemHolderBehavior.Text3PicViewHolder) holder).mImageView2.setVisibility(View.VISIBLE);
                    DfToutiaoNewsItem.Thumbnail thumbnail = item.thumbnails.get(1);
                    if (behavior != null) {
                        behavior.loadImage(thumbnail.src, ((ListItemHolderBehavior.Text3PicViewHolder) holder).mImageView2);
                    }
                } else {
                    ((ListItemHolderBehavior.Text3PicViewHolder) holder).mImageView2.setVisibility(View.GONE);
                }
                //3rd pic
                if (item.thumbnails != null && item.thumbnails.size() > 2) {
                    ((ListItemHolderBehavior.Text3PicViewHolder) holder).mImageView3.setVisibility(View.VISIBLE);
                    DfToutiaoNewsItem.Thumbnail thumbnail = item.thumbnails.get(2);
                    if (behavior != null) {
                        behavior.loadImage(thumbnail.src, ((ListItemHolderBehavior.Text3PicViewHolder) holder).mImageView3);
                    }
                } else {
                    ((ListItemHolderBehavior.Text3PicViewHolder) holder).mImageView3.setVisibility(View.GONE);
                }
            }
        }

    }


    @Override
    public int getItemViewType(int position) {
        DfToutiaoNewsItem line = newsItems.get(position);
        // Ad rows get their ad object lazily. RecyclerView asks for the view type before binding,
        // so bindAdData sees the fetched object. A null result is fetched again on the next call.
        if (line.modelType == DfToutiaoNewsItem.ITEM_TYPR_AD && line.adObject == null) {
            line.adObject = AdRuleManager.getInstance().invoke(channelId, 0, channelId);
        }
        // The item's UI type is returned unchanged, so onCreateViewHolder and bindNewsContent must
        // both understand every value it can take.
        int theType = line.getItemUIType();
        return theType;
    }

    @Override
    public int getItemCount() {
        return newsItems == null ? 0 : newsItems.size();
    }

    /**
     * Package-private and sends no notification, so the footer picks up the new flag only when it
     * is next bound.
     */
    void setLoadEnabled(boolean enabled) {
        this.loadEnabled = enabled;
    }

    /**
     * Holder for the footer row; it stores the listener and channel id but attaches no click
     * handler of its own.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.txt_footer_loading)
        public TextView mTextView;
        @Bind(R.id.progress_bar)
        public ProgressBar mProgressBar;
        @Bind(R.id.footer)
        public LinearLayout mFooterView;

        private ListItemHolderBehavior.ListItemClickListener listener;
        private String channelId;

        public FooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setListener(ListItemHolderBehavior.ListItemClickListener listener) {
            this.listener = listener;
        }

        public void applyTheme(boolean night, String channelId) {
            this.channelId = channelId;
            Resources res = itemView.getResources();
            // The 20dp square bounds are set on the progress drawable before it becomes the
            // indeterminate drawable; the two themes differ only in drawable, background and text
            // colour.
            int dimen20 = res.getDimensionPixelOffset(R.dimen.dimens_20dp);
            if (night) {
                Drawable drawable = res.getDrawable(R.drawable.news_list_footer_progress_style_night);
                drawable.setBounds(0, 0, dimen20, dimen20);
                this.mProgressBar.setIndeterminateDrawable(drawable);
                this.mFooterView.setBackgroundResource(R.color.news_bg_night);
                this.mTextView.setTextColor(res.getColor(R.color.news_list_loading_color_n));
            } else {
                Drawable drawable = res.getDrawable(R.drawable.news_list_footer_progress_style);
                drawable.setBounds(0, 0, dimen20, dimen20);
                this.mProgressBar.setIndeterminateDrawable(drawable);
                this.mFooterView.setBackgroundResource(R.color.B010);
                this.mTextView.setTextColor(res.getColor(R.color.news_list_loading_color));
            }
        }
    }

    /**
     * Holder for the city-switch row; its click handler is attached once in the constructor and
     * reads listener and channelId, which only binding sets, so clicks before the first bind do
     * nothing.
     */
    public static class CityViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.root_view)
        public RelativeLayout mRootView;
        @Bind(R.id.divider)
        public View mDivider;
        @Bind(R.id.local_click)
        public View mClickLayout;
        @Bind(R.id.city_item_img)
        public ImageView cityImg;
        @Bind(R.id.city_item_text)
        public TextView cityText;

        private String channelId;
        private ListItemHolderBehavior.ListItemClickListener listener;

        public CityViewHolder(final View root) {
            super(root);
            ButterKnife.bind(this, root);
            mClickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipped while no listener is set or the holder has no layout position; the
                    // item comes from the tag onBindViewHolder puts on the root view, and the
                    // statistics event is sent only after the listener call returns.
                    if (listener != null && getLayoutPosition() != RecyclerView.NO_POSITION) {
                        listener.onListItemClick(v, (DfToutiaoNewsItem) root.getTag(), channelId);
                        StatsReporter.onEvent(new String[]{"news_switchcity"});
                    }
                }
            });
        }


        public void setListener(ListItemHolderBehavior.ListItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Stores the channel id that the click handler reports, then picks night or day resources
         * for background, divider, location icon and text colour.
         */
        public void applyTheme(boolean night, String channelId) {
            this.channelId = channelId;
            Resources res = itemView.getResources();
            if (night) {
                mRootView.setBackgroundResource(R.drawable.news_item_night_bg);
                mDivider.setBackgroundColor(res.getColor(R.color.news_item_divider_night_color));
                cityImg.setImageResource(R.drawable.news_location_grey_night);
                cityText.setTextColor(res.getColor(R.color.news_comment_report_cancle_night));
            } else {
                mRootView.setBackgroundResource(R.drawable.news_item_bg);
                mDivider.setBackgroundColor(res.getColor(R.color.color_e0e0e0));
                cityImg.setImageResource(R.drawable.news_location_grey);
                cityText.setTextColor(res.getColor(R.color.C030));
            }
        }
    }

    /**
     * Adds the cover image and duration view to MyViewHolder's fields; ButterKnife.bind here uses
     * the VideoViewHolder binder, which binds the inherited fields through its superclass before
     * these two.
     */
    public static class VideoViewHolder extends ListItemHolderBehavior.MyViewHolder {
        @Bind(R.id.item_video_img)
        public ImageView mImageView;
        @Bind(R.id.news_video_duration)
        public TextView mDurationView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for the load-more row; it binds no views, and a click reports the item tagged on
     * itemView together with the channel id.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        private String channelId;
        private ListItemHolderBehavior.ListItemClickListener listener;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getLayoutPosition() != RecyclerView.NO_POSITION) {
                        listener.onListItemClick(v, (DfToutiaoNewsItem) v.getTag(), channelId);
                    }
                }
            });
        }

        /**
         * Keeps the channel id that the click handler passes to the listener.
         */
        public void bindChannel(boolean night, String channelId) {
            this.channelId = channelId;
        }

        public void setListener(ListItemHolderBehavior.ListItemClickListener listener) {
            this.listener = listener;
        }
    }
}
