/*
 * Wraps a ChannelItem so it can travel through an Android Parcel. Fields are written in a fixed
 * order, and read must consume them in that same order. Each object is prefixed with its
 * System.identityHashCode. When an identity is already in the set, write skips the body, and read
 * returns the instance already mapped to that identity. A -1 marker stands for null and 1 for a
 * present object.
 */
package com.veltetor.module.news.channel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ChannelItem$$Parcelable implements Parcelable, ParcelWrapper<com.veltetor.module.news.channel.ChannelItem> {

  private com.veltetor.module.news.channel.ChannelItem channelItem;

  public ChannelItem$$Parcelable(com.veltetor.module.news.channel.ChannelItem channelItem) {
    this.channelItem = channelItem;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A fresh identity set for each top-level write, so identities are only deduplicated within
    // one parcel.
    write(channelItem, parcel, flags, new HashSet<Integer>());
  }

  public static void write(com.veltetor.module.news.channel.ChannelItem channelItem, Parcel parcel, int flags, Set<Integer> identityMap) {
    // A null item has identity 0, which read treats as a legitimate mapped null.
    int identity = System.identityHashCode(channelItem);
    parcel.writeInt(identity);
    // An identity seen before gets only its identity int; read then resolves it from its map.
    if (!identityMap.contains(identity)) {
      identityMap.add(identity);
      if (channelItem == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        parcel.writeInt(channelItem.isNewChannel ? 1 : 0);
        parcel.writeString(channelItem.city);
        parcel.writeInt(channelItem.orderId);
        parcel.writeInt(channelItem.newsSourceType);
        // The nullable Integer id is preceded by a presence flag: -1 when absent, 1 followed by
        // the value when present.
        if (channelItem.id == null) {
          parcel.writeInt(-1);
        } else {
          parcel.writeInt(1);
          parcel.writeInt(channelItem.id);
        }
        parcel.writeString(channelItem.title);
        parcel.writeString(channelItem.type);
        parcel.writeInt(channelItem.hasComment);
        parcel.writeInt(channelItem.defaultChannel);
        parcel.writeInt(channelItem.beChangeCity ? 1 : 0);
        parcel.writeString(channelItem.url);
        parcel.writeInt(channelItem.selected);
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.veltetor.module.news.channel.ChannelItem getParcel() {
    return channelItem;
  }

  public static final Parcelable.Creator<ChannelItem$$Parcelable> CREATOR = new Parcelable.Creator<ChannelItem$$Parcelable>() {
    @Override
    public ChannelItem$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level read starts with an empty map, mirroring writeToParcel.
      return new ChannelItem$$Parcelable(read(parcel, new HashMap<Integer, Object>()));
    }


    @Override
    public ChannelItem$$Parcelable[] newArray(int size) {
      return new ChannelItem$$Parcelable[size];
    }
  };

  public static com.veltetor.module.news.channel.ChannelItem read(Parcel parcel, Map<Integer, Object> identityMap) {
    com.veltetor.module.news.channel.ChannelItem channelItem = null;
    int reservation = parcel.readInt();
    if (identityMap.containsKey(reservation)) {
      channelItem = (com.veltetor.module.news.channel.ChannelItem) identityMap.get(reservation);
      // A mapped null with a non-zero identity can only be the placeholder of an object still
      // being built, so it is treated as a loop.
      if (channelItem != null || reservation == 0) {
        return channelItem;
      }
      throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
    }
    if (parcel.readInt() == -1) {
      identityMap.put(reservation, null);
    } else {
      // The null placeholder reserves the identity before the instance exists; the next line
      // replaces it with the new object.
      identityMap.put(reservation, null);
      channelItem = new com.veltetor.module.news.channel.ChannelItem();
      identityMap.put(reservation, channelItem);
      channelItem.isNewChannel = parcel.readInt() == 1;
      channelItem.city = parcel.readString();
      channelItem.orderId = parcel.readInt();
      channelItem.newsSourceType = parcel.readInt();
      // Reads the presence flag first; only a non-negative flag consumes the following int as the
      // id, matching write's layout.
      channelItem.id = parcel.readInt() < 0 ? null : parcel.readInt();
      channelItem.title = parcel.readString();
      channelItem.type = parcel.readString();
      channelItem.hasComment = parcel.readInt();
      channelItem.defaultChannel = parcel.readInt();
      channelItem.beChangeCity = parcel.readInt() == 1;
      channelItem.url = parcel.readString();
      channelItem.selected = parcel.readInt();
    }
    return channelItem;
  }
}
