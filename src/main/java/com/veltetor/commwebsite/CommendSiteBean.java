/*
 * Holds one recommended-site row in memory and carries it between components as a Parcelable. Most
 * fields mirror the table columns, and the integer flags mean yes only when equal to 1, as
 * isDeletable and isAddedByUser test. writeToParcel and CREATOR.readBean must handle the same
 * thirteen fields in the same order, including rowId and locked, which the table schema has no
 * column for under those names.
 */
package com.veltetor.commwebsite;

import android.os.Parcel;
import android.os.Parcelable;

public class CommendSiteBean implements Parcelable
{
    /**
     * Holds the table's _id once readBeans fills it; stays 0 for a bean built in code.
     */
    private int       rowId;
    /**
     * Text fields start as "" rather than null, but their setters and readBean can still store
     * null.
     */
    private String    siteId     = "";
    private String    title      = "";
    private String    link       = "";
    private String    icon       = "";
    /**
     * A new bean counts as deletable and not user-added or user-deleted until a setter or a read
     * says otherwise.
     */
    private int       deletable  = 1;
    private int       addedByUser = 0;
    private int       deletedByUser = 0;
    private int       page       = 0;
    private int       deskTop;
    private int       index;
    private int       isNew;
    /**
     * Starts at -1, the same value addSite sets; no column is written for it by fillValues.
     */
    private int       locked = -1;

    public int getRowId()
    {
        return rowId;
    }

    public void setRowId(int rowId)
    {
        this.rowId = rowId;
    }

    public String getSiteId()
    {
        return siteId;
    }

    public void setSiteId(String id)
    {
        this.siteId = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getLink()
    {
        // Returns "" for a null link, so callers such as fillValues and addBeanToPage bind ""
        // instead of null.
        return link == null ? "" : link;
    }

    public void setLink(String link)
    {
        this.link = link;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public int getDeletable()
    {
        return deletable;
    }

    /**
     * True only for exactly 1; 0, -1 or any other value gives false.
     */
    public boolean isDeletable()
    {
    	return this.deletable == 1;
    }
    public void setDeletable(int delAble)
    {
        this.deletable = delAble;
    }

    public int getDeskTop()
    {
        return deskTop;
    }

    public void setDeskTop(int isDesk)
    {
        this.deskTop = isDesk;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getAddedByUser()
    {
        return addedByUser;
    }
    /**
     * Same rule as isDeletable: only the value 1 means added by the user.
     */
    public boolean isAddedByUser()
    {
        return this.addedByUser == 1;
    }
    public void setAddedByUser(int addByUser)
    {
        this.addedByUser = addByUser;
    }

    public int getDeletedByUser()
    {
        return deletedByUser;
    }

    public void setDeletedByUser(int deleted)
    {
        this.deletedByUser = deleted;
    }

    public int getPage()
    {
        return page;
    }

    public void setPage(int page)
    {
        this.page = page;
    }

    public int getNew()
    {
        return isNew;
    }

    public void setNew(int isNew)
    {
        this.isNew = isNew;
    }

    public int getLocked()
    {
        return locked;
    }

    public void setLocked(int locked)
    {
        this.locked = locked;
    }
    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        // rowId and deletedByUser are left out of this text.
        result.append("id:" + siteId).append(",title:" + title).append(",link:" + link).append(",icon:" + icon)
                .append(",isDelAbled:" + deletable).append(",isDeskTop:" + deskTop).append(",index:" + index)
                .append(",isAddByUser:" + addedByUser).append(",page:" + page).append(",isNew:" + isNew)
                .append(",isLocked:" + locked);
        return result.toString();
    }

    public int describeContents()
    {
        return 0;
    }

    // Field order must match readBean in CREATOR
    public void writeToParcel(Parcel dest, int flags)
    {
        // A null destination is skipped, so nothing is written and no error is raised.
        if (dest != null) {
            dest.writeInt(rowId);
            dest.writeString(icon);
            dest.writeString(siteId);
            dest.writeInt(index);
            dest.writeInt(addedByUser);
            dest.writeInt(deletable);
            dest.writeInt(deletedByUser);
            dest.writeInt(deskTop);
            dest.writeInt(isNew);
            dest.writeString(link);
            dest.writeInt(page);
            dest.writeString(title);
            // Written last; a new field must be appended here and read at the same position in
            // readBean, or every later value shifts.
            dest.writeInt(locked);
        }
    }

    public static final Creator<CommendSiteBean> CREATOR = new Creator<CommendSiteBean>()
    {
        @Override
        public CommendSiteBean createFromParcel(Parcel parcel)
        {
            return readBean(parcel);
        }

        @Override
        public CommendSiteBean[] newArray(int size)
        {
            return newBeanArray(size);
        }

        public CommendSiteBean[] newBeanArray(int size)
        {
            return new CommendSiteBean[size];
        }

        // Each field is overwritten from the parcel, so the defaults of the new bean do not
        // survive; text fields written as null come back as null.
        public CommendSiteBean readBean(final Parcel parcel) {

            final CommendSiteBean commendSiteBean = new CommendSiteBean();

            commendSiteBean.rowId = parcel.readInt();
            commendSiteBean.icon = parcel.readString();
            commendSiteBean.siteId = parcel.readString();
            commendSiteBean.index = parcel.readInt();
            commendSiteBean.addedByUser = parcel.readInt();
            commendSiteBean.deletable = parcel.readInt();
            commendSiteBean.deletedByUser = parcel.readInt();
            commendSiteBean.deskTop = parcel.readInt();
            commendSiteBean.isNew = parcel.readInt();
            commendSiteBean.link = parcel.readString();
            commendSiteBean.page = parcel.readInt();
            commendSiteBean.title = parcel.readString();
            commendSiteBean.locked = parcel.readInt();
            return commendSiteBean;
        }
    };
}
