/*
 * Holds the RecyclerView holders for news-list rows and the logic that fills those rows with
 * advertisement data. bindAdData checks the ad object's class and routes it to one of four private
 * binders. Each binder writes title, tag and source text into a MyViewHolder, fills image slots
 * according to the row layout, and reports the display through AdHomeHelper.onAdDisplay. A missing
 * ad collapses the row to zero height through hideItem, and showItem reverses that. The nightMode
 * and placeholderResId fields, set in the constructor or by updateDisplayConfig, drive tag colours
 * in setTagStyle and placeholders in loadImage; the holders' applyTheme methods take night mode as
 * an argument instead.
 */
package com.veltetor.module.news.customvideo;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mobad.feeds.NativeResponse;
import com.veltetor.R;
import com.veltetor.adhome.AdHomeHelper;
import com.veltetor.adhome.feed.slot.AdItem;
import com.veltetor.adhome.guess2345.model.GuessAdModel;
import com.veltetor.adhome.snsad.model.SnsAdModel;
import com.veltetor.adhome.toutiao.item.ToutiaoAdItem;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.module.news.child.compat.NewsChannelUtils;
import com.veltetor.module.news.customvideo.mdoel.VideoResBean;
import com.veltetor.utils.ImageLoadUtil;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.webframe.UrlUtils;

import java.util.List;

/**
 * 处理各种样式的类
 */
public class ListItemHolderBehavior {
    /**
     * Night flag read only by setTagStyle to choose tag colours; the holders' applyTheme methods
     * do not read it.
     */
    private boolean nightMode;
    /**
     * Drawable resource passed to ImageLoadUtil as the placeholder, and set directly on the view
     * in no-image mode.
     */
    private int placeholderResId;

    public ListItemHolderBehavior(boolean nightMode, int placeholderResId) {
        this.nightMode = nightMode;
        this.placeholderResId = placeholderResId;
    }

    /**
     * Receives row clicks from both holder families, with the view, the item taken from the view's
     * tag, and the sourceTag stored by applyTheme.
     */
    public interface ListItemClickListener {
        void onListItemClick(View v, DfToutiaoNewsItem item, String keyword);
    }

    /**
     * Base holder for news rows. It owns the shared text views and the click wiring, but its
     * constructor never binds views, so each subclass must call ButterKnife.bind after super() or
     * the fields stay null.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.root_view)
        public RelativeLayout mRootView; //根布局
        @Bind(R.id.divider)
        public View mDivider; //分隔线
        @Bind(R.id.news_title)
        public TextView mNewsTitle; //标题
        @Bind(R.id.news_tag)
        public TextView mNewsTag; //新闻标签
        @Bind(R.id.news_from)
        public TextView mNewsFrom;
        @Bind(R.id.news_time)
        public TextView mNewsTime;
        private ListItemClickListener listItemClickListener; //点击事件
        private VideoClickListener videoClickListener; //视频点击事件
        /**
         * Set by applyTheme and forwarded as the keyword argument of onListItemClick; it is null
         * until applyTheme runs.
         */
        private String sourceTag;
        /**
         * Not set anywhere in this class. Whoever binds the row must store the row index here,
         * because the video listener receives this value rather than the adapter position.
         */
        public int position; //第几个

        public MyViewHolder(View itemView) {
            super(itemView);
            // One listener serves both callbacks, and each casts the same view tag to its own
            // type, so the tag set on the item view must match the listener that is registered.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 is RecyclerView.NO_POSITION, returned when the holder has no layout
                    // position; clicks in that state are dropped.
                    if (listItemClickListener != null && getLayoutPosition() != -1) {
                        listItemClickListener.onListItemClick(v,
                                (DfToutiaoNewsItem) v.getTag(), sourceTag);
                    }
                    if (videoClickListener != null && getLayoutPosition() != -1) {
                        videoClickListener.onVideoClick(v, position, (VideoResBean) v.getTag());
                    }
                }
            });
        }

        public void setListItemClickListener(ListItemClickListener listener) {
            this.listItemClickListener = listener;
        }

        public void setVideoClickListener(VideoClickListener listener){
            this.videoClickListener = listener;
        }

        /**
         * nightMode picks the background and divider set, and read switches the four text views to
         * the read variants. For example, nightMode=true with read=false gives
         * news_title_night_color for the title and news_sub_title_night_color for tag, source and
         * time. setTagStyle also sets the tag's text colour for tag types 0, 1, 2 and 4, so
         * whichever of the two runs last decides that colour.
         */
        public void applyTheme(boolean nightMode, boolean read, String sourceTag) {
            this.sourceTag = sourceTag;

            Resources res = itemView.getResources();
            if (nightMode) {
                mRootView.setBackgroundResource(R.drawable.news_item_night_bg);
                mDivider.setBackgroundColor(res.getColor(R.color.news_item_divider_night_color));
                if (read) {
                    mNewsTitle.setTextColor(res.getColor(R.color.news_title_read_night_color));
                    mNewsTag.setTextColor(res.getColor(R.color.news_sub_title_read_night_color));
                    mNewsFrom.setTextColor(res.getColor(R.color.news_sub_title_read_night_color));
                    mNewsTime.setTextColor(res.getColor(R.color.news_sub_title_read_night_color));
                } else {
                    mNewsTitle.setTextColor(res.getColor(R.color.news_title_night_color));
                    mNewsTag.setTextColor(res.getColor(R.color.news_sub_title_night_color));
                    mNewsFrom.setTextColor(res.getColor(R.color.news_sub_title_night_color));
                    mNewsTime.setTextColor(res.getColor(R.color.news_sub_title_night_color));
                }
            } else {
                mRootView.setBackgroundResource(R.drawable.news_item_bg);
                mDivider.setBackgroundColor(res.getColor(R.color.color_e0e0e0));
                if (read) {
                    mNewsTitle.setTextColor(res.getColor(R.color.news_title_read_color));
                    mNewsTag.setTextColor(res.getColor(R.color.news_sub_title_read_color));
                    mNewsFrom.setTextColor(res.getColor(R.color.news_sub_title_read_color));
                    mNewsTime.setTextColor(res.getColor(R.color.news_sub_title_read_color));
                } else {
                    mNewsTitle.setTextColor(res.getColor(R.color.news_title_color));
                    mNewsTag.setTextColor(res.getColor(R.color.news_sub_text_color));
                    mNewsFrom.setTextColor(res.getColor(R.color.news_sub_text_color));
                    mNewsTime.setTextColor(res.getColor(R.color.news_sub_text_color));
                }
            }
        }
    }

    /**
     * Text-only row: it adds no views, and its bind call fills only the inherited fields.
     */
    public static class PlainViewHolder extends MyViewHolder {
        //没有图片
        //具体功能其实还在MyViewHolder中

        public PlainViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class TextPicViewHolder extends MyViewHolder {
        //右侧的图片
        @Bind(R.id.item_right_img)
        public ImageView mImageView;

        public TextPicViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class TextBigPicViewHolder extends MyViewHolder {
        //大图片
        @Bind(R.id.item_big_img)
        public ImageView mBigImageView;

        public TextBigPicViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Three-thumbnail row; the ad binders fill slots 1 to 3 in list order.
     */
    public static class Text3PicViewHolder extends MyViewHolder {
        //3张图片

        @Bind(R.id.item_small_img1)
        public ImageView mImageView1;
        @Bind(R.id.item_small_img2)
        public ImageView mImageView2;
        @Bind(R.id.item_small_img3)
        public ImageView mImageView3;

        public Text3PicViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
    ////////////////////////////////////////////////////////////////////////
    //              视频新闻
    ////////////////////////////////////////////////////////////////////////
    public interface VideoClickListener{
        /**
         * Receives the clicked view, a position (MyViewHolder's position field, or
         * getAdapterPosition() for SignViewHolder), and the VideoResBean taken from the view's
         * tag.
         */
        void onVideoClick(View v,int position,VideoResBean videoResBean);
    }

    ////////////////////////////////////////////////////////////////////////
    //              隐藏与显示
    ////////////////////////////////////////////////////////////////////////

    public void hideItem(RecyclerView.ViewHolder holder) {
        // Collapses the row instead of removing it, so the adapter's item count is unchanged. A
        // null holder or missing layout params makes this a no-op. None of the binders here undo
        // it, so a recycled holder stays at zero height until showItem runs.
        if (holder != null && holder.itemView != null) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (params != null) {
                params.height = 0;
                holder.itemView.setLayoutParams(params);
            }
        }
    }

    public void showItem(RecyclerView.ViewHolder holder) {
        // Unlike hideItem, this has no null checks. The holder, its itemView and the layout params
        // must all exist, and the params must be RecyclerView.LayoutParams or the cast fails.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
        holder.itemView.setLayoutParams(params);
    }

    ////////////////////////////////////////////////////////////////////////
    //              以下广告数据填充
    ////////////////////////////////////////////////////////////////////////

    private void bindNativeAd(RecyclerView.ViewHolder holder, AdItem item, String modelName) {
        // A wrapper without a NativeResponse hides the row and skips the display report below.
        if (item == null || item.response == null) {
            hideItem(holder);
        } else {
            NativeResponse response = item.response;
            // When a(context) returns false the row is hidden, yet onAdDisplay below still runs
            // for the item.
            if (response.a(holder.itemView.getContext())) {
                String tag = "";
                // getDesc() is preferred as the title, and getTitle() is the fallback when getDesc() is empty.
                String title = !TextUtils.isEmpty(response.getDesc()) ? "" + response.getDesc() : "" + response.getTitle();
                ((MyViewHolder) holder).mNewsTitle.setText(title);

                // When d() returns true the download-app label is used; otherwise the plain ad
                // label is used.
                if (response.d()) {
                    tag = ((MyViewHolder) holder).mRootView.getResources().getString(R.string.Ad_download_app_txt);
                } else {
                    tag = ((MyViewHolder) holder).mRootView.getResources().getString(R.string.Ad_txt);
                }
                ((MyViewHolder) holder).mNewsTag.setText(tag);
                // This also makes the tag visible if an earlier bind set it GONE. The source line
                // below shows getTitle() only when getDesc() is non-empty, so getTitle() never appears as both title
                // and source.
                setTagStyle(((MyViewHolder) holder).mNewsTag, tag);
                ((MyViewHolder) holder).mNewsFrom.setText(TextUtils.isEmpty(response.getDesc()) ? "" : "" + response.getTitle());
                ((MyViewHolder) holder).mNewsTime.setText("");

                // Image slots are chosen by the holder's class, not by a layout number as in the
                // other binders, so a PlainViewHolder matches no branch and loads nothing.
                // Single-image layouts use c(); the three-slot layout uses getImageUrls() in
                // order.
                if (holder instanceof TextPicViewHolder) {
                    loadImage(response.c(), ((TextPicViewHolder) holder).mImageView);
                } else if (holder instanceof Text3PicViewHolder) {
                    // Only as many slots as the list has entries are loaded. For example, a
                    // two-URL list fills mImageView1 and mImageView2 and leaves mImageView3 as it
                    // was.
                    List<String> list = response.getImageUrls();
                    if (list != null) {
                        if (list.size() > 0) {
                            loadImage(list.get(0), ((Text3PicViewHolder) holder).mImageView1);
                        }
                        if (list.size() > 1) {
                            loadImage(list.get(1), ((Text3PicViewHolder) holder).mImageView2);
                        }
                        if (list.size() > 2) {
                            loadImage(list.get(2), ((Text3PicViewHolder) holder).mImageView3);
                        }
                    }

                } else if (holder instanceof TextBigPicViewHolder) {
                    loadImage(response.c(), ((TextBigPicViewHolder) holder).mBigImageView);
                }
            } else {
                hideItem(holder);
            }
            // Reported for every item that has a response, including rows hidden just above.
            AdHomeHelper.onAdDisplay(item, holder.itemView, 0, modelName);

        }

    }

    /**
     * 猜你喜欢对接广告后 猜你喜欢广告数据获取填充
     */
    private void bindGuessAd(RecyclerView.ViewHolder holder, GuessAdModel item, String modelName) {
        // A null model hides the row and is not reported as displayed.
        if (item == null) {
            hideItem(holder);
        } else {
            ((MyViewHolder) holder).mNewsTitle.setText("" + item.getTitle());
            String tag = null;
            // An empty ad tag falls back to the generic ad label string resource.
            if (TextUtils.isEmpty(item.getAdTag())) {
                tag = ((MyViewHolder) holder).mRootView.getResources().getString(R.string.Ad_txt);
            } else {
                tag = item.getAdTag();
            }
            ((MyViewHolder) holder).mNewsTag.setVisibility(View.VISIBLE);
            ((MyViewHolder) holder).mNewsTag.setText(tag);
            setTagStyle(((MyViewHolder) holder).mNewsTag, tag);
            ((MyViewHolder) holder).mNewsFrom.setText(TextUtils.isEmpty(item.getDesc()) ? "" : item.getDesc());
            ((MyViewHolder) holder).mNewsTime.setVisibility(View.GONE);

            // Layout numbers pair with holder classes: 2 is plain text, 3 is TextPicViewHolder, 4
            // is TextBigPicViewHolder and 5 is Text3PicViewHolder. The casts assume the holder was
            // created for the same number; a mismatch throws ClassCastException, and any other
            // number loads no image.
            if (item.getItemUIType() == 2) {
                //do nothing

            } else if (item.getItemUIType() == 3) {
                if (item.thumbnails != null && item.thumbnails.size() > 0) {
                    ((TextPicViewHolder) holder).mImageView.setVisibility(View.VISIBLE);
                    loadImage(item.thumbnails.get(0).src, ((TextPicViewHolder) holder).mImageView);
                } else {
                    ((TextPicViewHolder) holder).mImageView.setVisibility(View.GONE);
                }
            } else if (item.getItemUIType() == 4) {
                if (item.bigPictures != null && item.bigPictures.size() > 0) {
                    ((TextBigPicViewHolder) holder).mBigImageView.setVisibility(View.VISIBLE);
                    // Only the first big picture is used. Its width and height set the view's
                    // height before the image loads, and zero or negative sizes leave the height
                    // as it was.
                    DfToutiaoNewsItem.Thumbnail thumbnail = item.bigPictures.get(0);
                    adjustImageHeight(((TextBigPicViewHolder) holder).mBigImageView,
                            thumbnail.imgwidth, thumbnail.imgheight);
                    loadImage(thumbnail.src, ((TextBigPicViewHolder) holder).mBigImageView);
                } else {
                    ((TextBigPicViewHolder) holder).mBigImageView.setVisibility(View.GONE);
                }
            } else if (item.getItemUIType() == 5) {
                // Each of the three slots is handled separately. For example, a list of two
                // thumbnails shows slots 1 and 2 and sets slot 3 GONE.
                if (item.thumbnails != null && item.thumbnails.size() > 0) {
                    ((Text3PicViewHolder) holder).mImageView1.setVisibility(View.VISIBLE);
                    loadImage(item.thumbnails.get(0).src, ((Text3PicViewHolder) holder).mImageView1);
                } else {
                    ((Text3PicViewHolder) holder).mImageView1.setVisibility(View.GONE);
                }
                if (item.thumbnails != null && item.thumbnails.size() > 1) {
                    ((Text3PicViewHolder) holder).mImageView2.setVisibility(View.VISIBLE);
                    loadImage(item.thumbnails.get(1).src, ((Text3PicViewHolder) holder).mImageView2);
                } else {
                    ((Text3PicViewHolder) holder).mImageView2.setVisibility(View.GONE);
                }
                if (item.thumbnails != null && item.thumbnails.size() > 2) {
                    ((Text3PicViewHolder) holder).mImageView3.setVisibility(View.VISIBLE);
                    loadImage(item.thumbnails.get(2).src, ((Text3PicViewHolder) holder).mImageView3);
                } else {
                    ((Text3PicViewHolder) holder).mImageView3.setVisibility(View.GONE);
                }
            }
            // Reported only when the model is non-null and the row was filled.
            AdHomeHelper.onAdDisplay(item, holder.itemView, 0, modelName);

        }
    }


    /**
     * Follows the same flow as bindGuessAd, but the text comes from topic, news tag and source.
     * Each image URL is fetched by its own getter, so an empty URL, rather than a short list,
     * hides a slot.
     */
    private void bindAdItem(RecyclerView.ViewHolder holder, ToutiaoAdItem item, String modelName) {
        if (item == null) {
            hideItem(holder);
        } else {
            ((MyViewHolder) holder).mNewsTitle.setText("" + item.getTopic());
            String tag = null;
            if (TextUtils.isEmpty(item.getNewsTag())) {
                tag = ((MyViewHolder) holder).mRootView.getResources().getString(R.string.Ad_txt);
            } else {
                tag = item.getNewsTag();
            }
            ((MyViewHolder) holder).mNewsTag.setVisibility(View.VISIBLE);
            ((MyViewHolder) holder).mNewsTag.setText(tag);
            setTagStyle(((MyViewHolder) holder).mNewsTag, tag);
            ((MyViewHolder) holder).mNewsFrom.setText(TextUtils.isEmpty(item.getSource()) ? "" : item.getSource());
            ((MyViewHolder) holder).mNewsTime.setVisibility(View.GONE);

            // getLayoutType uses the same 2-to-5 numbering and holder pairing as bindGuessAd.
            if (item.getLayoutType() == 2) {
                //do nothing

            } else if (item.getLayoutType() == 3) {
                String src = item.getCoverImageSrc();
                if (!TextUtils.isEmpty(src)) {
                    ((TextPicViewHolder) holder).mImageView.setVisibility(View.VISIBLE);
                    loadImage(src, ((TextPicViewHolder) holder).mImageView);
                } else {
                    ((TextPicViewHolder) holder).mImageView.setVisibility(View.GONE);
                }
            } else if (item.getLayoutType() == 4) {
                String src = item.getBigPictureSrc();
                if (!TextUtils.isEmpty(src)) {
                    ((TextBigPicViewHolder) holder).mBigImageView.setVisibility(View.VISIBLE);
                    adjustImageHeight(((TextBigPicViewHolder) holder).mBigImageView,
                            item.getBigPictureWidth(), item.getBigPictureHeight());
                    loadImage(src, ((TextBigPicViewHolder) holder).mBigImageView);
                } else {
                    ((TextBigPicViewHolder) holder).mBigImageView.setVisibility(View.GONE);
                }
            } else if (item.getLayoutType() == 5) {
                String src = item.getFirstThumbnailSrc();
                if (!TextUtils.isEmpty(src)) {
                    ((Text3PicViewHolder) holder).mImageView1.setVisibility(View.VISIBLE);
                    loadImage(src, ((Text3PicViewHolder) holder).mImageView1);
                } else {
                    ((Text3PicViewHolder) holder).mImageView1.setVisibility(View.GONE);
                }
                String src2 = item.getSecondThumbnailSrc();
                if (!TextUtils.isEmpty(src2)) {
                    ((Text3PicViewHolder) holder).mImageView2.setVisibility(View.VISIBLE);
                    loadImage(src2, ((Text3PicViewHolder) holder).mImageView2);
                } else {
                    ((Text3PicViewHolder) holder).mImageView2.setVisibility(View.GONE);
                }
                String src3 = item.getThirdThumbnailSrc();
                if (!TextUtils.isEmpty(src3)) {
                    ((Text3PicViewHolder) holder).mImageView3.setVisibility(View.VISIBLE);
                    loadImage(src3, ((Text3PicViewHolder) holder).mImageView3);
                } else {
                    ((Text3PicViewHolder) holder).mImageView3.setVisibility(View.GONE);
                }
            }
            AdHomeHelper.onAdDisplay(item, holder.itemView, 0, modelName);

        }
    }


    /**
     * A null holder or item goes to hideItem, which ignores a null holder, and no display is
     * reported. Images come from item.creative: its image field serves layouts 3 and 4, and
     * image_list serves layout 5.
     */
    private void bindSnsAd(RecyclerView.ViewHolder holder, SnsAdModel item, String modelName) {
        if (holder == null || item == null) {
            hideItem(holder);
        } else {
            ((MyViewHolder) holder).mNewsTitle.setText("" + item.getTitle());
            String tag = null;
            // The label depends on isDownloadAd rather than on any tag text in the model.
            if (item.isDownloadAd()) {
                tag = ((MyViewHolder) holder).mRootView.getResources().getString(R.string.Ad_download_app_txt);
            } else {
                tag = ((MyViewHolder) holder).mRootView.getResources().getString(R.string.Ad_txt);
            }
            ((MyViewHolder) holder).mNewsTag.setVisibility(View.VISIBLE);
            ((MyViewHolder) holder).mNewsTag.setText(tag);
            setTagStyle(((MyViewHolder) holder).mNewsTag, tag);
            ((MyViewHolder) holder).mNewsFrom.setText(TextUtils.isEmpty(item.getDesc()) ? "" : item.getDesc());
            ((MyViewHolder) holder).mNewsTime.setVisibility(View.GONE);
            if (item.getItemUIType() == 2) {
                //do nothing

            } else if (item.getItemUIType() == 3) {
                // item.creative itself is dereferenced without a null check, so it must be present
                // whenever the layout is 3, 4 or 5.
                if (item.creative.image != null && !TextUtils.isEmpty(item.creative.image.url)) {
                    ((TextPicViewHolder) holder).mImageView.setVisibility(View.VISIBLE);
                    loadImage(item.creative.image.url, ((TextPicViewHolder) holder).mImageView);
                } else {
                    ((TextPicViewHolder) holder).mImageView.setVisibility(View.GONE);
                }
            } else if (item.getItemUIType() == 4) {
                if (item.creative.image != null && !TextUtils.isEmpty(item.creative.image.url)) {
                    ((TextBigPicViewHolder) holder).mBigImageView.setVisibility(View.VISIBLE);
                    adjustImageHeight(((TextBigPicViewHolder) holder).mBigImageView,
                            item.creative.image.width, item.creative.image.height);
                    loadImage(item.creative.image.url, ((TextBigPicViewHolder) holder).mBigImageView);
                } else {
                    ((TextBigPicViewHolder) holder).mBigImageView.setVisibility(View.GONE);
                }
            } else if (item.getItemUIType() == 5) {
                if (item.creative.image_list != null && item.creative.image_list.size() > 0) {
                    ((Text3PicViewHolder) holder).mImageView1.setVisibility(View.VISIBLE);
                    loadImage(item.creative.image_list.get(0).url, ((Text3PicViewHolder) holder).mImageView1);
                } else {
                    ((Text3PicViewHolder) holder).mImageView1.setVisibility(View.GONE);
                }
                if (item.creative.image_list != null && item.creative.image_list.size() > 1) {
                    ((Text3PicViewHolder) holder).mImageView2.setVisibility(View.VISIBLE);
                    loadImage(item.creative.image_list.get(1).url, ((Text3PicViewHolder) holder).mImageView2);
                } else {
                    ((Text3PicViewHolder) holder).mImageView2.setVisibility(View.GONE);
                }
                if (item.creative.image_list != null && item.creative.image_list.size() > 2) {
                    ((Text3PicViewHolder) holder).mImageView3.setVisibility(View.VISIBLE);
                    loadImage(item.creative.image_list.get(2).url, ((Text3PicViewHolder) holder).mImageView3);
                } else {
                    ((Text3PicViewHolder) holder).mImageView3.setVisibility(View.GONE);
                }
            }
            AdHomeHelper.onAdDisplay(item, holder.itemView, 0, modelName);

        }

    }

    /**
     * Styles the tag view from the channel type that NewsChannelUtils maps the tag text to. Types
     * 0, 1, 2 and 4 get the textsize_9 dimension, 3dp side padding and a 1px coloured stroke on
     * the background, and type 1 uses the same blue in day and night. Any other type gets the
     * textsize_12 dimension, no padding and a transparent stroke, so it reads as plain text.
     */
    public void setTagStyle(TextView textView, String tag) {
        // A null view or empty tag returns before any change, so visibility and style stay as the
        // previous bind left them.
        if (textView == null || TextUtils.isEmpty(tag)) {
            return;
        }
        int tagType = NewsChannelUtils.toChannelType(tag);
        // The tag view's background must be a GradientDrawable: another drawable type fails this
        // cast, and a null background fails at the first setStroke.
        GradientDrawable drawable = (GradientDrawable) textView.getBackground();
        final int dimens = textView.getResources().getDimensionPixelOffset(R.dimen.dimens_3dp);
        // Only GONE is undone; an INVISIBLE tag stays invisible.
        if (textView.getVisibility() == View.GONE) {
            textView.setVisibility(View.VISIBLE);
        }
        if (tagType == 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getResources().getDimension(R.dimen.textsize_9));
            textView.setPadding(dimens, 0, dimens, 0);
            // nightMode here is this object's field, set by the constructor or
            // updateDisplayConfig, not the flag passed to applyTheme.
            if (nightMode) {
                textView.setTextColor(textView.getResources().getColor(R.color.red_color_n));
                drawable.setStroke(1, textView.getResources().getColor(R.color.red_stroke_n));
            } else {
                textView.setTextColor(textView.getResources().getColor(R.color.red_color));
                drawable.setStroke(1, textView.getResources().getColor(R.color.red_stroke));
            }
        } else if (tagType == 1) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getResources().getDimension(R.dimen.textsize_9));
            textView.setPadding(dimens, 0, dimens, 0);
            textView.setTextColor(textView.getResources().getColor(R.color.tag_blue_color));
            drawable.setStroke(1, textView.getResources().getColor(R.color.blue_stroke));
        } else if (tagType == 2) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getResources().getDimension(R.dimen.textsize_9));
            textView.setPadding(dimens, 0, dimens, 0);
            if (nightMode) {
                textView.setTextColor(textView.getResources().getColor(R.color.green_color_n));
                drawable.setStroke(1, textView.getResources().getColor(R.color.green_stroke_n));
            } else {
                textView.setTextColor(textView.getResources().getColor(R.color.green_color));
                drawable.setStroke(1, textView.getResources().getColor(R.color.green_stroke));
            }
        } else if (tagType == 4) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getResources().getDimension(R.dimen.textsize_9));
            textView.setPadding(dimens, 0, dimens, 0);
            if (nightMode) {
                textView.setTextColor(textView.getResources().getColor(R.color.gray_color_n));
                drawable.setStroke(1, textView.getResources().getColor(R.color.gray_color_stroke_n));
            } else {
                textView.setTextColor(textView.getResources().getColor(R.color.gray_color));
                drawable.setStroke(1, textView.getResources().getColor(R.color.gray_color_stroke));
            }
        } else {
            // Also reached for type 3; the text colour is left as applyTheme or an earlier call
            // set it.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getResources().getDimension(R.dimen.textsize_12));
            textView.setPadding(0, 0, 0, 0);
            drawable.setStroke(1, textView.getResources().getColor(R.color.transparent));
        }
    }


    public void loadImage(String url, ImageView imageView) {
        // A null view, or a URL that UrlUtils.isValidUrl rejects, returns without changing the
        // view, leaving its current drawable in place.
        if (imageView == null || !UrlUtils.isValidUrl(url)) {
            return;
        }
        // 无图模式下只显示占位图
        if (!BrowserSettings.getInstance().isNoImageMode()) {
            ImageLoadUtil.getInstance(imageView.getContext()).displayWithPlaceholder(url, imageView, placeholderResId);
        } else {
            imageView.setImageResource(placeholderResId);
        }
    }

    /**
     * Asks NewsChannelUtils.scaleValue for a height from the image width, the image height and the
     * view's current layout width. Zero or negative image sizes return before anything changes.
     */
    private void adjustImageHeight(ImageView imageView, int width, int height) {
        if (imageView == null || width <= 0 || height <= 0) {
            return;
        }
        // The image must sit in a RelativeLayout; layout params of any other type fail this cast.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        int h = NewsChannelUtils.scaleValue(width, height, params.width);
        // A non-positive result keeps the old height, but setLayoutParams still runs and requests
        // a new layout.
        if (h > 0) {
            params.height = h;
        }

        imageView.setLayoutParams(params);
    }

    /**
     * The Boolean is unboxed, so a null nightMode throws NullPointerException. New values affect
     * only later setTagStyle and loadImage calls; rows already bound keep their look until
     * rebound.
     */
    public void updateDisplayConfig(Boolean nightMode, int placeholderResId) {
        this.nightMode = nightMode;
        this.placeholderResId = placeholderResId;
    }

    // 根据广告数据类型分发填充
    public void bindAdData(RecyclerView.ViewHolder holder, Object ad, String modelName) {
        // A null ad collapses the row. An object of any other class falls through every branch and
        // leaves the holder untouched, neither hidden nor reported.
        if (ad == null) {
            hideItem(holder);
        } else if (ad instanceof AdItem) {
            bindNativeAd(holder, (AdItem) ad, modelName);
        } else if (ad instanceof GuessAdModel) {
            bindGuessAd(holder, (GuessAdModel) ad, modelName);
        } else if (ad instanceof ToutiaoAdItem) {
            bindAdItem(holder, (ToutiaoAdItem) ad, modelName);
        } else if (ad instanceof SnsAdModel) {
            bindSnsAd(holder, (SnsAdModel) ad, modelName);
        }
    }

    /**
     * Holder for sign rows. Unlike MyViewHolder, it binds its own views in the constructor, so
     * subclasses need not call ButterKnife.bind.
     */
    public static class SignViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.root_view)
        public RelativeLayout mRootView;
        @Bind(R.id.divider)
        public View mDivider;
        @Bind(R.id.text1)
        public TextView mText1;
        @Bind(R.id.text2)
        public TextView mText2;
        private ListItemClickListener listItemClickListener;
        private VideoClickListener videoClickListener;
        private String sourceTag;
        /**
         * Same object as itemView; applyTheme reads resources from it.
         */
        View contentView;

        public SignViewHolder(View itemView) {
            super(itemView);
            this.contentView = itemView;
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listItemClickListener != null && getLayoutPosition() != -1) {
                        listItemClickListener.onListItemClick(v, (DfToutiaoNewsItem) v.getTag(), sourceTag);
                    }
                    // Not gated on position like the list callback. It reports
                    // getAdapterPosition(), which is -1 (NO_POSITION) when the holder is not bound
                    // to an adapter item.
                    if (videoClickListener != null){
                        videoClickListener.onVideoClick(v,getAdapterPosition(),(VideoResBean) v.getTag());
                    }
                }
            });
        }

        public void setListItemClickListener(ListItemClickListener listener) {
            listItemClickListener = listener;
        }

        public void setVideoClickListener(VideoClickListener listener){
            videoClickListener = listener;
        }

        /**
         * Night mode swaps the background, the divider and both text colours; this holder has no
         * read state.
         */
        public void applyTheme(boolean nightMode, String sourceTag) {
            this.sourceTag = sourceTag;
            Resources res = contentView.getResources();
            if (nightMode) {
                mRootView.setBackgroundResource(R.drawable.news_item_night_bg);
                mDivider.setBackgroundColor(res.getColor(R.color.news_item_divider_night_color));
                mText1.setTextColor(res.getColor(R.color.news_sign_text1_n));
                mText2.setTextColor(res.getColor(R.color.news_sign_text2_n));
            } else {
                mRootView.setBackgroundResource(R.drawable.news_item_bg);
                mDivider.setBackgroundColor(res.getColor(R.color.color_e0e0e0));
                mText1.setTextColor(res.getColor(R.color.C020));
                mText2.setTextColor(res.getColor(R.color.news_sign_text2));
            }
        }
    }

    /**
     * Differs from SignViewHolder only in applyTheme, which gives the second line the same A01
     * colour in day and night.
     */
    public static class SignVariantViewHolder extends SignViewHolder {
        public SignVariantViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void applyTheme(boolean nightMode, String sourceTag) {
            // sourceTag is private in SignViewHolder but reachable here because both classes are
            // nested in ListItemHolderBehavior.
            super.sourceTag = sourceTag;
            Resources res = contentView.getResources();
            if (nightMode) {
                mRootView.setBackgroundResource(R.drawable.news_item_night_bg);
                mDivider.setBackgroundColor(res.getColor(R.color.news_item_divider_night_color));
                mText1.setTextColor(res.getColor(R.color.news_sign_text1_n));
                mText2.setTextColor(res.getColor(R.color.A01));
            } else {
                mRootView.setBackgroundResource(R.drawable.news_item_bg);
                mDivider.setBackgroundColor(res.getColor(R.color.color_e0e0e0));
                mText1.setTextColor(res.getColor(R.color.C020));
                mText2.setTextColor(res.getColor(R.color.A01));
            }
        }
    }
}
