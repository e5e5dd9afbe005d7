/*
 * One entry of the video list, filled by fastjson from short JSON keys such as "t" for the title
 * and "u" for the url, and carrying play, vote and display data. Alongside the mapped fields it
 * keeps fields without a JSONField annotation, such as adBean, the playback progress and the
 * loading and cover flags. getViewType and getAdType both branch on the runtime class of adBean,
 * so a plain video item and each ad model type map to their own view type and ad type codes.
 */
package com.veltetor.module.news.customvideo.mdoel;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.INoProGuard;
import com.veltetor.adhome.feed.slot.AdItem;
import com.veltetor.adhome.toutiao.item.ToutiaoAdItem;
import com.veltetor.adhome.guess2345.model.GuessAdModel;
import com.veltetor.adhome.snsad.model.SnsAdModel;

import java.util.List;

public class VideoResBean implements INoProGuard {
    public long _id;
    @JSONField(name = "f")
    public String mFromName;
    @JSONField(name = "t")
    public String mVideoTitle;
    @JSONField(name = "m")
    public String mMd5;
    @JSONField(name = "c")
    public String mContentType;
    @JSONField(name = "p")
    public int mPTime ;
    @JSONField(name = "j")
    public String mRecommendedReason;//推荐理由
    @JSONField(name = "s")
    public String mNewsType ;
    @JSONField(name = "i")
    public String mPic ;
    @JSONField(name = "u")
    public String mUrl ;
    @JSONField(name = "style")
    public int mViewStyle;
    @JSONField(name = "ucheck")
    public String mUserCheckStr;
    public int mItemModeType ;
    //原始url
    @JSONField(name = "rawurl")
    public String mRawUrl;
    @JSONField(name = "videoUrl")
    public String mDetailVideoUrl;
    @JSONField(name = "pcurl")
    public String mPCUrl ;
    @JSONField(name = "fromicon")
    public String mFromIcon;
    //评论数目
    public String mCommentCount;
    //encoded video info
    @JSONField(name = "exData")
    public String mEncodedVideoInfo ;
    //显示的字段
    @JSONField(name = "display")
    public DisplayBean mDisplayBean ;
    @JSONField(name = "a")
    public String mTypeA ;
    @JSONField(name = "duration")
    public String mVideoDuration ;
    //播放量
    @JSONField(name = "playcnt")
    public int mPlayCount ;
    @JSONField(name = "playType")
    public int mPlayType ;
    @JSONField(name = "zcurl")
    public String mZanCaiUrl;
    //点赞数目
    @JSONField(name = "zan_num")
    public int mZanNumber ;
    //踩数目
    @JSONField(name = "cai_num")
    public int mCaiNumber;

    @JSONField(name = "attr")
    public List<AttrBean>  mAttrBeenList;

    public VideoExtraBean mVideoExtraBean ;

    /**
     * Typed as Object so one list can hold both videos and ad models; null marks a plain video
     * item, and the two type getters below branch on its runtime class.
     */
    public Object adBean;

    /**
     * 视频播放进度
     */
    public int mVideoProcess ;

    public boolean showLoading;
    /**
     * Starts true, so a new item shows its cover until a caller clears the flag; this field and
     * mVideoUrlBean are left out of toString.
     */
    public boolean showCover = true;
    public VideoUrlBean mVideoUrlBean;
    /**
     * Starts from 11 and replaces it only when adBean is one of the four listed model types,
     * taking that model's own layout or UI type. The checks run in order, so an object matching
     * more than one type takes the first branch. A non-null adBean of any other class keeps 11,
     * the same as a plain video.
     */
    public int getViewType() {
        int type = 11;
        if (adBean != null) {
            if (adBean instanceof GuessAdModel) {
                type = ((GuessAdModel) adBean).getItemUIType();
            } else if (adBean instanceof ToutiaoAdItem) {
                type = ((ToutiaoAdItem) adBean).getLayoutType();
            } else if (adBean instanceof SnsAdModel) {
                type = ((SnsAdModel) adBean).getItemUIType();
            } else if (adBean instanceof AdItem) {
                type = ((AdItem) adBean).getMaterialType();
            }
        }
        return type;
    }
    /**
     * Unlike getViewType, only a null adBean gives the default 109. GuessAdModel gives 103,
     * ToutiaoAdItem 100, SnsAdModel 104, and any other non-null object falls to 101, including
     * AdItem.
     */
    public int getAdType(){
        int adType = 109;
        if (adBean == null){
            adType = 109;
        }else if (adBean instanceof GuessAdModel){
            adType = 103;
        }else if (adBean instanceof ToutiaoAdItem){
            adType =100;
        }else if (adBean instanceof SnsAdModel){
            adType =104;
        }else {
            adType =101;
        }
        return adType;
    }

    @Override
    public String toString() {
        return "VideoResBean{" +
                "_id=" + _id +
                ", mFromName='" + mFromName + '\'' +
                ", mVideoTitle='" + mVideoTitle + '\'' +
                ", mMd5='" + mMd5 + '\'' +
                ", mContentType='" + mContentType + '\'' +
                ", mPTime=" + mPTime +
                ", mRecommendedReason='" + mRecommendedReason + '\'' +
                ", mNewsType='" + mNewsType + '\'' +
                ", mPic='" + mPic + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", style=" + mViewStyle +
                ", mUserCheckStr='" + mUserCheckStr + '\'' +
                ", mRawUrl='" + mRawUrl + '\'' +
                ", mDetailVideoUrl='" + mDetailVideoUrl + '\'' +
                ", mPCUrl='" + mPCUrl + '\'' +
                ", mFromIcon='" + mFromIcon + '\'' +
                ", mCommentCount='" + mCommentCount + '\'' +
                ", mEncodedVideoInfo='" + mEncodedVideoInfo + '\'' +
                ", mDisplayBean=" + mDisplayBean +
                ", mTypeA='" + mTypeA + '\'' +
                ", mVideoDuration='" + mVideoDuration + '\'' +
                ", mPlayCount=" + mPlayCount +
                ", mPlayType=" + mPlayType +
                ", mZanCaiUrl='" + mZanCaiUrl + '\'' +
                ", mZanNumber=" + mZanNumber +
                ", mCaiNumber=" + mCaiNumber +
                ", mAttrBeenList=" + mAttrBeenList +
                ", mVideoExtraBean=" + mVideoExtraBean +
                ", adBean=" + adBean +
                ", mVideoProcess=" + mVideoProcess +
                ", showLoading=" + showLoading +
                '}';
    }
}
