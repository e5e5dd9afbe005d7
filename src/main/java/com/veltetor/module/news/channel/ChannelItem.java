/*
 * Holds one news channel's data. It is passed between screens as Serializable and through the
 * generated Parceler wrapper, and read from JSON where new_type and default_channel map onto
 * fields. getId returns 0 for a missing id, and getUrl falls back to a fixed news-pool address
 * when url is empty. Equality and hashing use type, title, the effective url and hasComment, so
 * items that differ only in id, order or selection are equal. updateLocalChannelCity copies a
 * chosen city node's fields onto the channel.
 */
package com.veltetor.module.news.channel;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.INoProGuard;
import com.veltetor.module.news.channel.city.model.ICityNode;

import java.io.Serializable;

import org.parceler.Parcel;

/**
 * 新闻频道item
 */
@Parcel
public class ChannelItem implements INoProGuard, Serializable {
    /**
     * Changing this value makes previously serialized items unreadable.
     */
    private static final long serialVersionUID = 123456L;
    public static final String VIDEO_CHANNEL = "7999";
    public static final String VIDEO_CHANNEL_360 = "360video";
    public static final String DEFAULT_CHANNEL = "default";//普通频道
    public static final String LOCATION_CHANNEL = "local";//本地频道
    public static final String FIRST_CHANNEL = "toutiao"; //头条频道

    public String city;

    /**
     * Boxed so a missing id stays distinct from 0 in the serialized and parceled forms.
     */
    public Integer id;       //频道id
    public int orderId;
    public String title;     //频道名称
    @JSONField(name = "new_type")
    public int newsSourceType;

    public int getId() {
        return id == null ? 0 : id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    /**
     * True only when type is exactly the LOCATION_CHANNEL value.
     */
    public boolean isLocalChannel() {
        return LOCATION_CHANNEL.equals(type);
    }

    public int selected = 0;  //是否选中

    public int getSelected() {
        return selected;
    }

    /**
     * The argument is unboxed into the int field, so it must not be null.
     */
    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    public String type; //频道分类
    public String url;  //频道链接

    public String getUrl() {
        // Null and empty url both fall back to the default address, so this never returns null or
        // empty.
        return TextUtils.isEmpty(url) ? "http://newsapi.example/newsapi/newspool" : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocalCity() {
        return city;
    }

    public void setLocalCity(String city) {
        this.city = city;
    }

    public int getNewsSourceType() {
        return newsSourceType;
    }

    public void setNewsSourceType(int type) {
        this.newsSourceType = type;
    }

    public int hasComment;
    public int getHasComment() {
        return hasComment;
    }

    public void setHasComment(int has) {
        this.hasComment = has;
    }

    @JSONField(name = "default_channel")
    public int defaultChannel;

    public boolean isNewChannel = false;
    public boolean beChangeCity = false;

    /**
     * 更新定位频道
     *
     * @param cityNode
     */
    public void updateLocalChannelCity(ICityNode cityNode) {
        // A null node leaves the channel unchanged; otherwise the node's type becomes the city and
        // its name the title.
        if (cityNode != null) {
            setLocalCity(cityNode.getType());
            setTitle(cityNode.getName());
            setUrl(cityNode.getUrl());
            setNewsSourceType(cityNode.getSourceType());
            setHasComment(cityNode.getHasComment());
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares getUrl rather than the field, so a null url, an empty url and the default
        // address all count as equal.
        return o instanceof ChannelItem && TextUtils.equals(((ChannelItem) o).getType(), getType()) && TextUtils.equals(((ChannelItem) o).getTitle(), getTitle()) && TextUtils.equals(((ChannelItem) o).getUrl(), getUrl()) && ((ChannelItem) o).hasComment == hasComment;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        // getUrl never returns null, so no null check is needed, and the hash agrees with equals'
        // use of the effective url.
        result = 31 * result + getUrl().hashCode();
        result = 31 * result + hasComment;
        return result;
    }

    @Override
    public String toString() {
        // Prints the raw url field, not the defaulted one, and leaves out city, newsSourceType and
        // the boolean flags.
        return "ChannelItem{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", hasComment=" + hasComment +
                ", defaultChannel=" + defaultChannel +
                ", orderId=" + orderId +
                ", selected=" + selected +
                '}';
    }
}
