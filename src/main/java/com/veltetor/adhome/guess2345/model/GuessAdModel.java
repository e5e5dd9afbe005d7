/*
 * Adapts a fetched ad, which reuses the news item fields, to the feed item interface. Title,
 * description, URL and tag are read from the inherited news fields. Images come from the big
 * picture or thumbnail lists, with an empty string when a list is too short. getItemType works out
 * a layout from the picture flag and thumbnail count, and getItemUIType maps that layout to a UI
 * type. Clicks are reported through GuessAdReporter, and display reports are not sent.
 */
package com.veltetor.adhome.guess2345.model;

import com.veltetor.adhome.guess2345.GuessAdReporter;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;

public class GuessAdModel extends DfToutiaoNewsItem {
    /**
     * Holds the request data whose channel is sent with click reports.
     */
    public GuessAdBean.GuessReqModel req;
    public String lO;

    @Override
    public int getAdRes() {
        return 3;
    }

    @Override
    public String getTitle() {
        return topic;
    }

    @Override
    public String getDesc() {
        return source;
    }

    @Override
    public String getLabel() {
        return "广告";
    }

    /**
     * Reads the first big picture only when displayBigPicture is exactly 1, and otherwise the
     * first thumbnail. It gives an empty string when the chosen list is null or empty.
     */
    @Override
    public String getImageUrl() {
        String url = "";
        if (displayBigPicture == 1) {
            if (bigPictures != null && bigPictures.size() > 0) {
                url = bigPictures.get(0).src;
            }
        } else {
            if (thumbnails != null && thumbnails.size() > 0) {
                url = thumbnails.get(0).src;
            }
        }
        return url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getAdTag() {
        return newstag;
    }

    @Override
    public boolean hasAdImg() {
        // Looks at the thumbnail list itself, not thumbnailsCount or the big picture list.
        return thumbnails != null && thumbnails.size() > 0;
    }

    @Override
    public boolean isAdTimeout() {
        return false;
    }

    @Override
    public String getImageUrl0() {
        String url = "";
        if (thumbnails != null && thumbnails.size() > 0) {
            url = thumbnails.get(0).src;
        }
        return url;
    }

    @Override
    public String getImageUrl1() {
        String url = "";
        // The index-1 and index-2 getters need at least 2 and 3 thumbnails respectively, and give
        // an empty string otherwise.
        if (thumbnails != null && thumbnails.size() > 1) {
            url = thumbnails.get(1).src;
        }
        return url;
    }

    @Override
    public String getImageUrl2() {
        String url = "";
        if (thumbnails != null && thumbnails.size() > 2) {
            url = thumbnails.get(2).src;
        }
        return url;
    }

    @Override
    public void reportOnDisplay() {
        // No Report
    }

    @Override
    public void reportOnClick(int clickScene) {
        // The network click report is sent first, then the scene-dependent statistic.
        GuessAdReporter.reportClick(this);
        GuessAdReporter.reportClickResult(clickScene);
    }

    @Override
    public int getItemType() {
        // Results: 0 for big picture, 1 for three or more thumbnails, 3 for one or two thumbnails,
        // 2 for none. For example, thumbnailsCount 2 gives 3.
        int itemType = 1;
        if (displayBigPicture == 1) {
            itemType = 0;
        } else if (thumbnailsCount < 3) {
            if (thumbnailsCount >= 1) {
                itemType = 3;
            } else {
                itemType = 2;
            }
        }
        return itemType;
    }

    public GuessAdBean.GuessReqModel getReq() {
        return req;
    }

    public void setReq(GuessAdBean.GuessReqModel req) {
        this.req = req;
    }

    @Override
    public int getItemUIType() {
        int uiType;
        // Maps the item type to a UI type: 0 to 4, 1 to 5, 3 to 3, and anything else, which here
        // means 2, to 2.
        switch (getItemType()) {
            case 0:
                uiType = 4;
                break;
            case 1:
                uiType = 5;
                break;
            case 3:
                uiType = 3;
                break;
            default:
                uiType = 2;
                break;
        }
        return uiType;
    }
}
