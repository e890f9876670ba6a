/*
 * Place search result that is both Parcelable and Serializable and builds a display title and
 * subtitle, giving a favourite label priority over name and address. Only id, name, dataProvider
 * and types go through a Parcel, so location, address and the transient fields are null after
 * unparcelling. The transient fields are also null after Java deserialization.
 */
package com.ixtatia.cynenix.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtatia.cynenix.android.models.v1.Location;
import com.ixtatia.cynenix.android.models.v9.PostalAddress;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.List;

public class PlaceSearch implements Parcelable, Serializable {

    public String id;
    public String name;
    public String dataProvider;
    public List<String> types;
    public Location location;
    public PostalAddress address;
    public transient String favoriteLabel;
    public transient PersistenceType persistenceType;
    public transient String backendId;

    /**
     * The three constructors set growing groups of fields, and any field a constructor omits stays
     * null.
     */
    public PlaceSearch(String palceId, String placeName, String dataProvider, List<String> type, Location location, PostalAddress address) {
        this.id = palceId;
        this.name = placeName;
        this.dataProvider = dataProvider;
        this.types = type;
        this.location = location;
        this.address = address;
    }

    public PlaceSearch(String palceId, String placeName, String dataProvider, List<String> type, Location location, PostalAddress address, PersistenceType persistenceType) {
        this.id = palceId;
        this.name = placeName;
        this.dataProvider = dataProvider;
        this.types = type;
        this.location = location;
        this.address = address;
        this.persistenceType = persistenceType;
    }

    public PlaceSearch(String palceId, String placeName, String dataProvider, List<String> type, Location location, PostalAddress address, PersistenceType persistenceType, String favoriteLabel, String backendId) {
        this.id = palceId;
        this.name = placeName;
        this.dataProvider = dataProvider;
        this.types = type;
        this.location = location;
        this.backendId = backendId;
        this.address = address;
        this.persistenceType = persistenceType;
        this.favoriteLabel = favoriteLabel;
    }

    /**
     * A null label and an empty label both count as not a favourite.
     */
    public boolean isFavorite() {
        return !Strings.isNullOrEmpty(favoriteLabel);
    }


    /**
     * Priority is favourite label, then the name before its first comma, then "street houseNumber"
     * when both are set, then city. With no label, a null name, street "Main St" and house number
     * "5", the title is "Main St 5".
     */
    public String getPlaceTitle() {
        if (isFavorite()) {
            return favoriteLabel;
        }

        if(name != null) {
            if(name.contains(",")) {
                return name.split(",")[0];
            } else {
                return name;
            }
        }

        if (address != null && address.street != null && address.houseNumber != null) {
            return address.street + " " + address.houseNumber;
        }
        else if (address != null && address.city != null)
            return address.city;

        return null;
    }

    /**
     * Unlike the title, a name without a comma is not used here. The first check tests
     * favoriteLabel only for null, so an empty label still returns the city. Name "Main St 5,
     * Berlin" with no label gives "Berlin", the text after ", ".
     */
    public String getPlaceSubtitle() {

        if (favoriteLabel != null && address != null && address.city != null) {
            return address.city;
        }

        if(name != null && name.contains(",")) {
            return name.substring(name.indexOf(",") + 2);
        }

        if (address != null && address.city != null)
            return address.city;

        return null;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other shifts every later value.
     */
    protected PlaceSearch(Parcel in) {
        id = in.readString();
        name = in.readString();
        dataProvider = in.readString();
        types = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(dataProvider);
        dest.writeStringList(types);
    }

    /**
     * Android's Parcelable mechanism uses this static CREATOR to rebuild instances.
     */
    @SuppressWarnings("unused")
    public static final Creator<PlaceSearch> CREATOR = new Creator<PlaceSearch>() {
        @Override
        public PlaceSearch createFromParcel(Parcel in) {
            return new PlaceSearch(in);
        }

        @Override
        public PlaceSearch[] newArray(int size) {
            return new PlaceSearch[size];
        }
    };
}
