/*
 * Wraps one news item together with the key it was cached under, and exposes the item's fields to
 * the feed UI. Every getter reads the wrapped item directly, so the item must be non-null. Image
 * getters check the list's size before indexing and return an empty string or 0 when the picture
 * is absent. The layout type and cover image are both chosen from displayBigPicture and
 * thumbnailsCount.
 */
package com.veltetor.adhome.toutiao.item;

import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;

import java.util.List;

public class ToutiaoAdItem {
    private DfToutiaoNewsItem newsItem;
    private String sourceKey;

    public ToutiaoAdItem(DfToutiaoNewsItem newsItem, String sourceKey) {
        this.newsItem = newsItem;
        this.sourceKey = sourceKey;

    }

    public String getRecommendType() {
        return newsItem.recommendtype;
    }

    public String getTopic() {
        return newsItem.topic;
    }

    /**
     * Returns the source when it is non-empty, and an empty string otherwise, so a null source
     * never reaches the caller.
     */
    public String getSource() {
        String source = "";
        if (!TextUtils.isEmpty(newsItem.source)) {
            return newsItem.source;
        }
        return source;
    }

    public String getCoverImageSrc() {
        String imgSrc = "";
        List<DfToutiaoNewsItem.Thumbnail> imgList;
        // Any value of 1 or more counts as a big picture here. getLayoutType checks only for
        // exactly 1, so with a value of 2 the cover comes from bigPictures while the layout
        // follows the thumbnail count.
        if (newsItem.displayBigPicture >= 1) {
            imgList = newsItem.bigPictures;
        } else {
            imgList = newsItem.thumbnails;
        }
        if (imgList != null && imgList.size() > 0) {
            String src = imgList.get(0).src;
            if (!TextUtils.isEmpty(src)) {
                imgSrc = src;
            }
        }
        return imgSrc;
    }

    public String getUrl() {
        return newsItem.url;
    }

    public String getTagText() {
        String text;
        String newstag = newsItem.newstag;
        if (TextUtils.isEmpty(newstag)) {
            // An empty or null tag falls back to the app's ad label string resource.
            text = AppContext.getApplication().getResources().getString(R.string.Ad_txt);
        } else {
            text = newstag;
        }
        return text;
    }

    public boolean isTypeOne() {
        return ("1".equals(newsItem.recommendtype)) ? true : false;
    }

    public String getNewsTag() {
        return newsItem.newstag;
    }

    public boolean hasImage() {
        // Judged from the flag and the declared count, not from whether the image lists really
        // hold entries.
        if (newsItem.displayBigPicture >= 1 || newsItem.thumbnailsCount >= 1) {
            return true;
        }
        return false;
    }

    public boolean isExpired() {
        return false;
    }

    public int getLayoutType() {
        // One or two thumbnails keep type 3. A big picture flag of 1 gives 4, three or more
        // thumbnails give 5, and none gives 2. For example, thumbnailsCount 4 with no big picture
        // gives 5.
        int type = 3;//默认为单图布局
        if (newsItem.displayBigPicture == 1) {
            type = 4;
        } else if (newsItem.thumbnailsCount >= 3) {
            type = 5;
        } else if (newsItem.thumbnailsCount < 1) {
            type = 2;
        }
        return type;
    }

    public String getBigPictureSrc() {
        List<DfToutiaoNewsItem.Thumbnail> thumbnailList = newsItem.bigPictures;
        // The big picture src, width and height all come from the first big picture entry, with ""
        // or 0 when there is none.
        if (thumbnailList != null && thumbnailList.size() > 0) {
            String src = thumbnailList.get(0).src;
            return src;
        }
        return "";
    }

    public int getBigPictureWidth() {
        List<DfToutiaoNewsItem.Thumbnail> thumbnailList = newsItem.bigPictures;
        if (thumbnailList != null && thumbnailList.size() > 0) {
            int width = thumbnailList.get(0).imgwidth;
            return width;
        }
        return 0;
    }

    public int getBigPictureHeight() {
        List<DfToutiaoNewsItem.Thumbnail> thumbnailList = newsItem.bigPictures;
        if (thumbnailList != null && thumbnailList.size() > 0) {
            int height = thumbnailList.get(0).imgheight;
            return height;
        }
        return 0;
    }

    public String getFirstThumbnailSrc() {
        List<DfToutiaoNewsItem.Thumbnail> thumbnailList = newsItem.thumbnails;
        if (thumbnailList != null && thumbnailList.size() > 0) {
            String src = thumbnailList.get(0).src;
            return src;
        }
        return "";
    }

    public String getSecondThumbnailSrc() {
        List<DfToutiaoNewsItem.Thumbnail> thumbnailList = newsItem.thumbnails;
        // The second and third thumbnail getters need at least 2 and 3 entries, and return an
        // empty string otherwise.
        if (thumbnailList != null && thumbnailList.size() > 1) {
            String src = thumbnailList.get(1).src;
            return src;
        }
        return "";
    }

    public String getThirdThumbnailSrc() {
        List<DfToutiaoNewsItem.Thumbnail> thumbnailList = newsItem.thumbnails;
        if (thumbnailList != null && thumbnailList.size() > 2) {
            String src = thumbnailList.get(2).src;
            return src;
        }
        return "";
    }
}
