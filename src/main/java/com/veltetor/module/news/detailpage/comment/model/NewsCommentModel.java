/*
 * One row of the comment list, serialised field by field: writeToParcel writes nine fields and the
 * Parcel constructor reads them back in the same order, leaving the list-only fields at their
 * defaults. The int constructor creates the header and footer rows that share the list with real
 * comments.
 */
package com.veltetor.module.news.detailpage.comment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltetor.INoProGuard;

/**
 * One comment. viewHolderType 0 is a comment, 1 the list header, 2 the footer; the last three
 * fields are used in the list only and are not parcelled.
 */
public class NewsCommentModel implements INoProGuard, Parcelable {
    public String aid;
    /**
     * Position of the comment on its article; postDing sends it to name the liked comment.
     */
    public int idx;
    public String userid;
    public String username;
    public String userpic;
    public String content;
    public long cts;
    public int ding;
    public boolean hasUserDing;

    public int viewHolderType;
    public int footViewHolderState;
    public int poisionInList;

    public NewsCommentModel() {
    }

    /**
     * For header and footer rows; all comment fields stay at their defaults.
     */
    public NewsCommentModel(int viewHolderType) {
        this.viewHolderType = viewHolderType;
    }

    /**
     * viewHolderType is not read back, so every unparcelled model is a comment row (0); the read
     * order must match writeToParcel exactly.
     */
    protected NewsCommentModel(Parcel in) {
        aid = in.readString();
        idx = in.readInt();
        userid = in.readString();
        username = in.readString();
        userpic = in.readString();
        content = in.readString();
        cts = in.readLong();
        ding = in.readInt();
        // A boolean travels as one byte, 1 for true, so any non-zero byte reads back as true.
        hasUserDing = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeInt(idx);
        dest.writeString(userid);
        dest.writeString(username);
        dest.writeString(userpic);
        dest.writeString(content);
        dest.writeLong(cts);
        dest.writeInt(ding);
        dest.writeByte((byte) (hasUserDing ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewsCommentModel> CREATOR = new Creator<NewsCommentModel>() {
        @Override
        public NewsCommentModel createFromParcel(Parcel in) {
            return new NewsCommentModel(in);
        }

        @Override
        public NewsCommentModel[] newArray(int size) {
            return new NewsCommentModel[size];
        }
    };
}
