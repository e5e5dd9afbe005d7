/*
 * Adapts a list of VideoResBean items into RecyclerView rows: playable video cards, ad rows, a
 * loading footer, an error footer, a read-position marker and a refresh hint. getItemViewType maps
 * each item's mItemModeType to a view type and lazily attaches an ad to ad rows;
 * onCreateViewHolder inflates a layout per type; onBindViewHolder dispatches on the holder class,
 * with ad rows handled last by mode. Theme follows one nightMode flag shared with a
 * ListItemHolderBehavior helper, which also loads images and shows or hides rows. Row clicks go to
 * the VideoClickListener given at construction, and video rows register their container with a
 * ListVideoUtil set through setVideoUtil.
 */
package com.veltetor.module.news.customvideo;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.account.view.CircleImageView;
import com.veltetor.adhome.AdHomeHelper;
import com.veltetor.adhome.AdRuleManager;
import com.veltetor.adhome.feed.slot.AdItem;
import com.veltetor.adhome.guess2345.model.GuessAdModel;
import com.veltetor.adhome.snsad.model.SnsAdModel;
import com.veltetor.adhome.toutiao.item.ToutiaoAdItem;
import com.veltetor.module.news.customvideo.mdoel.VideoExtraBean;
import com.veltetor.module.news.customvideo.mdoel.VideoResBean;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.webframe.UrlUtils;
import com.shuyu.gsyvideoplayer.utils.ListVideoUtil;

import java.text.DecimalFormat;
import java.util.List;

public class VideoItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ListItemHolderBehavior.VideoClickListener itemClickListener;
    /**
     * Held by reference and never copied here, so changes the owner makes to this list must be
     * followed by a notify call for rows to update.
     */
    private List<VideoResBean> videos;
    /**
     * Must be set through setVideoUtil before any video row is bound, because bindVideoHolder
     * calls it without a null check.
     */
    private ListVideoUtil videoUtil;
    /**
     * Placeholder colour resource derived from nightMode; recomputed together with it in
     * setNightMode and passed to holderBehavior.
     */
    private int bgColorRes;
    private ListItemHolderBehavior holderBehavior;
    /**
     * Boxed flag; setNightMode unboxes its argument in a ternary, so passing null there throws a
     * NullPointerException.
     */
    private Boolean nightMode = false;

    public VideoItemRecyclerViewAdapter(List<VideoResBean> videos, ListItemHolderBehavior.VideoClickListener itemClickListener) {
        this.videos = videos;
        this.itemClickListener = itemClickListener;
        // The initial theme comes from a stored preference, defaulting to day mode when the key is
        // absent.
        nightMode = PreferenceHelper.getBoolean2("reader_mode_night_53", false);
        bgColorRes = nightMode ? R.color.news_default_image_night : R.color.B030;
        // The helper receives the same mode and colour; setNightMode keeps both in step through
        // updateDisplayConfig.
        holderBehavior = new ListItemHolderBehavior(nightMode, bgColorRes);
    }


    /**
     * Types 2 to 5 can only arise from an ad row's own getViewType, since getItemViewType maps
     * every other item to 11 to 15; for example an ad whose getViewType is 4 gets the ad card
     * layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type not listed gets an empty, zero-height row.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 2://文字新闻
                View view1 = inflater.inflate(R.layout.video_item_layout, parent, false);
                holder = new ListItemHolderBehavior.PlainViewHolder(view1);
                break;
            case 4://广告
                View view2 = inflater.inflate(R.layout.fragment_video_ad_item, parent, false);
                holder = new VideoAdViewHolder(view2);
                break;
            case 3://文字+1图
                View view3 = inflater.inflate(R.layout.video_item_pic_layout, parent, false);
                holder = new ListItemHolderBehavior.TextPicViewHolder(view3);
                break;
            case 5://文字+3图
                View view4 = inflater.inflate(R.layout.video_item_3pic_layout, parent, false);
                holder = new ListItemHolderBehavior.Text3PicViewHolder(view4);
                break;
            // Type 15 comes from mode 95; its holder gets the click listener and theme in
            // onBindViewHolder.
            case 15:
                View view5 = inflater.inflate(R.layout.news_item_refresh_hint_layout, parent, false);
                holder = new ListItemHolderBehavior.SignVariantViewHolder(view5);
                break;
            // Type 11 covers ordinary items, unknown modes and null entries.
            case 11:
                View view6 = inflater.inflate(R.layout.fragment_video_item, parent, false);
                holder = new VideoViewHolder(view6);
                break;
            // Type 12 comes from mode 99 and type 13 from mode 98; both footers only receive theme
            // colours when bound.
            case 12:
                View view7 = inflater.inflate(R.layout.footer, parent, false);
                holder = new FootRefreshViewHolder(view7);
                break;
            case 13:
                View view8 = inflater.inflate(R.layout.foot_error, parent, false);
                holder = new FootErrorViewHolder(view8);
                break;
            // Type 14 comes from mode 96, the read-position marker, whose click is routed to the
            // item listener.
            case 14:
                View view9 = inflater.inflate(R.layout.video_pre_read_position_layout, parent, false);
                holder = new ListItemHolderBehavior.SignViewHolder(view9);
                break;
            default:
                // Reached for an ad whose getViewType is 109 or any other unlisted value; the zero
                // height keeps the row invisible without removing the item.
                View emptyView = new View(parent.getContext());
                emptyView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                holder = new RecyclerView.ViewHolder(emptyView) {
                };
                break;
        }
        return holder;
    }

    /**
     * Dispatches on the holder class rather than the item mode, so each branch works on the holder
     * type it expects; only holders matching none of the first five classes reach the ad branch,
     * which then also requires mode 97.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }

        final VideoResBean video = videos.get(position);
        // Stops before any branch so no holder reads fields of a missing item.
        if (video == null) return;

        if (holder instanceof ListItemHolderBehavior.SignVariantViewHolder) {
            ((ListItemHolderBehavior.SignVariantViewHolder) holder).contentView.setTag(video);
            ((ListItemHolderBehavior.SignVariantViewHolder) holder).setVideoClickListener(itemClickListener);
            ((ListItemHolderBehavior.SignVariantViewHolder) holder).applyTheme(nightMode, "360video");
        } else if (holder instanceof VideoViewHolder) {
            // bindVideoHolder reads the extra bean's fields without a check, so this guard keeps
            // it from receiving null.
            if (video.mVideoExtraBean != null) {
                ((VideoViewHolder) holder).rootView.setTag(video);
                bindVideoHolder((VideoViewHolder) holder, position, video);
            }
        } else if (holder instanceof FootRefreshViewHolder) {
            ((FootRefreshViewHolder) holder).rootView.setTag(video);
            bindFootRefresh((FootRefreshViewHolder) holder);
        } else if (holder instanceof FootErrorViewHolder) {
            ((FootErrorViewHolder) holder).rootView.setTag(video);
            bindFootError((FootErrorViewHolder) holder);
        } else if (holder instanceof ListItemHolderBehavior.SignViewHolder) {
            ((ListItemHolderBehavior.SignViewHolder) holder).contentView.setTag(video);
            //点击阅读位置标记
            ((ListItemHolderBehavior.SignViewHolder) holder).contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the listener gets the row's
                    // current position even if items moved after binding; it is NO_POSITION once
                    // the row is removed.
                    itemClickListener.onVideoClick(v, holder.getAdapterPosition(), video);
                }
            });
            ((ListItemHolderBehavior.SignViewHolder) holder).applyTheme(nightMode, "7999");
            // Optional divider: layouts without it skip the recolour.
            View dividerView = ((ListItemHolderBehavior.SignViewHolder) holder).contentView.findViewById(R.id.divider);
            if (dividerView != null) {
                dividerView.setBackgroundColor(dividerView.getResources().
                        getColor(nightMode ? R.color.share_dialog_bg_night : R.color.B040));
            }
        } else if (video.mItemModeType == 97) {
            if (holderBehavior != null && video.adBean != null) {
                // Type 109 rows already got the zero-height view; hiding them and returning skips
                // tagging and ad display.
                if (video.getViewType() == 109) {
                    holderBehavior.hideItem(holder);
                    return;
                }
                holderBehavior.showItem(holder);
                // VideoAdViewHolder's click handler casts this tag back to VideoResBean, so the
                // tag must be the item itself.
                holder.itemView.setTag(video);
                if (holder instanceof VideoAdViewHolder) {
                    bindAdHolder((VideoAdViewHolder) holder, video.adBean);
                    ((VideoAdViewHolder) holder).setClickListener(itemClickListener);
                } else {
                    // Ad rows whose holder is not a VideoAdViewHolder are filled by the shared
                    // helper with the 360video label.
                    holderBehavior.bindAdData(holder, video.adBean, "360video");
                    // After bindAdData, the divider and title colours are set here for the current
                    // mode.
                    View dividerView = holder.itemView.findViewById(R.id.divider);
                    if (dividerView != null) {
                        dividerView.setBackgroundColor(dividerView.getResources().
                                getColor(nightMode ? R.color.share_dialog_bg_night : R.color.B040));
                    }
                    TextView titleView = (TextView) holder.itemView.findViewById(R.id.news_title);
                    if (titleView != null) {
                        titleView.setTextColor(nightMode ? titleView.getResources().getColor(R.color.news_title_night_color) :
                                titleView.getResources().getColor(R.color.news_title_color));
                    }
                    ((ListItemHolderBehavior.MyViewHolder) holder).setVideoClickListener(itemClickListener);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so getItemViewType and onBindViewHolder are then never
        // called.
        return videos == null ? 0 : videos.size();
    }

    /**
     * Has a side effect: the first call for an ad row with no adBean fetches one from
     * AdRuleManager and stores it on the item, and every later call and bind reuse that stored ad.
     */
    @Override
    public int getItemViewType(int position) {
        final VideoResBean video = videos.get(position);

        // Null entries still need a type; 11 pairs them with a video card that onBindViewHolder
        // then leaves unbound.
        if (video == null) return 11;

        switch (video.mItemModeType) {
            case 97:
                if (video.adBean == null) {
                    video.adBean = AdRuleManager.getInstance().invoke("7999", 0, "7999");
                }
                // The layout follows the ad's own type: for example 4 selects the ad card layout,
                // 109 the zero-height row.
                return video.getViewType();
            case 99:
                return 12;
            case 98:
                return 13;
            case 95://推荐刷新的
                return 15;
            case 96://阅读位置标记
                return 14;
            default:
                return 11;
        }
    }

    /**
     * Recomputes the colour, pushes both to the helper, then rebinds every row so each holder
     * reapplies its colours; calling it with the current mode still triggers a full rebind.
     */
    public void setNightMode(Boolean nightMode) {
        this.nightMode = nightMode;
        bgColorRes = nightMode ? R.color.news_default_image_night : R.color.B030;
        holderBehavior.updateDisplayConfig(nightMode, bgColorRes);
        notifyDataSetChanged();
    }

    /**
     * Expects video.mVideoExtraBean to be non-null, which onBindViewHolder checks, and videoUtil
     * to be set.
     */
    private void bindVideoHolder(final VideoViewHolder holder, final int position, final VideoResBean video) {
        if (holder == null || video == null) return;

        //标题
        holder.titleView.setText(video.mVideoTitle);
        //头像
        if (UrlUtils.isValidUrl(video.mFromIcon)) {
            if (holderBehavior != null) {
                holderBehavior.loadImage(video.mFromIcon, holder.fromLogo);
            }
        }
        ////来自某站名
        holder.fromView.setText(video.mFromName);
        //截图
        final VideoExtraBean extra = video.mVideoExtraBean;
        if (UrlUtils.isValidUrl(extra.picUrl)) {
            if (holderBehavior != null) {
                holderBehavior.loadImage(extra.picUrl, holder.picView);
            }
        }
        // playUrl is written only for a valid link, so otherwise it keeps any value from the
        // holder's earlier use.
        if (UrlUtils.isValidUrl(extra.playLink)) {
            holder.playUrl = extra.playLink;
        }

        // 播放次数
        holder.playedCountView.setText(formatPlayCount(extra.playCnt));
        // 时长
        if (!TextUtils.isEmpty(extra.totalTimeStr)) {
            holder.durationView.setText(extra.totalTimeStr);
        }
        // 显示加载其他
        holder.waitingBar.setVisibility(video.showLoading ? View.VISIBLE : View.GONE);

        //播放按钮
        holder.playIcon.setVisibility(video.showLoading ? View.GONE : View.VISIBLE);

        holder.applyNightMode(nightMode);

        // Hands the row's container to the shared ListVideoUtil keyed by adapter position and this
        // adapter's simple class name, on every bind.
        videoUtil.addVideoPlayer(position, VideoItemRecyclerViewAdapter.class.getSimpleName(), holder.videoContainer);
        // INVISIBLE rather than GONE keeps the cover's space in the layout when showCover is
        // false.
        holder.videoView.setVisibility(video.showCover ? View.VISIBLE : View.INVISIBLE);
        holder.videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener drops the click silently.
                if (itemClickListener != null) {
                    itemClickListener.onVideoClick(v, holder.getAdapterPosition(), video);
                }
            }
        });
    }

    /**
     * The row is shown only when isAvailable returns true, or isAdTimeout / isExpired returns
     * false. An object of any other type leaves the flag false and hides the row.
     */
    private void bindAdHolder(VideoAdViewHolder holder, Object adItem) {
        // A missing holder or ad leaves the row untouched rather than hidden.
        if (holder == null || adItem == null) return;
        String tag = null;
        String title = null;
        String desc = null;
        String imageUrl = null;
        boolean abort = false;

        // Each supported ad type is read through its own accessors; the tag string picks the
        // download label when the ad is a download ad and the plain ad label otherwise.
        if (adItem instanceof AdItem) {
            abort = ((AdItem) adItem).isAvailable();
            if (abort) {
                title = ((AdItem) adItem).getTitle();
                tag = holder.rootView.getResources().getString(((AdItem) adItem).isDownload() ? R.string.Ad_download_app_txt : R.string.Ad_txt);
                desc = ((AdItem) adItem).getDescription();
                imageUrl = ((AdItem) adItem).getImageUrl();
                // These two statistics events fire on every bind of an available AdItem, including
                // rebinds after scrolling, and for no other ad type.
                StatsReporter.onEvent(new String[]{"newschild_item_adspread", "360video"});
                StatsReporter.onEvent(new String[]{"news_item_adspread"});
            }
        } else if (adItem instanceof GuessAdModel) {
            abort = !((GuessAdModel) adItem).isAdTimeout();
            if (abort) {
                title = ((GuessAdModel) adItem).getTitle();
                tag = holder.rootView.getResources().getString(((GuessAdModel) adItem).isDownloadAd() ? R.string.Ad_download_app_txt : R.string.Ad_txt);
                desc = ((GuessAdModel) adItem).getDesc();
                imageUrl = ((GuessAdModel) adItem).getImageUrl();
            }
        } else if (adItem instanceof ToutiaoAdItem) {
            abort = !((ToutiaoAdItem) adItem).isExpired();
            if (abort) {
                title = ((ToutiaoAdItem) adItem).getTopic();
                tag = holder.rootView.getResources().getString(((ToutiaoAdItem) adItem).isTypeOne() ? R.string.Ad_download_app_txt : R.string.Ad_txt);
                desc = ((ToutiaoAdItem) adItem).getSource();
                imageUrl = ((ToutiaoAdItem) adItem).getCoverImageSrc();
            }
        } else if (adItem instanceof SnsAdModel) {
            abort = !((SnsAdModel) adItem).isAdTimeout();
            if (abort) {
                title = ((SnsAdModel) adItem).getTitle();
                tag = holder.rootView.getResources().getString(((SnsAdModel) adItem).isDownloadAd() ? R.string.Ad_download_app_txt : R.string.Ad_txt);
                desc = ((SnsAdModel) adItem).getDesc();
                imageUrl = ((SnsAdModel) adItem).getImageUrl();
            }
        }

        if (abort) {
            holderBehavior.showItem(holder);
            // Empty text fields leave the view's current text unchanged.
            if (!TextUtils.isEmpty(title)) {
                holder.mTitleTv.setText(title);
            }
            if (!TextUtils.isEmpty(tag)) {
                holder.mItemTag.setText(tag);
            }
            if (!TextUtils.isEmpty(desc)) {
                holder.mItemDesc.setText(desc);
            }
            if (UrlUtils.isValidUrl(imageUrl)) {
                if (holderBehavior != null) {
                    holderBehavior.loadImage(imageUrl, holder.mImageView);
                }
            }
            holder.applyNightMode(nightMode);
            // Display reporting runs only for shown ads, on every such bind, with the row's root
            // view.
            AdHomeHelper.onAdDisplay(adItem, holder.rootView, 0, "360video");
        } else {
            // Unavailable, timed-out, expired or unknown ads hide the row through the helper.
            holderBehavior.hideItem(holder);
        }
    }

    /**
     * Footer rows carry no item data; binding only reapplies the theme.
     */
    private void bindFootRefresh(FootRefreshViewHolder holder) {
        holder.applyNightMode(nightMode);
    }

    private void bindFootError(FootErrorViewHolder holder) {
        holder.applyNightMode(nightMode);
    }

    /**
     * Looks up every child view by id once in the constructor; a layout lacking an id leaves that
     * field null, which applyNightMode guards against for the views it recolours.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView fromView;
        public final TextView playedCountView;
        public final TextView durationView;
        public final TextView bufferView;
        public final ImageView picView;
        public final ImageView playIcon;
        public final CircleImageView fromLogo;
        public final ProgressBar waitingBar;
        public final View rootView;
        public final FrameLayout videoContainer;
        public final FrameLayout videoView;
        private final RelativeLayout desLayout;
        private final View dividerView;
        public final View titleBg;

        public String playUrl;

        public VideoViewHolder(View view) {
            super(view);
            this.rootView = view;
            videoContainer = (FrameLayout) (rootView.findViewById(R.id.item_video_container));
            videoView = (FrameLayout) (rootView.findViewById(R.id.item_video_view));
            titleBg = (rootView.findViewById(R.id.item_video_title_bg));
            titleView = (TextView) (rootView.findViewById(R.id.item_video_title));
            desLayout = (RelativeLayout) (rootView.findViewById(R.id.item_video_des));
            fromLogo = (CircleImageView) (rootView.findViewById(R.id.item_video_from_logo));
            fromView = (TextView) (rootView.findViewById(R.id.item_video_from));
            playedCountView = (TextView) (rootView.findViewById(R.id.item_video_played_count));
            picView = (ImageView) (rootView.findViewById(R.id.item_video_pic));
            playIcon = (ImageView) (rootView.findViewById(R.id.item_video_play_img));
            durationView = (TextView) (rootView.findViewById(R.id.item_video_duration));
            dividerView = (rootView.findViewById(R.id.item_video_divider));
            waitingBar = (ProgressBar) (rootView.findViewById(R.id.item_video_play_waiting));
            bufferView = (TextView) (rootView.findViewById(R.id.item_video_play_buffer));
        }

        /**
         * Recolours the description background, divider and source and play-count text; title,
         * duration and images are left as bound.
         */
        public void applyNightMode(boolean nightMode) {
            if (desLayout != null) {
                desLayout.setBackgroundColor(desLayout.getResources().
                        getColor(nightMode ? R.color.menu_add_select_title_bg_night : android.R.color.white));
            }
            if (dividerView != null) {
                dividerView.setBackgroundColor(dividerView.getResources().
                        getColor(nightMode ? R.color.share_dialog_bg_night : R.color.B040));
            }
            if (fromView != null) {
                fromView.setTextColor(fromView.getResources().
                        getColor(nightMode ? R.color.menu_add_select_hint_night : R.color.C030));
            }
            if (playedCountView != null) {
                playedCountView.setTextColor(playedCountView.getResources().
                        getColor(nightMode ? R.color.menu_add_select_hint_night : R.color.C030));
            }
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "' '" + fromView.getText() + "' '" + playedCountView + "' '" + durationView.getText() + "'";
        }
    }

    /**
     * Counts above 10000 are divided by 10000 and formatted with one decimal, e.g. 123456 gives
     * 12.3456, shown as 12.3 with the 万 suffix; exactly 10000 takes the plain branch and prints
     * 10000 with the 次播放 suffix.
     */
    private String formatPlayCount(int count) {
        // Pattern ###.0 always shows one decimal, so 15000 gives 1.5 and 10001 gives 1.0.
        DecimalFormat df = new DecimalFormat("###.0");
        if (count > 10000) {
            return df.format((double) count / 10000) + "万次播放";
        } else {
            return count + "次播放";
        }
    }

    //*******************************************************************************************************//
    //*************************************底部刷新等视图holder*************************************************//
    //*******************************************************************************************************//

    public static class FootRefreshViewHolder extends RecyclerView.ViewHolder {
        /**
         * Same object as itemView; the adapter tags this field with the item.
         */
        View rootView;
        @Bind(R.id.footer)
        public LinearLayout mFooterView;
        @Bind(R.id.progress_bar)
        public ProgressBar mProgressBar;
        @Bind(R.id.txt_footer_loading)
        public TextView mTextView;

        public FootRefreshViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // Binding must follow super so the annotated views are filled before applyNightMode
            // uses them without null checks.
            ButterKnife.bind(this, rootView);
        }

        public void applyNightMode(boolean nightMode) {
            Resources resources = itemView.getResources();
            // 20dp converted to pixels, used as the square bounds of the progress drawable.
            int size = resources.getDimensionPixelOffset(R.dimen.dimens_20dp);
            Drawable drawablep;
            if (nightMode) {
                drawablep = resources.getDrawable(R.drawable.news_list_footer_progress_style_night);
                // Gives the drawable a 20dp square size before it is installed on the progress
                // bar.
                drawablep.setBounds(0, 0, size, size);
                mProgressBar.setIndeterminateDrawable(drawablep);
                mFooterView.setBackgroundResource(R.color.news_bg_night);
                mTextView.setTextColor(resources.getColor(R.color.news_list_loading_color_n));
            } else {
                drawablep = resources.getDrawable(R.drawable.news_list_footer_progress_style);
                drawablep.setBounds(0, 0, size, size);
                mProgressBar.setIndeterminateDrawable(drawablep);
                mFooterView.setBackgroundResource(R.color.B010);
                mTextView.setTextColor(resources.getColor(R.color.news_list_loading_color));
            }
        }
    }

    /**
     * Error footer; like the loading footer it only carries theme colours, with views bound by
     * ButterKnife in the constructor.
     */
    public static class FootErrorViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        @Bind(R.id.footer)
        public LinearLayout mFooterView;
        @Bind(R.id.txt_foot_error)
        public TextView mTextView;

        public FootErrorViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ButterKnife.bind(this, rootView);
        }

        /**
         * Uses the same background and text colour pairs as FootRefreshViewHolder.
         */
        public void applyNightMode(boolean nightMode) {
            Resources resources = itemView.getResources();
            int size = resources.getDimensionPixelOffset(R.dimen.dimens_20dp);
            Drawable drawablep;
            if (nightMode) {
                drawablep = resources.getDrawable(R.drawable.news_list_footer_progress_style_night);
                drawablep.setBounds(0, 0, size, size);
                mFooterView.setBackgroundResource(R.color.news_bg_night);
                mTextView.setTextColor(resources.getColor(R.color.news_list_loading_color_n));
            } else {
                drawablep = resources.getDrawable(R.drawable.news_list_footer_progress_style);
                drawablep.setBounds(0, 0, size, size);
                mFooterView.setBackgroundResource(R.color.B010);
                mTextView.setTextColor(resources.getColor(R.color.news_list_loading_color));
            }
        }
    }


    /**
     * Ad card holder whose click handler is installed once in the constructor and reads the
     * listener field at click time, so setClickListener on each bind takes effect without
     * reinstalling it.
     */
    public static class VideoAdViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.item_video_ad_title)
        TextView mTitleTv;
        @Bind(R.id.item_video_ad_tag)
        TextView mItemTag;
        @Bind(R.id.item_video_ad_des)
        TextView mItemDesc;
        @Bind(R.id.item_video_ad_pic)
        ImageView mImageView;
        @Bind(R.id.item_video_ad_des_parent)
        RelativeLayout mDesRlyt;
        @Bind(R.id.item_video_divider)
        View mItemDivider;

        View rootView;
        private ListItemHolderBehavior.VideoClickListener clickListener;

        public void setClickListener(ListItemHolderBehavior.VideoClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public VideoAdViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ButterKnife.bind(this, rootView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks while the row has no layout position, such as during removal, are
                    // ignored.
                    if (clickListener != null && getLayoutPosition() != RecyclerView.NO_POSITION) {
                        // The item comes from the view tag set in onBindViewHolder, not from the
                        // adapter list.
                        clickListener.onVideoClick(v, getAdapterPosition(), (VideoResBean) v.getTag());
                    }
                }
            });
        }

        /**
         * Recolours only the description background, divider, tag and description; the title keeps
         * its layout colour.
         */
        public void applyNightMode(boolean nightMode) {
            /**
             * 日间模式严格按照visual来，夜间模式用夜间模式颜色
             */

            if (mDesRlyt != null) {
                mDesRlyt.setBackgroundColor(mDesRlyt.getResources().
                        getColor(nightMode ? R.color.menu_add_select_title_bg_night : android.R.color.white));
            }
            if (mItemDivider != null) {
                mItemDivider.setBackgroundColor(mItemDivider.getResources().
                        getColor(nightMode ? R.color.share_dialog_bg_night : R.color.B040));
            }
            if (mItemTag != null) {
                mItemTag.setTextColor(mItemTag.getResources().
                        getColor(nightMode ? R.color.menu_add_select_hint_night : R.color.C030));
            }
            if (mItemDesc != null) {
                mItemDesc.setTextColor(mItemDesc.getResources().
                        getColor(nightMode ? R.color.menu_add_select_hint_night : R.color.C030));
            }
        }
    }

    /**
     * Replacing it later affects only rows bound afterwards.
     */
    public void setVideoUtil(ListVideoUtil videoUtil) {
        this.videoUtil = videoUtil;
    }
}
