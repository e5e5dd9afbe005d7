/*
 * Models one row of a news feed list, which is one of three things: a news article filled from
 * JSON, an ad row whose adObject arrives later through onFetch, or a marker row (refresh hint,
 * city channel, load-more, to-news-list) built by the static factories. getItemType sorts a row by
 * modelType, the runtime class of adObject and the display flags. getItemUIType turns that result
 * into a layout number and asks the ad object itself for the number on ad rows. The content
 * getters branch the same way: news rows read their own fields, and ad rows delegate to whichever
 * ad class adObject holds. The Parcel constructor and writeToParcel must keep one field order, and
 * thumbnails, bigPictures and adObject are not parceled.
 */
package com.veltetor.homepages.dftoutiao.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.AppContext;
import com.veltetor.INoProGuard;
import com.veltetor.R;
import com.veltetor.adhome.AdRuleManager;
import com.veltetor.adhome.feed.slot.AdItem;
import com.veltetor.adhome.toutiao.item.ToutiaoAdItem;
import com.veltetor.adhome.guess2345.model.GuessAdModel;
import com.veltetor.adhome.snsad.model.SnsAdModel;
import com.veltetor.module.news.child.compat.NewsChannelUtils;
import com.veltetor.utils.Logger;

import java.util.List;

/**
 * Implements FetchCallback so the ad manager can hand a fetched ad back into the row that will
 * display it.
 */
public class DfToutiaoNewsItem implements Parcelable,INoProGuard,AdRuleManager.FetchCallback {
    public String rowkey;
    public String adv_id;
    public String source;//新闻源
    public String categorize;
    /**
     * 1 marks the item as recommended; setDfToutiaoTag tests for exactly 1, so any other value
     * means no tag from this flag.
     */
    @JSONField(name="isrecom")
    public int isRecommended;
    public String date;
    public String newstag;
    public int hasComment;
    @JSONField(name = "lbimg")
    public List<Thumbnail> bigPictures;
    @JSONField(name = "miniimg")
    public List<Thumbnail> thumbnails;
    public String type;
    @JSONField(name = "hotnews")
    public int isHotNews;
    public String recommendtype;
    public String subtype;
    public int isReaded;

    /**
     * This count comes straight from the JSON and does not depend on the size of the thumbnails
     * list. getItemType, getItemUIType and hasAdImg choose layouts from this count, while the
     * image getters read the list, so the two can disagree.
     */
    @JSONField(name = "miniimg_size")
    public int thumbnailsCount;
    /**
     * A value of 1 selects the large-picture layout in getItemType, ahead of any thumbnail count.
     */
    @JSONField(name = "bigpic")
    public int displayBigPicture;
    @JSONField(name = "comment_count")
    public int commentsCount;
    public String urlfrom;
    public String url;
    public String topic;


    public int _id;
    public boolean isReadSign;
    public int isvideo;
    public long videoalltime;
    public int news_source;//新闻来源类型 参考NEWS_SOURCE_*
    /**
     * Holds one of the ITEM_TYPR_* values. The default 0 is ITEM_TYPR_NEWS, so every deserialized
     * item counts as a news row unless this is set.
     */
    public int modelType;

    /**
     * Stays null for an ad row until onFetch runs; while it is null, getItemType reports
     * NEWS_ITEM_TYPE_AD_NO.
     */
    public Object adObject;

    /**
     * The ITEM_TYPR_* constants are stored in modelType, and the negative ones mark synthetic list
     * rows.
     */
    public static final int ITEM_TYPR_REFRESH_HINT = -1;//下拉刷新提示
    public static final int ITEM_TYPR_CITY_CHANNEL = -2;
    public static final int ITEM_TYPR_MORE = -4;
    public static final int ITEM_TYPR_TO_NEWSLIST = -3;

    public static final int ITEM_TYPR_NEWS = 0;
    public static final int ITEM_TYPR_AD = 1;
    /**
     * The NEWS_ITEM_TYPE_* constants are results of getItemType and form a separate range from
     * modelType, so LARGE_PICTURE sharing the value 0 with ITEM_TYPR_NEWS carries no meaning.
     */
    public static final int NEWS_ITEM_TYPE_LARGE_PICTURE = 0;
    public static final int NEWS_ITEM_TYPE_THUMBNAILS = 1;
    public static final int NEWS_ITEM_TYPE_TEXT_ONLY = 2;
    public static final int NEWS_ITEM_TYPE_ONE_THUMBNAIL = 3;
    public static final int NEWS_ITEM_TYPE_READ_SIGN = 4;
    public static final int NEWS_ITEM_TYPE_VIDEO = 5;

    public static final int NEWS_ITEM_TYPE_REFRESH_HINT = -1;
    public static final int NEWS_ITEM_TYPE_CITY_CHANNEL = -2;
    public static final int NEWS_ITEM_TYPE_AD_OPERATE = 100;
    public static final int NEWS_ITEM_TYPE_AD_BAIDU = 101;
    public static final int NEWS_ITEM_TYPE_AD_SHENMI = 102;
    public static final int NEWS_ITEM_TYPE_AD_NO = 109;//无广告
    public static final int NEWS_ITEM_TYPE_AD_SNS = 104;//Sns广告
    public static final int NEWS_ITEM_TYPE_AD_GUESS = 103;

    public static final String AD_TYPE_DOWNLOAD = "1";
    public static final String AD_TYPE_WEB = "2";

    /**
     * These values match ITEM_TYPR_TO_NEWSLIST and ITEM_TYPR_MORE, so getItemType passes marker
     * rows through with the same number.
     */
    public static final int MORE_ITEM_TO_NEWSLIST = -3;//查看更多
    public static final int MORE_ITEM_FOOT_MORE = -4;//底部标识


    /**
     * These literals are both the displayed tag text and the keys that getLabelColor and
     * getLabelRadiusColor match against.
     */
    public static final String NEW_TAG_HOT = "热点";
    public static final String NEW_TAG_VIDEO = "视频";
    public static final String NEW_TAG_RECOMMEND = "推荐";

    /**
     * Leaves modelType at 0, so an item built here or by JSON is a news row.
     */
    public DfToutiaoNewsItem() {
    }

    /**
     * News rows return source, or "" when it is empty. Ad rows delegate by the class of adObject,
     * and a null adObject or a SnsAdModel falls through to "".
     */
    public String getDesc(){
        if (modelType == ITEM_TYPR_NEWS){
            return TextUtils.isEmpty(source) ? "" : source;
        }else if(adObject instanceof AdItem){
            return ((AdItem)adObject).response.getDesc();
        }else if(adObject instanceof GuessAdModel){
            String content = ((GuessAdModel) adObject).source;
            return TextUtils.isEmpty(content) ? "" : content;
        } else if(adObject instanceof ToutiaoAdItem){
            return ((ToutiaoAdItem)adObject).getSource();
        }else {
            return "";
        }
    }

    /**
     * Returns the first thumbnail's src for news rows, and "" when the list is null or empty. This
     * covers ToutiaoAdItem, which getImageUrl0 does not.
     */
    public String getImageUrl() {
        if (modelType == ITEM_TYPR_NEWS){
            return thumbnails != null && thumbnails.size() > 0 ? thumbnails.get(0).src : "";
        }else if(adObject instanceof AdItem){
            return ((AdItem)adObject).getImageUrl();
        }else if(adObject instanceof GuessAdModel){
            return ((GuessAdModel) adObject).getImageUrl();
        }else if(adObject instanceof ToutiaoAdItem){
            return ((ToutiaoAdItem)adObject).getCoverImageSrc();
        }else {
            return "";
        }

    }

    /**
     * The order of the checks decides conflicts. For example, a video news row with
     * displayBigPicture 1 is reported as VIDEO, and a read-sign row beats both.
     */
    public int getItemType(){
        // This default applies only to an ad row with no adObject; every other path assigns a
        // value.
        int newsType = NEWS_ITEM_TYPE_AD_NO;
        if (modelType==ITEM_TYPR_AD){//广告
            if (adObject==null){
                newsType=NEWS_ITEM_TYPE_AD_NO;
            }else if (adObject instanceof GuessAdModel){
                newsType=NEWS_ITEM_TYPE_AD_GUESS;
            } else if (adObject instanceof ToutiaoAdItem){
                newsType=NEWS_ITEM_TYPE_AD_OPERATE;
            } else if (adObject instanceof SnsAdModel) {
                newsType = NEWS_ITEM_TYPE_AD_SNS;
            } else {
                // Any ad object that is not one of the three named classes lands here, and
                // getItemUIType then casts it to AdItem.
                newsType=NEWS_ITEM_TYPE_AD_BAIDU;
            }
        }else {
            if (modelType == NEWS_ITEM_TYPE_REFRESH_HINT){
                newsType = NEWS_ITEM_TYPE_REFRESH_HINT;
            }else if (modelType == ITEM_TYPR_CITY_CHANNEL){
                newsType = NEWS_ITEM_TYPE_CITY_CHANNEL;
            }else if (modelType == ITEM_TYPR_TO_NEWSLIST){
                newsType = MORE_ITEM_TO_NEWSLIST;
            } else if (modelType == ITEM_TYPR_MORE){
                newsType = MORE_ITEM_FOOT_MORE;
            } else if (isReadSign){
                newsType = NEWS_ITEM_TYPE_READ_SIGN;
            } else if (isvideo == 1){
                newsType = NEWS_ITEM_TYPE_VIDEO;
            } else if (displayBigPicture == 1){
                newsType = NEWS_ITEM_TYPE_LARGE_PICTURE;
            } else if (thumbnailsCount >= 3){
                newsType = NEWS_ITEM_TYPE_THUMBNAILS;
            } else if (thumbnailsCount >= 1){
                newsType = NEWS_ITEM_TYPE_ONE_THUMBNAIL;
            } else {
                newsType = NEWS_ITEM_TYPE_TEXT_ONLY;
            }
        }

        return newsType;
    }

    public static final int NEWS_SOURCE_OTHER = 0;
    public static final int NEWS_SOURCE_OPERATE = 1;
    public static final int NEWS_SOURCE_AD = 2;
    public static final int NEWS_SOURCE_PLATE = 3;
    public static final int NEWS_SOURCE_DETAIL_AD = 4;
    public static final int NEWS_SOURCE_DONGFANGTOUTIAO = 5;

    /**
     * Marker rows set only modelType; every content field stays null or 0.
     */
    public static DfToutiaoNewsItem getRefreshModel(){
        DfToutiaoNewsItem item = new DfToutiaoNewsItem();
        item.modelType = ITEM_TYPR_REFRESH_HINT;
        return  item;
    }
    public static DfToutiaoNewsItem getCityChannelModel(){
        DfToutiaoNewsItem item = new DfToutiaoNewsItem();
        item.modelType = ITEM_TYPR_CITY_CHANNEL;
        return  item;
    }

    public static DfToutiaoNewsItem getLoadMoreModel(){
        DfToutiaoNewsItem dfToutiaoNewsItem = new DfToutiaoNewsItem();
        dfToutiaoNewsItem.modelType = ITEM_TYPR_MORE;
        return dfToutiaoNewsItem;
    }

    public static DfToutiaoNewsItem getMoreItemToNewsListModel(){
        DfToutiaoNewsItem dfToutiaoNewsItem = new DfToutiaoNewsItem();
        dfToutiaoNewsItem.modelType = ITEM_TYPR_TO_NEWSLIST;
        return dfToutiaoNewsItem;
    }

    // maps the item type to the layout type used by the list adapter
    public int getItemUIType() {
        // 2 is also the text-only layout, so a video row with no big picture and thumbnailsCount 0
        // keeps it.
        int uiType = 2;
        int adItemType = getItemType();
        if (adItemType == NEWS_ITEM_TYPE_TEXT_ONLY) {
            uiType = 2;
        }else if (adItemType == NEWS_ITEM_TYPE_ONE_THUMBNAIL) {
            uiType = 3;
        }else if (adItemType == NEWS_ITEM_TYPE_LARGE_PICTURE) {
            uiType = 4;
        }else if (adItemType == NEWS_ITEM_TYPE_THUMBNAILS) {
            uiType = 5;
        }else if (adItemType == NEWS_ITEM_TYPE_READ_SIGN) {
            uiType = 6;
        }else if (adItemType == NEWS_ITEM_TYPE_REFRESH_HINT) {
            uiType = -1;
        }else if (adItemType == NEWS_ITEM_TYPE_CITY_CHANNEL) {
            uiType = -2;
        }else if (adItemType == MORE_ITEM_TO_NEWSLIST) {
            uiType = -3;
        }else if (adItemType == MORE_ITEM_FOOT_MORE) {
            uiType = 1;
        } else if (adItemType == NEWS_ITEM_TYPE_VIDEO) {
            // Video rows reuse the thumbnail layouts 5 and 3 unless a big picture is requested,
            // which gives the separate layout 7.
            if (displayBigPicture == 1) {
                uiType = 7;
            } else if (thumbnailsCount >= 3) {
                uiType = 5;
            } else if (thumbnailsCount >= 1) {
                uiType = 3;
            }
        } else if (adItemType == NEWS_ITEM_TYPE_AD_SHENMI) {
            uiType = 3;
        }  else if (adItemType == NEWS_ITEM_TYPE_AD_BAIDU){
            // Ad layouts come from the ad object itself, so these values are not limited to the
            // numbers assigned above.
            uiType = ((AdItem)adObject).getMaterialType();
        } else if (adItemType == NEWS_ITEM_TYPE_AD_OPERATE) {
            uiType = ((ToutiaoAdItem) adObject).getLayoutType();
        } else if (adItemType == NEWS_ITEM_TYPE_AD_GUESS){
            uiType = ((GuessAdModel) adObject).getItemUIType();
        } else if (adItemType == NEWS_ITEM_TYPE_AD_SNS) {
            uiType = ((SnsAdModel) adObject).getItemUIType();
        }
        return uiType;
    }



    /**
     * News rows return topic unchanged, which may be null, unlike the "" fallback in getDesc. Ad
     * rows of other classes, or with no adObject, return "".
     */
    public String getTitle() {
        String title = "";
        if (modelType==ITEM_TYPR_NEWS){
            title = topic;
        }else if(adObject instanceof AdItem){
            title = ((AdItem)adObject).response.getTitle();
        }else if(adObject instanceof GuessAdModel){
            title = ((GuessAdModel) adObject).topic;
        } else if(adObject instanceof ToutiaoAdItem) {
            title = ((ToutiaoAdItem) adObject).getTopic();
        }
        return title;
    }

    /**
     * For news rows the tag is recomputed from the flags on every call before newstag is read, so
     * this call also changes newstag.
     */
    public String getLabel() {
        String tag = "";
        if (modelType==ITEM_TYPR_NEWS){
            setDfToutiaoTag();
            tag = TextUtils.isEmpty(newstag) ? "" : newstag;
        }else if(adObject instanceof AdItem) {
            tag = ((AdItem) adObject).getButtonText();
        }else if(adObject instanceof GuessAdModel){
            tag = ((GuessAdModel) adObject).getLabel();
            // An empty label on a GuessAdModel is replaced by the R.string.Ad_txt resource, so
            // that branch always returns text.
            tag = TextUtils.isEmpty(tag) ? AppContext.getApplication().getResources().getString(R.string.Ad_txt) : tag;
        } else if (adObject instanceof ToutiaoAdItem) {
            tag = ((ToutiaoAdItem) adObject).getTagText();
        }
        return tag;
    }

    /**
     * The later checks overwrite the earlier ones, giving the priority video > recommended > hot.
     * For example, isHotNews 1 with isRecommended 1 yields "推荐". When no flag is 1, newstag keeps
     * whatever value it already had.
     */
    public void setDfToutiaoTag(){
        if (isHotNews == 1){//热点
            newstag = NEW_TAG_HOT;
        }

        if (isRecommended == 1){//推荐
            newstag = NEW_TAG_RECOMMEND;
        }

        if (isvideo == 1){//视频
            newstag = NEW_TAG_VIDEO;
        }
    }

    /**
     * Matches the tag by equals on the constants, so a null or unknown tag gets the fallback
     * "#888888" without an exception.
     */
    public static String getLabelColor(String tag) {
        return NEW_TAG_HOT.equals(tag) ? "#ff5050" : NEW_TAG_RECOMMEND.equals(tag) ? "#6299ec"
                : NEW_TAG_VIDEO.equals(tag) ? "#2fca45" : "#888888";
    }


    /**
     * Uses the same matching as getLabelColor, with "#d1d1d1" as the fallback.
     */
    public static String getLabelRadiusColor(String tag) {
        return NEW_TAG_HOT.equals(tag) ? "#ff9494" : NEW_TAG_RECOMMEND.equals(tag) ? "#9fc1f3"
                : NEW_TAG_VIDEO.equals(tag) ? "#97e4a2" : "#d1d1d1";
    }



    /**
     * Compares the raw newstag with a string resource; TextUtils.equals treats two nulls as equal
     * and a single null as unequal.
     */
    public boolean isDownloadAd(){
        String tag = getAdTag();
        return TextUtils.equals(tag, AppContext.getAppInstance().getString(R.string.Ad_download_app_txt));
    }

    public String getAdTag(){
        return newstag;
    }

    public String getDownloadUrl() {
        return null;
    }

    public String getUrl() {
        return url;
    }

    public String getTimestamp() {
        String formatCount = NewsChannelUtils.formatCount(date);
        return formatCount;
    }

    /**
     * The three indexed getters share one pattern. They return the src or URL at position 0, 1 or
     * 2 only when the list is longer than that index, and "" otherwise. For example, a news row
     * with two thumbnails gives "" from getImageUrl2.
     */
    public String getImageUrl0() {
        String url = "";
        if (modelType == ITEM_TYPR_NEWS) {
            if (thumbnails != null && thumbnails.size() > 0) {
                url = thumbnails.get(0).src;
            }
        } else if (adObject instanceof GuessAdModel) {
            url = ((GuessAdModel) adObject).getImageUrl0();
            url = TextUtils.isEmpty(url) ? "" : url;
        } else if (adObject instanceof DfToutiaoNewsItem) {
            @SuppressWarnings("unchecked")
            List<Thumbnail> tList = ((DfToutiaoNewsItem) adObject).thumbnails;
            if (tList != null && tList.size() > 0) {
                url = tList.get(0).src;
            }
        } else if (adObject instanceof AdItem) {
            List<String> imageUrls = ((AdItem) adObject).response.getImageUrls();
            if (imageUrls != null && imageUrls.size() > 0) {
                url = imageUrls.get(0);
            }
        }
        return url;
    }

    public String getImageUrl1() {
        String url = "";
        if (modelType == ITEM_TYPR_NEWS) {
            if (thumbnails != null && thumbnails.size() > 1) {
                url = thumbnails.get(1).src;
            }
        } else if (adObject instanceof GuessAdModel) {
            url = ((GuessAdModel) adObject).getImageUrl1();
            url = TextUtils.isEmpty(url) ? "" : url;
        } else if (adObject instanceof DfToutiaoNewsItem) {
            @SuppressWarnings("unchecked")
            List<Thumbnail> tList = ((DfToutiaoNewsItem) adObject).thumbnails;
            if (tList != null && tList.size() > 1) {
                url = tList.get(1).src;
            }
        } else if (adObject instanceof AdItem) {
            List<String> imageUrls = ((AdItem) adObject).response.getImageUrls();
            if (imageUrls != null && imageUrls.size() > 1) {
                url = imageUrls.get(1);
            }
        }
        return url;
    }

    public String getImageUrl2() {
        String url = "";
        if (modelType == ITEM_TYPR_NEWS) {
            if (thumbnails != null && thumbnails.size() > 2) {
                url = thumbnails.get(2).src;
            }
        } else if (adObject instanceof GuessAdModel) {
            url = ((GuessAdModel) adObject).getImageUrl2();
            url = TextUtils.isEmpty(url) ? "" : url;
        } else if (adObject instanceof DfToutiaoNewsItem) {
            @SuppressWarnings("unchecked")
            List<Thumbnail> tList = ((DfToutiaoNewsItem) adObject).thumbnails;
            if (tList != null && tList.size() > 2) {
                url = tList.get(2).src;
            }
        } else if (adObject instanceof AdItem) {
            List<String> imageUrls = ((AdItem) adObject).response.getImageUrls();
            if (imageUrls != null && imageUrls.size() > 2) {
                url = imageUrls.get(2);
            }
        }
        return url;
    }

    /**
     * For ad rows the answer comes from the ad object, and a null or unlisted class gives false.
     * For news rows it uses the counts rather than the thumbnails list.
     */
    public boolean hasAdImg(){
        if (modelType == ITEM_TYPR_AD) {
            if (adObject instanceof AdItem) {
                return ((AdItem) adObject).hasImage();
            }else if (adObject instanceof GuessAdModel){
                return ((GuessAdModel) adObject).hasAdImg();
            } else if (adObject instanceof ToutiaoAdItem) {
                return ((ToutiaoAdItem) adObject).hasImage();
            }
        } else {
            return displayBigPicture >= 1 || thumbnailsCount >= 1;
        }
        return false;
    }

    /**
     * Only ad rows that hold an ad object can time out. For an AdItem the result is the inverse of
     * isAvailable.
     */
    public boolean isAdTimeout() {
        if (modelType == ITEM_TYPR_AD && adObject != null) {
            if (adObject instanceof AdItem) {
                return !((AdItem)adObject).isAvailable();
            }else if (adObject instanceof GuessAdModel){
                return ((GuessAdModel) adObject).isAdTimeout();
            } else if (adObject instanceof ToutiaoAdItem) {
                return ((ToutiaoAdItem)adObject).isExpired();
            }
        }
        return false;
    }

    public void reportOnDisplay() {

    }

    public void reportOnClick(int adType) {

    }

    /**
     * This value is written to and read from the parcel together with the other fields.
     */
    public int adRequestIdx;
    /**
     * Assigning the ad here changes what getItemType, getItemUIType and every delegating getter
     * return for this row from now on.
     */
    @Override
    public void onFetch(Object ad) {
        adObject = ad;
        Logger.debug("NewsTaskPresenter", "AdFetchListener : on Listener - " + type);
    }

    /**
     * Returns -1 for news rows, 1 for AdItem, 3 for GuessAdModel and 4 for SnsAdModel. Everything
     * else, including a ToutiaoAdItem, a null adObject or a marker row, gives 0.
     */
    public int getAdRes() {
        int adRes = 0;
        if (modelType == ITEM_TYPR_NEWS) {
            adRes = -1;
        } else if (adObject instanceof AdItem) {
            adRes = 1;
        } else if (adObject instanceof DfToutiaoNewsItem) {
            adRes = 0;
        } else if (adObject instanceof GuessAdModel) {
            adRes = 3;
        } else if (adObject instanceof SnsAdModel) {
            adRes = 4;
        }
        return adRes;
    }

    /**
     * One image entry from the "lbimg" or "miniimg" JSON lists; the image getters use only src.
     */
    public static class Thumbnail implements INoProGuard{
        public String src;
        public String alt;
        public String describe;
        public String imgname;
        public int imgheight;
        public int imgwidth;
        public Thumbnail() {
        }

        public Thumbnail(String _src) {
            src = _src;
        }

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a field added to one method
     * must be added at the same position in the other. A null Parcel leaves every field at its
     * default.
     */
    protected DfToutiaoNewsItem(Parcel in) {
       if (in != null) {
           hasComment = in.readInt();
           adv_id = in.readString();
           displayBigPicture = in.readInt();
           commentsCount = in.readInt();
           date = in.readString();
           isHotNews = in.readInt();
           isRecommended = in.readInt();
           isvideo = in.readInt();
           videoalltime = in.readLong();
           recommendtype = in.readString();
           thumbnailsCount = in.readInt();
           rowkey = in.readString();
           source = in.readString();
           subtype = in.readString();
           topic = in.readString();
           type = in.readString();
           url = in.readString();
           urlfrom = in.readString();
           newstag = in.readString();
           news_source = in.readInt();
           // The boolean travels as a byte, where any non-zero value reads back as true.
           isReadSign = in.readByte() != 0;
           _id = in.readInt();
           categorize = in.readString();
           isReaded = in.readInt();
           modelType = in.readInt();
           adRequestIdx = in.readInt();
       }
    }

    /**
     * Parcelable needs this static CREATOR to rebuild items from a Parcel.
     */
    public static final Creator<DfToutiaoNewsItem> CREATOR = new Creator<DfToutiaoNewsItem>() {
        @Override
        public DfToutiaoNewsItem createFromParcel(Parcel in) {
            return new DfToutiaoNewsItem(in);
        }

        @Override
        public DfToutiaoNewsItem[] newArray(int size) {
            return new DfToutiaoNewsItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest != null) {
            dest.writeInt(hasComment);
            dest.writeString(adv_id);
            dest.writeInt(displayBigPicture);
            dest.writeInt(commentsCount);
            dest.writeString(date);
            dest.writeInt(isHotNews);
            dest.writeInt(isRecommended);
            dest.writeInt(isvideo);
            dest.writeLong(videoalltime);
            dest.writeString(recommendtype);
            dest.writeInt(thumbnailsCount);
            dest.writeString(rowkey);
            dest.writeString(source);
            dest.writeString(subtype);
            dest.writeString(topic);
            dest.writeString(type);
            dest.writeString(url);
            dest.writeString(urlfrom);
            dest.writeString(newstag);
            dest.writeInt(news_source);
            dest.writeByte((byte) (isReadSign ? 1 : 0));
            dest.writeInt(_id);
            dest.writeString(categorize);
            dest.writeInt(isReaded);
            dest.writeInt(modelType);
            dest.writeInt(adRequestIdx);
        }
    }
}
