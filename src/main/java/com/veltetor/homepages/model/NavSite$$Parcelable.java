/*
 * Parcelable wrapper that flattens a NavSite into an Android Parcel and rebuilds it. write emits
 * the instance's identity hash, then, only the first time that identity is seen, either a -1 null
 * marker or 1 followed by eleven fields in a fixed order. read consumes the same sequence and
 * keeps a map from identity to rebuilt instance, so repeated identities resolve to one object. The
 * field order in read and write must stay identical, or every later value is misread. CREATOR is
 * the entry point Android uses to rebuild the wrapper.
 */
package com.veltetor.homepages.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NavSite$$Parcelable
    implements Parcelable, ParcelWrapper<NavSite>
{

    public static final ParcelCreator CREATOR = new ParcelCreator();

    private NavSite navSite;


    public NavSite$$Parcelable(NavSite site) {
        navSite = site;
    }

    /**
     * Returns the instance already rebuilt for this identity when the map has it, otherwise reads
     * the marker and fields.
     */
    public static NavSite read(Parcel in, Map<Integer,Object> map) {
        NavSite site;
        int identity = in.readInt();
        if (map.containsKey(identity)) {
            site = ((NavSite) map.get(identity));

            // A null entry under a nonzero identity means that instance is still being built. A
            // null site written via identityHashCode(null) has identity 0 and passes.
            if ((site == null)&&(identity!= 0)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
        } else {
            if (in.readInt() == -1) {
                site = null;
                map.put(identity, site);
            } else {
                // Placeholder registered before construction so that a reentrant read of the same
                // identity can detect the loop above.
                map.put(identity, null);
                site = new NavSite();
                map.put(identity, site);
                // Same order as write: isDeskTop, color, isLocked, isAddByUser, isDelAbled, index,
                // id, iconUrl, _ID, title, url.
                site .isDeskTop = (in.readInt());
                site .color = in.readString();
                site .isLocked = in.readInt();
                site .isAddByUser = in.readInt();
                site .isDelAbled = in.readInt();
                site .index = in.readInt();
                site .id = in.readString();
                site .iconUrl = in.readString();
                site ._ID = in.readInt();
                site .title = in.readString();
                site .url = in.readString();

            }
        }
        return site;
    }

    public static void write(NavSite site, Parcel parcel, int flags, Set<Integer> set) {
        int identity = System.identityHashCode(site);
        parcel .writeInt(identity);
        // an instance already written is referenced only by its identity
        if (!set.contains(identity)) {
            set.add(identity);
            if (site == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(1);
                parcel .writeInt(site .isDeskTop);
                parcel .writeString(site .color);
                parcel .writeInt(site .isLocked);
                parcel .writeInt(site .isAddByUser);
                parcel .writeInt(site .isDelAbled);
                parcel .writeInt(site .index);
                parcel .writeString(site .id);
                parcel .writeString(site .iconUrl);
                parcel .writeInt(site ._ID);
                parcel .writeString(site .title);
                parcel .writeString(site .url);
            }
        }
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Each top-level write starts with an empty identity set, so nothing is shared with
        // earlier parcels.
        write(navSite, parcel, flags, (new HashSet<Integer>()));
    }

    public NavSite getParcel() {
        return navSite;
    }

    public final static class ParcelCreator
        implements Creator<NavSite$$Parcelable>
    {


        public NavSite$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh map per read mirrors the fresh set used in writeToParcel.
            return new NavSite$$Parcelable(read(parcel, (new HashMap<Integer, Object>())));
        }

        public NavSite$$Parcelable[] newArray(int size) {
            return new NavSite$$Parcelable[size] ;
        }

    }

}
