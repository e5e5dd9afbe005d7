/*
 * Carries one page of comments through a Parcel: writeToParcel writes the inherited reply fields,
 * then the paging fields, then the list, and the Parcel constructor reads them back in the same
 * order. CREATOR rebuilds the page on the receiving side from that constructor.
 */
package com.veltetor.module.news.detailpage.comment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One page of comments: endkey is the cursor of the next page, totalrev the comment count. Can be
 * put in a Bundle for the comment page.
 */
public class NewsCommentBean extends BaseCommentBean implements Parcelable {
    public String endkey;
    public int totalrev;
    public List<NewsCommentModel> data;

    public NewsCommentBean() {
    }

    /**
     * Reads must match writeToParcel field for field; reordering either side shifts every later
     * value.
     */
    protected NewsCommentBean(Parcel in) {
        code = in.readString();
        msg = in.readString();
        keystat = in.readInt();
        endkey = in.readString();
        totalrev = in.readInt();
        // Each comment is rebuilt with NewsCommentModel.CREATOR; a null list, which writeTypedList
        // writes as -1, comes back as null.
        data = in.createTypedArrayList(NewsCommentModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(msg);
        dest.writeInt(keystat);
        dest.writeString(endkey);
        dest.writeInt(totalrev);
        dest.writeTypedList(data);
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, so no content flags are reported.
        return 0;
    }

    public static final Creator<NewsCommentBean> CREATOR = new Creator<NewsCommentBean>() {
        @Override
        public NewsCommentBean createFromParcel(Parcel in) {
            return new NewsCommentBean(in);
        }

        @Override
        public NewsCommentBean[] newArray(int size) {
            return new NewsCommentBean[size];
        }
    };
}
